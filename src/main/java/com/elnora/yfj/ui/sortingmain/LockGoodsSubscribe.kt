/*
 * Sends the lock request for one item synchronously inside an Observable, emitting the response
 * body once and then completing. An error from ApiException.analyzeResponse is rethrown unless its
 * code is 525, in which case the body is still emitted, and every thrown exception goes to
 * tryOnError.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortingCommodityCustomerList

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 *  生成可观察对象
 */
class LockGoodsSubscribe(private val item: SortingCommodityCustomerList) : ObservableOnSubscribe<ApiResult<Any>> {
    //参数 ObservableEmitter 事件发射器
    override fun subscribe(subscriber: ObservableEmitter<ApiResult<Any>>) {
        // Makes a blocking lock request.
        try {
            val execute = ApiManager.getApiService()
                    .lockGoods(AppConfig.currentAccessToken!!
                            , item.id)
                    .execute()
            val apiException = ApiException.analyzeResponse(execute, ApiCode.SORTING_LOCK)
            apiException?.apiErrorCode.apply {
                if (apiException != null && (this == null || this != 525)) {
                    throw apiException
                }
            }
            execute.body().apply {
                println("goodsLock  lockGoods----------------body加锁:$this")
                // A null body makes !! throw, and the catch passes that to tryOnError.
                subscriber.onNext(this!!)
            }
        } catch (e: Exception) {
            // tryOnError does nothing if the subscriber already disposed, instead of sending the
            // error to the global RxJava handler.
            subscriber.tryOnError(e)
        } finally {
            // After tryOnError the emitter is disposed, so this onComplete only takes effect on
            // the success path.
            subscriber.onComplete()
        }
    }

}
