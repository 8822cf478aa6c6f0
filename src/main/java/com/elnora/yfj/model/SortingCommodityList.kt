/*
 * Represents one commodity line during sorting, read from JSON with the key names placed on the
 * backing fields and unknown keys ignored.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SortingCommodityList(
        @field:JsonProperty("productId")   val productId: String? = null,       //商品ID
        @field:JsonProperty("updateStatus")   var updateStatus: Int? = null,//更新状态
        @field:JsonProperty("mulspec")   val mulspec: String? = null,             //产品组合id
        @field:JsonProperty("productName")   var productName: String? = null,        //品名
        @field:JsonProperty("productTypeId")   var productTypeId: Int? = null,
        var isClicked: Boolean? = false,       //是否被点击了
        @field:JsonProperty("totalCount")  var totalCount: Int = 0,            //总数
        @field:JsonProperty("updatedCount")  var updatedCount: Int = 0            //已分拣的数量
)
