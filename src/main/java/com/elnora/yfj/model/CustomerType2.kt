/*
 * Holds a customer type decoded from JSON (name and id) together with client-side flags for
 * payment status, time, date, custom label and selection. Equality and hashing look only at name
 * and id, so two instances with different flags still match in sets and maps. The flags sit in the
 * class body, so copy() resets them to defaults while clone() keeps them.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CustomerType2(
        @JsonProperty("name")
        var name: String? = null,
        @JsonProperty("id")
        var id: Int? = null
) : Cloneable {

    /**
     * Object.clone copies every field, including the body flags, into a new instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 是否解决付款问题 -1 无需修改  1 修改成是 0 修改成否
     */
    var payStatus = -1
    /**
     * 是否包含时间
     */
    var isTime: Boolean = false
    /**
     * 是否包含日期
     */
    var isDate: Boolean = false
    /**
     * 是否是自定义的标签
     */
    var isLabel: Boolean = false

    var isSelected: Boolean = false
    override fun toString(): String {
        return "CustomerType2{" +
                "name = '" + name + '\''.toString() +
                ",id = '" + id + '\''.toString() +
                ",payStatus = '" + payStatus + '\''.toString() +
                ",isTime = '" + isTime + '\''.toString() +
                ",isDate = '" + isDate + '\''.toString() +
                ",isLabel = '" + isLabel + '\''.toString() +
                ",isSelected = '" + isSelected + '\''.toString() +
                "}"
    }

    /**
     * Must stay consistent with hashCode below, which uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            if (other is CustomerType2) {
                name == other.name && id == other.id
            } else false
        }
    }

    override fun hashCode(): Int {
        // Null fields count as 0; for example, name null and id 5 gives 31 * 0 + 5 = 5.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }
}
