/*
 * Holds the warning limits for small sorting slots, bound from JSON by Jackson. Unknown keys are
 * ignored, and any key left out leaves its field null. The two stop-sorting flags are Ints, not
 * Booleans, so callers decide which values mean on.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 分拣预警设置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SortingWarningSetting {

    /**
     * 分拣小格子存放上限
     */
    @JsonProperty("upperlimitValue")
    var upperlimitValue: Int? = null

    /**
     * 分拣小格子存放下限
     */
    @JsonProperty("minimumlimitValue")
    var minimumlimitValue: Int? = null

    /**
     * 超过进货上限时停止分拣
     */
    @JsonProperty("disableSortingWhenOverUpperlimit")
    var disableSortingWhenOverUpperlimit: Int? = null

    /**
     * 超过补货下限时停止分拣
     */
    @JsonProperty("disableSortingWhenOverMinimumlimit")
    var disableSortingWhenOverMinimumlimit: Int? = null

    /**
     * Prints all four fields by name; a null field prints as "null".
     */
    override fun toString(): String {
        return "SortingWarningSetting(upperlimitValue=$upperlimitValue, minimumlimitValue=$minimumlimitValue, disableSortingWhenOverUpperlimit=$disableSortingWhenOverUpperlimit, disableSortingWhenOverMinimumlimit=$disableSortingWhenOverMinimumlimit)"
    }


}
