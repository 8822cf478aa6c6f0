/*
 * Holds one product line in a sorting list for one customer, read from JSON by Jackson: product,
 * unit and auxiliary-unit counts and prices, previous values, customer address and logistics
 * details, and status flags. Most fields can be null and default to null. A few of them are `var`,
 * so callers can change a record after it is read. `clone` makes a shallow copy.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * With `ignoreUnknown`, JSON keys that match no property are skipped instead of failing the read.
 * The JSON key "isGift" maps to the property `gift`.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SortingCommodityCustomerList(
    /**
     * 修改更新状态
     */
    @JsonProperty("updateStatus")
    var updateStatus: Int? = null,
    /**
     * 商品备注
     */
    @JsonProperty("productRemark")
    var productRemark: String? = null,
    /**
     * 辅单位
     */
    @JsonProperty("unitName")
    val unitName: String? = null,
    @JsonProperty("mainPrice")
    val mainPrice: Double? = null,
    @JsonProperty("count")
    var count: Double? = null,
    @JsonProperty("previousCount")
    val previousCount: Double? = null,
    @JsonProperty("mainCount")
    val mainCount: Double? = null,
    @JsonProperty("version")
    val version: String? = null,
    @JsonProperty("lastProductId")
    val lastProductId: String? = null,
    @JsonProperty("customerId")
    val customerId: String? = null,
    @JsonProperty("productName")
    val productName: String? = null,
    @JsonProperty("customerName")
    val customerName: String? = null,
    @JsonProperty("mainUnitName")
    val mainUnitName: String? = null,
    @JsonProperty("productCode")
    val productCode: String? = null,
    @JsonProperty("price")
    val price: String? = null,
    @JsonProperty("previousPrice")
    val previousPrice: Double? = null,
    @JsonProperty("unitId")
    val unitId: String? = null,
    @JsonProperty("outStorageCount")
    val outStorageCount: Int? = null,
    @JsonProperty("id")
    val id: String? = null,
    @JsonProperty("orderNums")
    val orderNums: String? = null,
    @JsonProperty("mainUnitId")
    val mainUnitId: String? = null,
    @JsonProperty("rate")
    val rate: Double? = null,
    @JsonProperty("auxUnitId")
    val auxUnitId: Long? = null,
    @JsonProperty("auxCount")
    var auxCount: Double? = null,
    @JsonProperty("auxRate")
    val auxRate: Double? = null,
    @JsonProperty("auxUnitName")
    val auxUnitName: String? = null,
    @JsonProperty("previousAuxCount")
    val previousAuxCount: Double? = null,
    @JsonProperty("isGift")
    var gift: Boolean? = false,
    @JsonProperty("customRegionName")
    var customRegionName: String? = null,
    @JsonProperty("fullAddress")
    var fullAddress: String? = null,
    @JsonProperty("customerLogisticsCode")
    var customerLogisticsCode: String? = null,
    @JsonProperty("stockOutStatus")
    var stockOutStatus: String? = null,
    @JsonProperty("receive")
    var receive: ReceiveInfo? = null,
    @JsonIgnoreProperties
    var isClicked: Boolean? = false,
    @JsonIgnoreProperties
    var isMultiSorting: Boolean = false,
    @JsonIgnoreProperties
    var productPackage: List<String>? = null, // 商品包含哪些商品
    var description: String? = "",
    @JsonProperty("selectType")
    var selectType: String? = null,
) : Cloneable {
    // `Object.clone` copies each field by reference. The copy and the original therefore share the
    // same `receive` object and `productPackage` list. Reassigning a `var` on the copy leaves the
    // original unchanged, but changing `receive` in place affects both.
    public override fun clone(): SortingCommodityCustomerList {
        // The cast holds because `Object.clone` returns an object of the same runtime class. The
        // class implements `Cloneable`, so `super.clone()` does not throw
        // `CloneNotSupportedException`.
        return super.clone() as SortingCommodityCustomerList
    }
}
