/*
 * Reports a failed customer list load through UIUtils.handleError on the activity, then prints the
 * stack trace.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.util.UIUtils

import io.reactivex.functions.Consumer

internal class CustomerErrorConsumer(
        private val listener: CustomerClickListener
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        UIUtils.handleError(listener.activity, t)
        t!!.printStackTrace()
    }
}
