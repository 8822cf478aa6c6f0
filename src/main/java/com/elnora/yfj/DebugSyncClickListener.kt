/*
 * On a click, runs DebugSyncCallable once on an io thread and delivers its response, completion or
 * error, and the subscription event to the DebugSync handlers on the main thread.
 */
package com.elnora.yfj

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 异步处理
 */
object DebugSyncClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        Observable.fromCallable(DebugSyncCallable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DebugSyncNextConsumer, DebugSyncErrorConsumer, DebugSyncCompleteAction, DebugSyncSubscribeConsumer)

    }

}
