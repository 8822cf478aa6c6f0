/*
 * Holds a label's id, display text and print text decoded from JSON, with unknown keys ignored.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LabelContent(
        @JsonProperty("id")
        var id: Long? = null,
        @JsonProperty("text")
        var text: String? = null,
        @JsonProperty("printText")
        var printText: String? = null
) {
    /**
     * Equal only when all three fields match, so the same id with different text compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is LabelContent) {
            return id == other.id
                    && text == other.text
                    && printText == other.printText
        }
        return false
    }

    override fun hashCode(): Int {
        // Combines id, then text, then printText with factor 31, so labels that are equal hash
        // alike.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (printText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LabelContent(id=$id, text=$text, printText=$printText)"
    }
}
