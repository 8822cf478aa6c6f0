/*
 * Holds a customer type read from JSON: name, level, discount rate, price model, status and a
 * default flag held as a String. Unknown keys are ignored, and every field is nullable, so absent
 * keys stay null.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CustomerType {
    @JsonProperty("discountrate")
    var discountrate: Double? = null
    /**
     * The field is private and its getter returns a String rather than a boolean, so this
     * annotation is what maps the field to the "isDefault" key.
     */
    @JsonProperty("isDefault")
    private var isDefault: String? = null
    @JsonProperty("level")
    var level: Int? = null
    @JsonProperty("name")
    var name: String? = null
    @JsonProperty("priceModel")
    var priceModel: String? = null
    @JsonProperty("id")
    var id: Int? = null
    @JsonProperty("status")
    var status: String? = null

    fun isDefault(): String? {
        return isDefault
    }

    fun setDefault(isDefault: String?) {
        this.isDefault = isDefault
    }

    override fun toString(): String {
        // Wraps each value in single quotes, so the result reads like "CustomerType{isDefault =
        // 'null',level = '2',...}", with null written out as text.
        return "CustomerType{" +
                "isDefault = '" + isDefault + '\'' +
                ",level = '" + level + '\''.toString() +
                ",name = '" + name + '\''.toString() +
                ",priceModel = '" + priceModel + '\''.toString() +
                ",id = '" + id + '\''.toString() +
                ",discountrate = '" + discountrate + '\''.toString() +
                ",status = '" + status + '\''.toString() +
                "}"
    }
}
