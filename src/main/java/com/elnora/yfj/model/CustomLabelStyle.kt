/*
 * Holds label print settings read from JSON, and any key that is absent keeps its Contants default
 * or false. The explicit "isBold" name keeps that key, since Jackson would otherwise map an
 * is-prefixed Kotlin property to "bold".
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.elnora.yfj.util.Contants

@JsonIgnoreProperties(ignoreUnknown = true)
data class CustomLabelStyle(
        @JsonProperty("labelRule")
        var labelRule: Int = Contants.MM_40_30,
        @JsonProperty("textSize")
        var textSize: Int = Contants.FONT_L,
        @JsonProperty("lineSpace")
        var lineSpace: Int = Contants.SPACE_NORMAL,
        @JsonProperty("isBold")
        var isBold: Boolean = false
)
