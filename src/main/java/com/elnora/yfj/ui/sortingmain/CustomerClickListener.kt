/*
 * Starts a background load of the customer-side group list on each click and shows the result as a
 * popup. The earlier load is cancelled first, and bindToLifecycle ends the stream with the
 * activity.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class CustomerClickListener(
        internal val activity: SortingCommodityMainActivity
) : View.OnClickListener {
    private var customerThread: Disposable? = null

    override fun onClick(it: View) {
        activity.sortingCommodityGridAdapter?.dismissWindow()
        // Only the newest click's load can reach CustomerListConsumer.
        customerThread?.dispose()
        customerThread = Observable.create(CustomerListSource(this))
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CustomerListConsumer(this), CustomerErrorConsumer(this), CustomerCompleteAction, CustomerDisposableConsumer)
    }
}
