/*
 * Checks the stored app config under Robolectric: the token and current user are read through
 * AppConfig's companion, the user being found by currentUserId among saved UserDetail rows, and
 * both are replaced and then cleared.
 */
package com.elnora.yfj.model

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun tokenAndUserAreSavedReplacedAndCleared() {
        assertNull(AppConfig.currentAccessToken)
        // The user row is saved first so that currentUserId 7 has a UserDetail to resolve to.
        UserDetail(id = 7, userName = "picker").save()
        AppConfig(currentAccessToken = "first", currentUserId = 7).save()
        assertEquals("first", AppConfig.currentAccessToken)
        assertEquals("picker", AppConfig.currentUser?.userName)

        // One row: appId is the primary key, so a second save replaces the first.
        AppConfig(currentAccessToken = "second", currentUserId = 7).save()
        assertEquals(1, AppConfig().queryAll().size)
        assertEquals("second", AppConfig.get().currentAccessToken)

        // Clearing the token is expected to drop the current user too, although the UserDetail row
        // was saved separately.
        AppConfig.clearCurrentAccessToken()
        assertNull(AppConfig.currentAccessToken)
        assertNull(AppConfig.currentUser)
    }
}
