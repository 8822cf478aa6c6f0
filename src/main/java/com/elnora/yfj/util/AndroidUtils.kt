package com.elnora.yfj.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AndroidUtils {

    fun hasLength(text: String?): Boolean = !text.isNullOrEmpty()

    /**
     * Opens this app's page in the system settings, where a refused permission can be granted.
     */
    fun openApplicationDetailsSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)))
    }

    fun call(activity: Activity, phone: String) {
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }
}
