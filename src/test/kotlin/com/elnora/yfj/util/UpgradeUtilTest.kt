/*
 * Tests UpgradeUtil.checkUpgrade against the upgrade entry in the data of the StubApi server. The
 * first test checks the answer while upgrades are disallowed, the dialog that appears when the
 * welcome screen hands over to login once they are allowed, and NETWORK_ERROR once the server is
 * stopped. The second test confirms the dialog over the sorting screen and waits for the download.
 * It then answers the unknown-sources request with RESULT_OK, expects an install intent, and runs
 * ClearApkService, which deletes the apk but keeps its folder.
 */
package com.elnora.yfj.util

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.elnora.yfj.LoginActivity
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.WelcomeActivity
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.fasterxml.jackson.databind.node.ObjectNode
import com.soldevel.upgrade.DownloadManager
import com.soldevel.upgrade.util.ApkUtil
import com.soldevel.upgrade.util.ClearApkService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpgradeUtilTest {

    private val server = StubApi.startApp()

    /** The sorting screen a test opened, closed after it so that its timers end with it. */
    private var screen: ActivityController<SortingCommodityMainActivity>? = null

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * Edits the server's seed data directly, so later upgrade requests in the same test read the
     * new flag.
     */
    private fun allowUpgrade() = (server.data.get("upgrade") as ObjectNode).put("isAllowUpdate", true)

    private fun shownUpgrade() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it) }

    /** Whether the upgrade dialog shows, once the half second that the check waits has passed. */
    private fun upgradeShows(): Boolean {
        // Each call advances the main looper by only 100 ms, so one call cannot pass the half
        // second. It is meant to be polled as an idleUntil condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return shownUpgrade() != null
    }

    /** The welcome screen hands over to the login screen and closes. */
    private fun closeWelcome() {
        // The login screen is built before the welcome screen is destroyed, so the welcome screen
        // closes while login is already up.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        welcome.pause().stop().destroy()
    }

    @Test
    fun theWelcomeScreenChecksAsItClosesAndShowsAnAllowedUpgrade() {
        // -1 marks that the callback has not run yet; idleUntil waits for any other value.
        var answer = -1
        UpgradeUtil.checkUpgrade({ answer = it }, false)
        idleUntil { answer != -1 }
        assertEquals(UpgradeUtil.DISALLOW_UPGRADE, answer)
        assertNull(shownUpgrade())

        allowUpgrade()
        closeWelcome()
        idleUntil { upgradeShows() }
        assertEquals("分拣4.2", shownUpgrade()!!.title)
        assertEquals("1. 支持多包裹打印\n2. 修复已知问题", shownUpgrade()!!.message)

        // Stopping the server in mid-test makes the next check fail to connect.
        server.stop()
        answer = -1
        UpgradeUtil.checkUpgrade({ answer = it }, false)
        idleUntil { answer != -1 }
        assertEquals(UpgradeUtil.NETWORK_ERROR, answer)
    }

    @Test
    fun theApkDownloadsAndInstallsOnceTheSortingScreenGetsThePermission() {
        allowUpgrade()
        // StubApi.login is called before the sorting screen is built.
        StubApi.login()
        val main = Robolectric.buildActivity(SortingCommodityMainActivity::class.java).setup().also { screen = it }.get()
        UpgradeUtil.checkUpgrade({}, false)
        idleUntil { upgradeShows() }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { DownloadManager.with(main).getDownloadStatus() == DownloadManager.STATUS_DONE }
        val apk = File(ApkUtil.getApkPath(DownloadManager.with(main).upgradeInfo!!.apkUrl, main))
        // The downloaded file must be exactly 4096 bytes long.
        assertEquals(4096L, apk.length())
        // Other activities may be started before the permission request, so the test keeps taking
        // the next started-for-result request until one has request code 1129.
        var ask = shadowOf(main).nextStartedActivityForResult
        idleUntil { ask?.requestCode == 1129 || run { ask = shadowOf(main).nextStartedActivityForResult; false } }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        assertEquals(1129, ask.requestCode)

        // Granting the result is what leads to the ACTION_VIEW install intent with the
        // package-archive MIME type.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)

        // The service is created and then given one start command directly, with startId 1.
        Robolectric.buildService(ClearApkService::class.java).create().get().onStartCommand(Intent(main, ClearApkService::class.java), 0, 1)
        idleUntil { !apk.exists() }
        assertFalse(apk.exists())
        // Only the apk file is deleted; its parent folder stays.
        assertTrue(apk.parentFile!!.exists())
    }
}
