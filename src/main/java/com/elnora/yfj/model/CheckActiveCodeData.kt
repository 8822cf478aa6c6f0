package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 激活码返回的数据 ，包含uuid和app地址  */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CheckActiveCodeData(
        @JsonProperty("uuid")
        val uuid: String? = null,

        @JsonProperty("url")
        val url: String? = null

)
