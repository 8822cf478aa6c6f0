package com.elnora.yfj

import android.app.Application
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.soldevel.upgrade.UpgradeManager
import io.realm.Realm

/**
 * The Application: before any screen starts it opens the local database (Realm), Fresco, which
 * the layouts' SimpleDraweeViews need, and the upgrade library, and it keeps the application
 * context for code that has no other (UpgradeUtil).
 */
class AppContext : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        Realm.init(this)
        // Fresco's SoLoader reads the native library folder, which a host without one leaves null.
        if (applicationInfo.nativeLibraryDir == null) {
            applicationInfo.nativeLibraryDir = filesDir.path
        }
        Fresco.initialize(this)
        UpgradeManager.init(this)
    }
}
