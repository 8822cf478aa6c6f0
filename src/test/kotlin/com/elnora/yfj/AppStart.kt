package com.elnora.yfj

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start command (README): runs the launcher WelcomeActivity in Robolectric against the API
 * stand-in, follows the screens it opens, each as soon as it opens, logs in when -Dapp.user and
 * -Dapp.password are given, and prints what the last screen shows once it has come to rest.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StubApi.startApp()
        val user = System.getProperty("app.user")
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var toasts = 0
        while (true) {
            val screen = activity
            idleUntil { shadowOf(screen).peekNextStartedActivity() != null || settled(screen, user, toasts) }
            val next = shadowOf(screen).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            toasts = ShadowToast.shownToastCount()
            if (activity is LoginActivity && user != null) {
                activity.findViewById<EditText>(R.id.userNameEditText).setText(user)
                activity.findViewById<EditText>(R.id.passwordEditText).setText(System.getProperty("app.password"))
                activity.findViewById<View>(R.id.loginButton).performClick()
            }
        }
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 0)
        server.stop()
    }

    /**
     * Whether a screen that opens no other has come to rest: the login screen without a user or
     * once it refuses one, the sorting screen once its goods, an empty page or an error show.
     */
    private fun settled(screen: Activity, user: String?, toasts: Int) = when (screen) {
        is LoginActivity -> user == null || ShadowToast.shownToastCount() > toasts
        is SortingCommodityMainActivity -> screen.findViewById<GridView>(R.id.mSortingCommodityGridView).adapter != null ||
                listOf(R.id.mSortingCommodityNoData, R.id.mSortingCommodityError).any { screen.findViewById<View>(it).isShown }
        else -> false
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text
        if (!text.isNullOrEmpty()) println("  ".repeat(depth) + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
