/*
 * Handles a failure of the Bluetooth print stream by printing the stack trace and showing a toast
 * on the click listener's activity.
 */
package com.elnora.yfj

import com.elnora.yfj.util.ToastUtil

import io.reactivex.functions.Consumer

class PrintErrorConsumer(private val clickListener: PrintLabelClickListener):Consumer<Throwable>{
    override fun accept(error: Throwable) {
        error.printStackTrace()
        ToastUtil.showToast(clickListener.activity, "打印发生异常")
    }
}
