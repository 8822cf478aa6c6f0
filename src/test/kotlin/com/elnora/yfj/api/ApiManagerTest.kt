/*
 * Calls the API client against the ApiServer from StubApi.start, with no Android runtime, and
 * reads each result through ApiException.analyzeResponse, where null means success. One test logs
 * in and uses the token for the user detail; the other sends a wrong password.
 */
package com.elnora.yfj.api

import com.elnora.yfj.StubApi
import com.elnora.yfj.exception.ApiException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiManagerTest {

    private val server = StubApi.start()

    @After
    fun stop() = server.stop()

    @Test
    fun loginGivesATokenTheOtherCallsAccept() {
        val response = ApiManager.getApiService().login("picker", "123456").execute()
        assertNull(ApiException.analyzeResponse(response, ApiCode.LOGIN))
        val token = response.body()!!.data!!.accessToken!!

        val detail = ApiManager.getApiService().getUserDetail(token).execute()
        assertNull(ApiException.analyzeResponse(detail, ApiCode.GET_USER_DETAIL))
        assertEquals(7, detail.body()!!.data!!.id)

        // A token the server never issued is refused, and the error's whole string form is
        // compared, code and message together.
        val refused = ApiException.analyzeResponse(ApiManager.getApiService().getUserDetail("nobody").execute(), ApiCode.GET_USER_DETAIL)!!
        assertEquals("A2HC401：未授权", refused.toString())
    }

    @Test
    fun wrongPasswordIsToldAsSuch() {
        val error = ApiException.analyzeResponse(ApiManager.getApiService().login("picker", "wrong1").execute(), ApiCode.LOGIN)!!
        // A wrong password yields its own error code and message rather than a generic refusal.
        assertEquals(168, error.apiErrorCode)
        assertEquals("账号或密码错误", error.message)
    }
}
