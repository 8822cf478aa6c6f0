/*
 * Carries the single sortingStatus flag read from JSON; the class is open to subclassing, and the
 * flag reads false when the key is missing.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 是否开启了分拣模式
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class SortingCommodityStatus {

    @JsonProperty("sortingStatus")
    var sortingStatus: Boolean = false

    override fun toString(): String {
        return "SortingCommodityStatus{sortingStatus = '$sortingStatus}"
    }

}
