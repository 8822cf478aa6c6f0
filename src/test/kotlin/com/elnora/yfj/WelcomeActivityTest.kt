/*
 * Checks where the welcome screen sends the user, under Robolectric with the ApiServer and bound
 * services from StubApi.startApp, which runs for each test instance. nextScreen builds the welcome
 * screen, waits until it is finishing and returns the class name of the activity it started. The
 * test calls nextScreen before and after saving an access token.
 */
package com.elnora.yfj

import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.vicpin.krealmextensions.save
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    private val server = StubApi.startApp()

    @After
    fun stop() = server.stop()

    private fun nextScreen(): String {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        StubApi.idleUntil { welcome.isFinishing }
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutTokenOpensLoginAndWithTokenTheSortingScreen() {
        assertEquals(LoginActivity::class.java.name, nextScreen())
        // Saving an AppConfig with a token is the only change between the two calls, so the token
        // alone decides which screen opens.
        AppConfig(currentAccessToken = "token").save()
        assertEquals(SortingCommodityMainActivity::class.java.name, nextScreen())
    }
}
