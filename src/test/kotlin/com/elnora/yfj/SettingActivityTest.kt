package com.elnora.yfj

import android.view.View
import android.widget.TextView
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.SelectTypeSortingDialog
import com.elnora.yfj.event.LogoutEvent
import com.elnora.yfj.event.SwitchSortingTypeEvent
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.vicpin.krealmextensions.save
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * The subscribers below add every SwitchSortingTypeEvent and LogoutEvent here. single() then
     * asserts exactly one was posted.
     */
    private val events = ArrayList<Any>()

    @Subscribe
    fun onSwitch(event: SwitchSortingTypeEvent) { events.add(event) }

    @Subscribe
    fun onLogout(event: LogoutEvent) { events.add(event) }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * No server is started and no login is made. These screens need only local state.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun rowsOpenTheStyleAndAboutScreensAndSwitchTheSortingType() {
        EventBus.getDefault().register(this)
        val setting = open()
        val badge = setting.findViewById<View>(R.id.newFunctionImageView)
        assertEquals(View.VISIBLE, badge.visibility)
        setting.findViewById<View>(R.id.printStyleLayout).performClick()
        assertEquals(View.GONE, badge.visibility)
        assertEquals(PrintLabelStyleActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
        setting.findViewById<View>(R.id.about).performClick()
        val about = shadowOf(setting).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component!!.className)
        // The About screen is built from the intent actually started, so it gets whatever extras
        // the settings screen put in.
        val aboutScreen = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get()
        assertEquals("版本 4.1（232）", aboutScreen.findViewById<TextView>(R.id.versionTextView).text.toString())

        val type = setting.findViewById<TextView>(R.id.typeTextView)
        assertEquals("按商品分拣", type.text.toString())
        setting.findViewById<View>(R.id.typeSorting).performClick()
        // idle() lets the dialog's fragment transaction commit. The dialog must then be the only
        // fragment on the screen.
        StubApi.idle()
        val dialog = setting.supportFragmentManager.fragments.single() as SelectTypeSortingDialog
        dialog.view!!.findViewById<View>(R.id.typeCustomerSorting).performClick()
        assertEquals("按客户分拣", type.text.toString())
        // The read uses true as its default, so false here proves that customer sorting was stored
        // as false.
        assertEquals(false, SPUtils.get(setting, Contants.TYPE_SELECTED_SORTING, true))
        assertTrue(events.single() is SwitchSortingTypeEvent)
    }

    @Test
    fun logoutAsksThenClearsTheSessionAndOpensLogin() {
        // A saved token and a true nine-item flag give the logout something to clear.
        AppConfig(currentAccessToken = "token").save()
        SPUtils.put(RuntimeEnvironment.getApplication(), Contants.IS_NINE_ITEM, true)
        EventBus.getDefault().register(this)
        val setting = open()
        setting.findViewById<View>(R.id.logout).performClick()
        StubApi.idle()
        val confirm = setting.supportFragmentManager.fragments.single() as ConfirmDialogFragment
        confirm.view!!.findViewById<View>(R.id.cancelButton).performClick()
        StubApi.idle()
        // Cancel must leave the token and the screen untouched.
        assertEquals("token", AppConfig.currentAccessToken)
        assertFalse(setting.isFinishing)
        setting.findViewById<View>(R.id.logout).performClick()
        StubApi.idle()
        (setting.supportFragmentManager.fragments.single() as ConfirmDialogFragment).view!!.findViewById<View>(R.id.okButton).performClick()
        assertNull(AppConfig.currentAccessToken)
        // The read uses false as its default, so this holds whether the flag was reset to false or
        // removed.
        assertEquals(false, SPUtils.get(setting, Contants.IS_NINE_ITEM, false))
        assertTrue(events.single() is LogoutEvent)
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
        assertTrue(setting.isFinishing)
    }
}
