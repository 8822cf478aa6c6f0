/*
 * Item handler for the sync stream, running on the main thread. It prints the response and its
 * body, then reads back every stored AccessToken and the AppConfig to show what DebugSyncCallable
 * wrote before emitting.
 */
package com.elnora.yfj

import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.vicpin.krealmextensions.queryAll

import io.reactivex.functions.Consumer

import retrofit2.Response

/**
 * 调用成功
 */
object DebugSyncNextConsumer : Consumer<Response<ApiResult<AccessToken>>> {

    override fun accept(result: Response<ApiResult<AccessToken>>?) {
        println("=============onNext===============")
        println(result)
        println(result?.body())
        println(Thread.currentThread())
        println("从数据库查询所有的结果")
        // The new instance only picks the type to query; all stored AccessToken rows come back,
        // not just this response's.
        val data = AccessToken().queryAll();
        println(data);
        val appConfig = AppConfig.get()
        println("重新获取appConfig=${appConfig}")
    }

}
