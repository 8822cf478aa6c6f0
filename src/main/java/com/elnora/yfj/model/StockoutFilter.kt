/*
 * Holds filter conditions for outgoing goods by product, customer, order or detail, bound from
 * JSON with unknown keys ignored. Every field is optional and stays null when absent.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 出货筛选条件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StockoutFilter(
        /**
         * 出货商品编码
         */
        @JsonProperty("productId")
        var productId: String? = null,
        /**
         * 出货客户编码
         */
        @JsonProperty("customerId")
        var customerId: String? = null,
        /**
         * 出货订单编码
         */
        @JsonProperty("orderNum")
        var orderNum: String? = null,
        /**
         * 出货明细ID
         */
        @JsonProperty("detailId")
        var detailId: String? = null
) : Cloneable {

    /**
     * Makes a shallow copy, so the copy shares the same immutable String references.
     */
    public override fun clone(): StockoutFilter = super.clone() as StockoutFilter

}
