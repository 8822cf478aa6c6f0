package com.soldevel.upgrade.util

import android.util.Log

object UpgradeLog {
    @JvmStatic
    fun Logd(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
