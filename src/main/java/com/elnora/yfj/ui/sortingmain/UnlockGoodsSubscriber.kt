/*
 * Makes a blocking unlock request for one item id, exposed as an Observable source that emits the
 * response body once, or an error, and then completes. Because execute() blocks, it must be
 * subscribed off the main thread.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Unlock request for one item.
 */
class UnlockGoodsSubscriber(val itemId: String?): ObservableOnSubscribe<ApiResult<Any>> {
    override fun subscribe(subscriber: ObservableEmitter<ApiResult<Any>>) {
        try {
            // A null token or itemId fails here with NullPointerException, which is reported
            // through tryOnError rather than thrown to the caller.
            val response = ApiManager.getApiService()
                    .unlockGoods(AppConfig.currentAccessToken!!,itemId!!)
                    .execute()
            // A null result lets the body through; any exception except one carrying 525 is thrown
            // into the catch below.
            val exception = ApiException.analyzeResponse(response, ApiCode.SORTING_UNLOCK)

            // error code 525 is not treated as a failure
            val code = exception?.apiErrorCode
            if (exception == null || (code != null && code == 525)) {
                val body = response.body()
                println("goodsLock  unlockGoods------------------------body释放锁:$body")
                subscriber.onNext(body!!)
            } else {
                throw exception
            }
        } catch (e: Exception) {
            subscriber.tryOnError(e)
        } finally {
            // Called on every path; once tryOnError has ended the emitter, this completion is
            // ignored.
            subscriber.onComplete()
        }
    }
}
