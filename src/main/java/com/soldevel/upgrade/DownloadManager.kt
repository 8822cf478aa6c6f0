package com.soldevel.upgrade

import android.content.Context
import com.soldevel.upgrade.util.ApkUtil
import com.soldevel.upgrade.util.UpgradeLog
import java.io.File
import java.net.URL

/**
 * Holds the upgrade on offer and downloads its APK to ApkUtil.getApkPath. The download status is
 * STATUS_NONE, STATUS_DOWNLOADING, STATUS_DONE or STATUS_FAILED.
 */
class DownloadManager private constructor(private val context: Context) {

    private var info: UpgradeInfo? = null

    @Volatile
    private var downloadStatus = STATUS_NONE

    val upgradeInfo: UpgradeInfo?
        get() = info

    fun setUpgradeInfo(upgradeInfo: UpgradeInfo) {
        info = upgradeInfo
        downloadStatus = STATUS_NONE
    }

    fun getDownloadStatus(): Int = downloadStatus

    /** Downloads the APK on a background thread and then calls onFinished there with its file, or null. */
    fun download(onFinished: (File?) -> Unit) {
        val url = info?.apkUrl ?: return
        downloadStatus = STATUS_DOWNLOADING
        Thread {
            val file = File(ApkUtil.getApkPath(url, context))
            try {
                file.parentFile?.mkdirs()
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                downloadStatus = STATUS_DONE
                onFinished(file)
            } catch (e: Exception) {
                UpgradeLog.Logd(TAG, "download failed: $e")
                downloadStatus = STATUS_FAILED
                onFinished(null)
            }
        }.start()
    }

    companion object {
        private const val TAG = "DownloadManager"
        const val STATUS_NONE = 0
        const val STATUS_DONE = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_FAILED = 3

        private var instance: DownloadManager? = null

        @Synchronized
        fun with(context: Context): DownloadManager =
                instance ?: DownloadManager(context.applicationContext).also { instance = it }
    }
}
