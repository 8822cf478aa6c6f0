/*
 * Retrofit declaration of the sign-on server, which ApiManager builds on the SSO root URL; no call
 * here carries an access token. The calls are meant to follow each other: sendPwdRetrieveCode,
 * then checkActiveCode with the received code, then initPassword with the new password entered
 * twice.
 */
package com.elnora.yfj.api

import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.CheckActiveCodeData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The sign-on server: retrieving a forgotten password by a code sent to the phone or e-mail.
 */
interface SsoService {

    @FormUrlEncoded
    @POST("password/code")
    fun sendPwdRetrieveCode(@Field("phoneOrEmail") phoneOrEmail: String): Call<ApiResult<Any>>

    @FormUrlEncoded
    @POST("password/check")
    fun checkActiveCode(@Field("phoneOrEmail") phoneOrEmail: String, @Field("code") code: String): Call<ApiResult<CheckActiveCodeData>>

    /**
     * Both password fields are sent as given; they are not compared before the request.
     */
    @FormUrlEncoded
    @POST("password/reset")
    fun initPassword(@Field("phoneOrEmail") phoneOrEmail: String, @Field("password") password: String,
                     @Field("confirmPassword") confirmPassword: String, @Field("uuid") uuid: String): Call<ApiResult<Any>>
}
