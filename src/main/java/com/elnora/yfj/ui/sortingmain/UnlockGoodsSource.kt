/*
 * Wraps a synchronous unlock-goods call for detailId in an Observable source. The response body is
 * emitted once and then the stream completes, and any failure becomes an error instead.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Releases the lock on one goods detail.
 */
internal class UnlockGoodsSource(private val detailId: String) : ObservableOnSubscribe<ApiResult<Any>> {
    override fun subscribe(subscriber: ObservableEmitter<ApiResult<Any>>) {
        try {
            val response = ApiManager.getApiService().unlockGoods(AppConfig.currentAccessToken!!, detailId).execute()

            //检测异常，525 不视为错误
            val apiException = ApiException.analyzeResponse(response, ApiCode.SORTING_UNLOCK)
            // Other error codes are thrown into the catch; a null result from analyzeResponse lets
            // the body through.
            if (apiException != null && apiException.apiErrorCode != 525) {
                throw apiException
            }
            val result = response.body()
            println("goodsLock  unlockGoods------------------------body释放锁:$result")
            // A null body makes the !! throw, which also ends in the catch.
            subscriber.onNext(result!!)
        } catch (e: Exception) {
            subscriber.tryOnError(e)
        } finally {
            // After tryOnError has ended the emitter, this onComplete has no effect.
            subscriber.onComplete()
        }
    }
}
