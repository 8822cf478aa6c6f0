package com.elnora.yfj

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.elnora.yfj.StubApi.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): runs the launcher WelcomeActivity in Robolectric against the API
 * stand-in, follows the screens it opens, logs in when -Dapp.user and -Dapp.password are given,
 * and prints what the last screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StubApi.startApp()
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle(3000)
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
            val user = System.getProperty("app.user")
            if (activity is LoginActivity && user != null) {
                activity.findViewById<EditText>(R.id.userNameEditText).setText(user)
                activity.findViewById<EditText>(R.id.passwordEditText).setText(System.getProperty("app.password"))
                activity.findViewById<View>(R.id.loginButton).performClick()
            }
            idle(3000)
        }
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 0)
        server.stop()
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text
        if (!text.isNullOrEmpty()) println("  ".repeat(depth) + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
