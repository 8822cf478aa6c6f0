/*
 * Fetches the goods type list with a synchronous Retrofit call and feeds it into an RxJava
 * observable, so the request runs on whatever thread subscribes.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.util.Contants
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object GoodsTypeLoader : ObservableOnSubscribe<List<GoodsType>> {
    override fun subscribe(emitter: ObservableEmitter<List<GoodsType>>) {
        try {
            val accessToken = AppConfig.currentAccessToken
            // With no access token the stream completes empty, with no request made.
            if (accessToken != null) {
                val call = ApiManager.getApiService().getGoodsTypeList(accessToken)
                val response = call.execute()
                val exception = ApiException.analyzeResponse(response, ApiCode.GET_GROUP_TYPE_LIST)
                if (exception != null) {
                    BuglyLog.d(Contants.TAG, "获取分类列表异常")
                    throw exception
                } else {
                    val responseWraper = response.body()
                    val items = responseWraper?.data?.items
                    // A response with no items also completes without emitting.
                    if (items != null) {
                        emitter.onNext(items)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.tryOnError(e)
        } finally {
            // onComplete runs on every path; once tryOnError has ended the stream, the emitter
            // ignores it.
            emitter.onComplete()
        }
    }

}
