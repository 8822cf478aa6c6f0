/*
 * Describes one sort option with a display name, a selection flag and a numeric id, and its
 * companion holds named Long ids from 0 to 11 to compare against id.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 排序方式
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SortName {

    @JsonProperty("sortName")
    var sortName: String? = null

    @JsonProperty("isSelect")
    var isSelect: Boolean = false

    @JsonProperty("id")
    var id: Long? = null

    /**
     * Each constant has its own value; because id is a nullable Long, a JSON input without an id
     * stays null and does not equal SORT_DEFAULT's 0.
     */
    companion object {
        const val SORT_ASC_NAME = 1L     //名称升序
        const val SORT_DESC_NAME = 2L    //名称降序
        const val SORT_ASC_PROGRESS = 3L
        const val SORT_DESC_PROGRESS = 4L
        const val SORT_UNSORTING: Long = 5
        const val SORT_SORTED: Long = 6
        const val SORT_ASC_DELIVERY_DATE: Long = 7
        const val SORT_DESC_DELIVERY_DATE: Long = 8
        const val SORT_ASC_LOGISTICS_CODE: Long = 9
        const val SORT_DESC_LOGISTICS_CODE: Long = 10
        const val SORT_STOCK_OUT = 11L

        const val SORT_DEFAULT = 0L
    }

}
