package com.elnora.yfj

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import apistub.ApiServer
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.service.PrintService
import com.elnora.yfj.service.WeighService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /**
     * Inside Robolectric: the stand-in, the app's services bound as Android would bind them
     * (Robolectric hands out no binder by itself) and the permissions granted, as on a device.
     */
    fun startApp(): ApiServer {
        val app = RuntimeEnvironment.getApplication() as Application
        val shadow = shadowOf(app)
        for (service in listOf(WeighService::class.java, PrintService::class.java)) {
            shadow.setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service),
                    Robolectric.buildService(service).create().get().onBind(null))
        }
        shadow.grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN)
        return start()
    }

    /** Logs in on the login screen, as a user would. */
    fun login(user: String = "picker", password: String = "123456"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.userNameEditText).setText(user)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { login.isFinishing }
        return login
    }

    /** Runs the main looper until done, or for at most ms milliseconds. */
    fun idleUntil(ms: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper for ms milliseconds while background work posts back to it. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
