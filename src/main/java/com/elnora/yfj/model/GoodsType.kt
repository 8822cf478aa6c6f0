/*
 * Maps one goods category from JSON, and subTypeList holds children of the same type, so a
 * response decodes into a tree of any depth. Flags such as isDefault, leafTypeFlag and status stay
 * strings.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 商品类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class GoodsType {

    @JsonProperty("id")
    var id: Int? = null
    @JsonProperty("isDefault")
    var isDefault: String? = null
    /**
     * The JSON key imgUrl_200 is bound to a Kotlin-style property name.
     */
    @JsonProperty("imgUrl_200")
    var imgUrl200: String? = null
    @JsonProperty("leafTypeFlag")
    var leafTypeFlag: String? = null
    @JsonProperty("mainImgUrl")
    var mainImgUrl: String? = null
    /**
     * Typed Any, so Jackson stores whatever JSON value arrives, such as a number, string or map.
     */
    @JsonProperty("modifyTime")
    var modifyTime: Any? = null
    @JsonProperty("name")
    var name: String? = null
    @JsonProperty("parentTypeId")
    var parentTypeId: Int? = null
    @JsonProperty("showPageType")
    var showPageType: Int? = null
    @JsonProperty("status")
    var status: String? = null
    @JsonProperty("subTypeList")
    var subTypeList: List<GoodsType>? = null
    @JsonProperty("subTypeTotalNum")
    var subTypeTotalNum: Int? = null
    @JsonProperty("typeLevel")
    var typeLevel: Int? = null
}
