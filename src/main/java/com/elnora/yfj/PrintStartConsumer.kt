/*
 * Shows a toast on the activity when the print stream is subscribed; the Disposable it receives is
 * ignored.
 */
package com.elnora.yfj

import com.elnora.yfj.util.ToastUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PrintStartConsumer(clickListener: PrintLabelClickListener):Consumer<Disposable>{
    private val clickListener=clickListener

    override fun accept(d: Disposable) {
        //正在打印
        ToastUtil.showToast(clickListener.activity, "正在打印")
    }
}
