/*
 * Carries a read flag from JSON; a missing readStatus key leaves it false.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GuideStatus(
    @JsonProperty("readStatus")
    var readStatus: Boolean = false
)
