/*
 * Item handler for the polling stream: prints the raw Retrofit response, its parsed body and the
 * current thread; the body is null for an unsuccessful status.
 */
package com.elnora.yfj

import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * 调用成功
 */
object DebugPollingNextConsumer : Consumer<Response<ApiResult<AccessToken>>> {

    override fun accept(result: Response<ApiResult<AccessToken>>?) {
        println("=============onNext===============")
        println(result)
        println(result?.body())
        println(Thread.currentThread())
    }

}
