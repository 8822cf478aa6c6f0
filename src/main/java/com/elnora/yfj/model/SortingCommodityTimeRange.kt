/*
 * Holds sorting query settings read from JSON: the time window bounds, payment status, time type,
 * customer type and search-right flag, all kept as raw strings, plus a boolean initFlag.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class SortingCommodityTimeRange {
    /**
     * As a non-null Boolean, initFlag reads false whenever the JSON omits it.
     */
    @JsonProperty("initFlag")
    var initFlag: Boolean = false  //初始化标志

    @JsonProperty("beginTime")
    var beginTime: String? = null  //时间开始范围

    @JsonProperty("endTime")
    var endTime: String? = null  //时间结束范围

    @JsonProperty("payStatus")
    var payStatus: String? = null  //支付状态

    @JsonProperty("searchTimeType")
    var searchTimeType: String? = null //查询时间类型

    @JsonProperty("customerType")
    var customerType: String? = null  //客户类型

    @JsonProperty("hasOrderSearchRight")
    var hasOrderSearchRight: String? = null  //是否有单据搜索权限

    /**
     * Builds a one-line text dump of the settings for logging.
     */
    override fun toString(): String {
        return "SortingCommodityTimeRange{initFlag = '$initFlag',beginTime = '$beginTime',endTime = '$endTime',payStatus = '$payStatus',searchTimeType = '$searchTimeType',customerType = '$customerType'}"
    }

}
