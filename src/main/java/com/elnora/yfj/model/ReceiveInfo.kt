/*
 * Maps the JSON keys label, mobile and receiveFullAddress onto the receiver properties, skipping
 * unknown keys.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ReceiveInfo(
    @field:JsonProperty("label")
    var receiveLabel: String? = null, // 标签
    @field:JsonProperty("mobile")
    val receiveMobile: String? = null, // 收货手机号
    @field:JsonProperty("receiveFullAddress")
    val receiveFullAddress: String? = null // 收货地址
) : Cloneable {
    /**
     * Object.clone makes a field-by-field copy, so the copy and the source share the same String
     * instances.
     */
    public override fun clone(): ReceiveInfo = super.clone() as ReceiveInfo
}
