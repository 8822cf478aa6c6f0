/*
 * Tracks the resumed activity through lifecycle callbacks, so that upgrade UI can be raised from
 * code that has no activity. init must run first, and until it does getAppTracker returns null.
 * showDialog reads the offer that DownloadManager holds. On confirmation it downloads the APK on a
 * background thread, then returns to the UI thread to install it or report the failure.
 */
package com.soldevel.upgrade

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.soldevel.upgrade.util.ApkUtil
import com.soldevel.upgrade.util.ClearApkService
import java.lang.ref.WeakReference

/**
 * The upgrade library's entry: init registers the AppTracker, which knows the screen in front and
 * shows the upgrade dialog there. At start it clears APKs left by an earlier download.
 */
object UpgradeManager {

    private var appTracker: AppTracker? = null

    fun init(application: Application) {
        // The tracker must be registered before any screen resumes, or it never learns the first
        // one.
        appTracker = AppTracker().also { application.registerActivityLifecycleCallbacks(it) }
        application.startService(Intent(application, ClearApkService::class.java))
    }

    fun getAppTracker(): AppTracker? = appTracker

    class AppTracker : Application.ActivityLifecycleCallbacks {

        /**
         * Held weakly so that a finished activity can be collected. It is set on resume and never
         * cleared, so it may still point at a paused screen.
         */
        private var current: WeakReference<Activity>? = null

        /**
         * Shows the version on offer (DownloadManager's upgradeInfo) on the screen in front; the
         * user may put it off when cancelable and the upgrade is not forced (upgradeType 2).
         */
        fun showDialog(cancelable: Boolean) {
            // With no resumed activity, or once it has been collected, nothing is shown.
            val activity = current?.get() ?: return
            val downloadManager = DownloadManager.with(activity)
            val info = downloadManager.upgradeInfo ?: return
            // For example, cancelable true with upgradeType 2 gives a dialog that cannot be
            // dismissed and has no 以后再说 button, while upgradeType 1 gives both.
            val canPutOff = cancelable && info.upgradeType != 2
            val builder = AlertDialog.Builder(activity)
                    .setTitle(info.title)
                    .setMessage(info.newFeature)
                    .setCancelable(canPutOff)
                    .setPositiveButton("立即更新") { _, _ ->
                        Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show()
                        // The callback runs on the download thread, so the install step is posted
                        // to the activity's UI thread.
                        downloadManager.download { file -> activity.runOnUiThread { install(file, info) } }
                    }
            if (canPutOff) builder.setNegativeButton("以后再说", null)
            builder.show()
        }

        private fun install(file: java.io.File?, info: UpgradeInfo) {
            // The activity is looked up again, because the one in front when the dialog opened may
            // be gone after the download.
            val activity = current?.get() ?: return
            if (file == null) {
                Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_LONG).show()
            } else if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()
                    && activity is OnInstallApkListener) {
                // On Android 8 and later, without the right to install packages, a screen
                // implementing OnInstallApkListener asks for that right, and the file is not
                // installed at this point.
                activity.requestInstallPermission()
            } else {
                // A forced upgrade (type 2) is passed to installApk as its third argument.
                ApkUtil.installApk(file.path, activity, info.upgradeType == 2)
            }
        }

        /**
         * The only callback that does any work; the others stay empty because only the screen in
         * front matters.
         */
        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
