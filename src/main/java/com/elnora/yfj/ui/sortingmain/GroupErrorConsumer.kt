/*
 * Reports a failed group list load through UIUtils.handleError on the activity, then prints the
 * stack trace.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.util.UIUtils

import io.reactivex.functions.Consumer

internal class GroupErrorConsumer(
        private val listener: GroupClickListener
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        UIUtils.handleError(listener.activity, t)
        t!!.printStackTrace()
    }
}
