package com.elnora.yfj

import android.widget.EditText
import android.widget.TextView
import com.elnora.yfj.dialog.TipsDialogFragment
import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.InputRecord
import com.elnora.yfj.model.UserDetail
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.vicpin.krealmextensions.queryAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val server = StubApi.startApp()

    @After
    fun stop() = server.stop()

    @Test
    fun checksTheFieldsInOrderBeforeAnyRequest() {
        StubApi.login("", "")
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast())
        StubApi.login("picker", " ")
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        StubApi.login("picker", "12345")
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedAccountsSayWhy() {
        StubApi.login("picker", "000000")
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("账号或密码错误"))
        StubApi.login("boss", "123456")
        assertEquals("分拣App暂不支持多账号登录，请使用具体的分拣账号登录", ShadowToast.getTextOfLatestToast())
        for ((user, msg, second) in listOf(Triple("retail", "该账号未开通生鲜专版", "管理员联系电话：13900000002"),
                Triple("guest", "该账号没有权限登录", "暂无管理员电话，请直接找他"))) {
            val tips = StubApi.login(user, "123456").supportFragmentManager.fragments.single() as TipsDialogFragment
            assertEquals(msg, tips.view!!.findViewById<TextView>(R.id.msgTextView).text.toString())
            assertEquals(second, tips.view!!.findViewById<TextView>(R.id.msgSecondTextView).text.toString())
        }
        assertTrue(AccessToken().queryAll().isEmpty())
        assertEquals(null, AppConfig.currentAccessToken)
    }

    @Test
    fun aGoodLoginKeepsTheSessionOpensSortingAndIsPrefilledNextTime() {
        val login = StubApi.login("picker", "123456")
        assertTrue(login.isFinishing)
        assertEquals(SortingCommodityMainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(AccessToken().queryAll().single().accessToken, AppConfig.currentAccessToken)
        assertEquals(7, AppConfig.get().currentUserId)
        assertEquals("王分拣", UserDetail().queryAll().single().displayName)
        assertEquals("picker", InputRecord().queryAll().single { it.type == "LOGIN" }.content)
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("picker", next.findViewById<EditText>(R.id.userNameEditText).text.toString())
        assertFalse(next.isFinishing)
    }
}
