/*
 * Holds one label item read from JSON; every field is nullable and defaults to null, so absent
 * keys stay null and unknown keys are skipped.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CustomLabel(
        var itemType: Int? = null,//标签格式类型
        var createTime: String? = null,//创建时间
        var display: Int? = null,//是否显示
        var sortNum: Int? = null,//排序
        var id: Long? = null,//id
        var itemDesc: String? = null,//标签key
        var version: Int? = null,//版本号
        var itemKey: String? = null//标签Value
)
