/*
 * Shows the app's label and the version name and code read from its own package; other screens
 * open it through start(), with no extras.
 */
package com.elnora.yfj

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

/**
 * 关于: the app's name and its version, read from the package.
 */
class AboutActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.appNameTextView).text = applicationInfo.loadLabel(packageManager)
        // For example, versionName 1.2.0 with versionCode 12 shows as "版本 1.2.0（12）".
        findViewById<TextView>(R.id.versionTextView).text = "版本 ${packageInfo.versionName}（${packageInfo.versionCode}）"
    }
}
