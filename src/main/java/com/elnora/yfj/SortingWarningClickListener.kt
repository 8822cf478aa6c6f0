/*
 * Click handler that fetches the sorting-warning setting off the main thread and delivers the
 * result on it. Successful results are printed, and errors are routed to
 * SortingWarningErrorHandler.
 */
package com.elnora.yfj

import android.view.View
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SortingWarningClickListener(val activity: DebugActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        // bindToLifecycle ties the subscription to the activity, so RxLifecycle disposes it when
        // the activity ends the matching lifecycle stage.
        Observable.create(SortingWarningFetcher)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .subscribe(SortingWarningPrinter, SortingWarningErrorHandler(this))
    }
}
