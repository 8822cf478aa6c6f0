package com.soldevel.upgrade

/**
 * 升级配置
 */
object UpgradeConfig {
    /** Whether a manual check that finds no new version says so in a toast. */
    var toastWhenNoUpgrade = false
}
