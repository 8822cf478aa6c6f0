/*
 * Wraps a blocking save of several stock-out filters under a new state as an Observable source.
 * Each subscription makes one call, emits the response body once or an error, and then completes.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.StockoutFilter

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Runs the save call synchronously on the subscribing thread, so it must be subscribed off the
 * main thread.
 */
class SaveStockOutSubscriber(val newStockOutState:String,val data: ArrayList<StockoutFilter>?): ObservableOnSubscribe<ApiResult<Any>> {
    override fun subscribe(subscriber: ObservableEmitter<ApiResult<Any>>) {
        try {
            val response = ApiManager.getApiService()
                    .saveMultiStockOut(AppConfig.currentAccessToken!!,newStockOutState,data!!)
                    .execute()
            // A null result means no error was found; otherwise its apiErrorCode decides below
            // whether the body is still emitted.
            val exception = ApiException.analyzeResponse(response, ApiCode.SORTING_LOCK)

            // error code 525 is not treated as a failure
            val code = exception?.apiErrorCode
            if (exception == null || (code != null && code == 525)) {
                val body = response.body()
                println("goodsLock  lockGoods----------------body加锁:$body")
                // A null body throws here and is passed on through tryOnError like any other
                // failure.
                subscriber.onNext(body!!)
            } else {
                throw exception
            }
        } catch (e: Exception) {
            // tryOnError delivers the error only while the downstream is still subscribed, so a
            // disposed subscriber does not get an undeliverable-error crash.
            subscriber.tryOnError(e)
        } finally {
            // Runs on every path; after tryOnError has ended the emitter, this completion is
            // ignored, so each subscriber sees one terminal event.
            subscriber.onComplete()
        }
    }
}
