/*
 * On a click, builds a Flowable from ProbeFlowableSource and subscribes with ProbeNextLogger plus
 * the DebugRx error and completion handlers. The source runs on an io thread, while all three
 * handlers are called on the Android main thread.
 */
package com.elnora.yfj

import android.view.View

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * rx点击事件
 */
object DebugRxClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        println("debugRxJava")
        // BUFFER holds every emitted item, with no limit, until downstream requests it, so items
        // are neither dropped nor signalled as an overflow error.
        Flowable.create(ProbeFlowableSource, BackpressureStrategy.BUFFER)
                //设置工作在io线程，方法内的代码工作在该线程
                .subscribeOn(Schedulers.io())
                //设置观察者所在的线程，subscribe工作在该线程
                .observeOn(AndroidSchedulers.mainThread())
                //订阅并开始执行任务
                .subscribe(ProbeNextLogger, DebugRxErrorConsumer, DebugRxCompleteAction)
    }

}
