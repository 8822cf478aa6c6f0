/*
 * Error callback for the sorting-warning fetch: passes the error to UIUtils.handleError with the
 * listener's activity, then prints it.
 */
package com.elnora.yfj

import com.elnora.yfj.util.UIUtils
import io.reactivex.functions.Consumer

internal class SortingWarningErrorHandler(private val listener: SortingWarningClickListener)
    : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        UIUtils.handleError(listener.activity, error)
        println("分拣预警   $error")
    }
}
