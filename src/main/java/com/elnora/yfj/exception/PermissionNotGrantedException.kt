/*
 * Maps an Android permission name to a short Chinese label stored as the message. toString puts an
 * app-not-authorised label in front of it.
 */
package com.elnora.yfj.exception

import android.Manifest

/**
 * 授权异常
 */
open class PermissionNotGrantedException(permission: String)
    : RuntimeException() {

    override var message: String? = null

    init {
        // Only four permissions are recognised, and any other string gives the unknown label.
        message =
                when (permission) {
                    Manifest.permission.BLUETOOTH -> "蓝牙"
                    Manifest.permission.BLUETOOTH_ADMIN -> "蓝牙管理"
                    Manifest.permission.ACCESS_COARSE_LOCATION -> "位置信息"
                    Manifest.permission.CALL_PHONE -> "电话"
                    else -> "未知"
                }
    }

    override fun toString(): String = "应用未授权：$message"

}
