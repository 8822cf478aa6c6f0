/*
 * Holds one label style record read from JSON; unknown keys are skipped, and any key missing from
 * the input leaves its property null.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LabelStyle(

    @JsonProperty("createTime")
    var createTime: String? = null,

    @JsonProperty("id")
    var id: Int? = null,

    @JsonProperty("style")
    var style: String? = null,

    @JsonProperty("version")
    var version: Int? = null
)
