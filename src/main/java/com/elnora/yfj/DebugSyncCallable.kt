/*
 * Unit of work for the sync click stream: logs in with a blocking call and stores the returned
 * token with the Realm extension save(). It then copies the token string into AppConfig and saves
 * that as well. The raw response is returned so the next handler can print it.
 */
package com.elnora.yfj

import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.vicpin.krealmextensions.save

import retrofit2.Response

import java.util.concurrent.Callable

/**
 * 访问数据
 */
object DebugSyncCallable : Callable<Response<ApiResult<AccessToken>>> {

    override fun call(): Response<ApiResult<AccessToken>> {
        println("=============call===============")
        println(Thread.currentThread())
        // If execute() throws, call() ends here, Observable.fromCallable turns the exception into
        // onError, and nothing is saved.
        val result = ApiManager.getApiService().login("demo_user", "PASSWORD_PLACEHOLDER").execute()
        println("将返回结果保存在数据库")
        result?.body()?.data?.save()
        val appConfig = AppConfig.get()
        println("获取appConfig=${appConfig}")
        // When the body or its data is null this assigns null, and AppConfig is still saved with
        // that value.
        appConfig.currentAccessToken = result?.body()?.data?.accessToken
        appConfig.save()
        println("保存appConfig=${appConfig}")
        return result
    }

}
