/*
 * Source for the polling stream: on subscribe it runs the login call and pushes the Retrofit
 * response to the emitter. Because execute() blocks, the scheduler chosen with subscribeOn decides
 * which thread makes the network request.
 */
package com.elnora.yfj

import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.AccessToken
import com.elnora.yfj.model.ApiResult

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

/**
 * 轮询的逻辑
 */
object DebugPollingSource : ObservableOnSubscribe<Response<ApiResult<AccessToken>>> {

    /**
     * While still subscribed it logs in once on the subscribing thread and emits the answer, then
     * calls onComplete.
     */
    override fun subscribe(observableEmitter: ObservableEmitter<Response<ApiResult<AccessToken>>>) {
        println("=============call===============")
        println(Thread.currentThread())
        while (true) {
            if (!observableEmitter.isDisposed) {
                println("disposed=${observableEmitter.isDisposed}")
                // Checked again right before the blocking call, so no request starts if the
                // subscriber disposed after the first check.
                if (!observableEmitter.isDisposed) {
                    // An exception thrown by execute() leaves subscribe, and Observable.create
                    // routes it to the subscriber's onError instead of onComplete.
                    val result = ApiManager.getApiService().login("demo_user", "PASSWORD_PLACEHOLDER").execute()
                    observableEmitter.onNext(result)
                    break
                }
                break
            }
            Thread.sleep(1000)
        }
        // Reached only after the loop breaks, so a subscriber sees at most one item and then
        // completion.
        observableEmitter.onComplete()
    }

}
