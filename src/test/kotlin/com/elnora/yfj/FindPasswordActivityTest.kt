package com.elnora.yfj

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.elnora.yfj.model.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FindPasswordActivityTest {

    private val server = StubApi.startApp()

    @After
    fun stop() = server.stop()

    @Test
    fun theLoginLinkOpensThisScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.findPasswordTextView).performClick()
        assertEquals(FindPasswordActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCodeResetsThePasswordSoOnlyTheNewOneLogsIn() {
        val screen = Robolectric.buildActivity(FindPasswordActivity::class.java).setup().get()
        val getCode = screen.findViewById<Button>(R.id.getCodeButton)
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        fun reset(): String? {
            val toasts = ShadowToast.shownToastCount()
            screen.findViewById<View>(R.id.okButton).performClick()
            StubApi.idleUntil { screen.isFinishing || ShadowToast.shownToastCount() > toasts }
            return ShadowToast.getTextOfLatestToast()
        }
        getCode.performClick()
        assertEquals("验证失败：手机或邮箱不能为空", ShadowToast.getTextOfLatestToast())
        field(R.id.phoneOrEmailEditText, "13800000007")
        getCode.performClick()
        StubApi.idleUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("验证码已发送至13800000007", ShadowToast.getTextOfLatestToast())
        assertEquals("60s", getCode.text.toString())
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("重新获取", getCode.text.toString())

        assertEquals("验证失败：验证码不能为空", reset())
        field(R.id.codeEditText, "000000")
        assertEquals("验证失败：密码不能为空", reset())
        field(R.id.passwordEditText, "abc12")
        assertEquals("验证失败：密码位数不能少于6", reset())
        field(R.id.passwordEditText, "a".repeat(21))
        assertEquals("验证失败：密码位数不能大于20", reset())
        field(R.id.passwordEditText, "abc1234")
        assertTrue(reset()!!.endsWith("验证码错误"))
        field(R.id.codeEditText, server.sentCode("13800000007")!!)
        assertEquals("密码重置成功", reset())
        assertTrue(screen.isFinishing)

        StubApi.login("picker", "123456")
        assertNull(AppConfig.currentAccessToken)
        StubApi.login("picker", "abc1234")
        assertNotNull(AppConfig.currentAccessToken)
    }
}
