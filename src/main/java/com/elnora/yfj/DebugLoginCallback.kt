/*
 * Retrofit callback for the login request: on success it prints the parsed response body, and on
 * failure it prints only a marker line without using the throwable.
 */
package com.elnora.yfj

import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 登录校验接口回调
 */
class DebugLoginCallback : Callback<ApiResult<AccessToken>> {
    override fun onFailure(call: Call<ApiResult<AccessToken>>?, t: Throwable?) {
        println("=============onFailure===============")
    }

    override fun onResponse(call: Call<ApiResult<AccessToken>>?, result: Response<ApiResult<AccessToken>>?) {
        println("=============onResponse===============")
        // body() is null for an unsuccessful status or an empty answer, so the safe call prints
        // null in that case.
        println(result?.body())
    }
}
