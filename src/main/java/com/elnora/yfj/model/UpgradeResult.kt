package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 升级结果信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UpgradeResult(
        /**
         * 升级包地址
         */
        @JsonProperty("apkUrl")
        var apkUrl: String? = null,

        /**
         * 升级包大小
         */
        @JsonProperty("fileSize")
        var fileSize: Long = 0,
        /**
         * 创建时间
         */
        @JsonProperty("createTime")
        var createTime: String? = null,

        /**
         * 是否允许更新
         */
        @JsonProperty("isAllowUpdate")
        var isAllowUpdate: Boolean = false,

        /**
         * 更新时间
         */
        @JsonProperty("modifyTime")
        var modifyTime: String? = null,

        /**
         * 最新功能
         */
        @JsonProperty("newFeature")
        var newFeature: String? = null,

        /**
         * 升级包名
         */
        @JsonProperty("title")
        var title: String? = null,

        /**
         * 网络类型
         */
        @JsonProperty("netType")
        var netType: Int? = null,

        /**
         * 升级模式
         */
        @JsonProperty("updateMode")
        var updateMode: Int? = null,

        /**
         * 升级策略
         */
        @JsonProperty("updateStrategy")
        var upgradeType: Int = 1,

        /**
         * 版本编号
         */
        @JsonProperty("versionCode")
        var versionCode: Int = 0,

        /**
         * 版本名
         */
        @JsonProperty("versionName")
        var versionName: String? = null,

        @JsonProperty("id")
        var id:Long?=null

)
