package com.elnora.yfj

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import apistub.ApiServer
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.TipsDialogFragment
import com.elnora.yfj.service.PrintService
import com.elnora.yfj.service.WeighService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the API stand-in (stubs/) on a free loopback port with fresh seed data and points
 * ApiManager at it.
 */
object StubApi {
    fun start(): ApiServer {
        val server = ApiServer(File("stubs/api-seed.json")).start()
        System.setProperty(ApiManager.SERVER_URL, server.url)
        return server
    }

    /** The last test's services, ended as the next test starts, so that no scale link outlives its test. */
    private val services = ArrayList<ServiceController<*>>()

    /**
     * Inside Robolectric: the stand-in, the app's services bound as Android would bind them
     * (Robolectric hands out no binder by itself) and the permissions granted, as on a device.
     */
    fun startApp(): ApiServer {
        services.forEach { it.destroy() }
        services.clear()
        val app = RuntimeEnvironment.getApplication() as Application
        val shadow = shadowOf(app)
        for (service in listOf(WeighService::class.java, PrintService::class.java)) {
            shadow.setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service),
                    Robolectric.buildService(service).create().also { services.add(it) }.get().onBind(null))
        }
        shadow.grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN)
        return start()
    }

    /** Logs in on the login screen, as a user would, and waits until it is through or refused (a toast or tips). */
    fun login(user: String = "picker", password: String = "123456"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val toasts = ShadowToast.shownToastCount()
        login.findViewById<EditText>(R.id.userNameEditText).setText(user)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { login.isFinishing || ShadowToast.shownToastCount() > toasts || login.supportFragmentManager.fragments.any { it is TipsDialogFragment } }
        return login
    }

    /** The dialog of type T that the screen shows, once it shows. */
    inline fun <reified T> FragmentActivity.shown(): T {
        idleUntil { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The dialog of that action type, once it shows. */
    fun FragmentActivity.dialog(tag: String): DialogFragment {
        val ofTag = { supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.arguments?.getString("actionType") == tag } }
        idleUntil { ofTag().isNotEmpty() }
        return ofTag().single()
    }

    /**
     * Runs the main looper until done, while background work posts back to it; the bound is only
     * for a fault, long enough for a busy machine. Whether done.
     */
    fun idleUntil(ms: Long = 60000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Runs what the main looper holds now, such as the dialog a tap opens; no waiting. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
