package com.soldevel.upgrade.listener

/**
 * Implemented by the screen that asks for the permission to install the downloaded APK (Android
 * 8 and later); it installs the APK when the user comes back (request code
 * ApkUtil.REQUEST_CODE_INSTALL_PERMISSION).
 */
interface OnInstallApkListener {
    fun requestInstallPermission()
}
