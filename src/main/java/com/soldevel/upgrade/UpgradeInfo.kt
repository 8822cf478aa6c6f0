package com.soldevel.upgrade

/**
 * 升级信息: the new version the upgrade dialog offers and where its APK is downloaded from.
 * upgradeType 2 is a forced upgrade.
 */
class UpgradeInfo {
    var title: String? = null
    var newFeature: String? = null
    var upgradeType: Int = 1
    var versionCode: Int = 0
    var versionName: String? = null
    var apkUrl: String? = null
    var fileSize: Long = 0
}
