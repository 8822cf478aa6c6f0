/*
 * Runs on an IO thread and fetches the group list from the API with the current access token,
 * emitting the response data once. With no token, a null body or null data, it emits nothing.
 * Errors found by ApiException.analyzeResponse are logged, thrown and passed to the emitter.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.Group
import com.elnora.yfj.util.Contants
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class CustomerListSource(
        private val listener: CustomerClickListener
) : ObservableOnSubscribe<List<Group>> {
    override fun subscribe(emitter: ObservableEmitter<List<Group>>) {
        try {
            val accessToken = AppConfig.currentAccessToken
            if (accessToken != null) {
                // groupType 1 requests list kind 2; any other value requests kind 1.
                var customer = 1
                if (listener.activity.groupType == 1) {
                    customer = 2
                }
                val response = ApiManager.getApiService().getGroupList(accessToken, customer).execute()
                ApiException.analyzeResponse(response, ApiCode.GET_GROUP_LIST)?.let {
                    BuglyLog.d(Contants.TAG, "获取分组列表异常")
                    throw it
                }
                response.body()?.data?.let {
                    emitter.onNext(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.tryOnError(e)
        } finally {
            // This runs on every path, so a missing token or an empty body still ends the stream.
            emitter.onComplete()
        }
    }
}
