/*
 * Works like the customer button, but for goods groups. Each click closes the grid adapter popup,
 * disposes the previous load and runs GroupListSubscriber on an IO thread. Results go to
 * GroupListConsumer on the main thread, bound to the activity's lifecycle.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class GroupClickListener(
        internal val activity: SortingCommodityMainActivity
) : View.OnClickListener {
    private var groupThread: Disposable? = null

    override fun onClick(it: View) {
        activity.sortingCommodityGridAdapter?.dismissWindow()
        groupThread?.dispose()
        groupThread = Observable.create(GroupListSubscriber(this))
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GroupListConsumer(this), GroupErrorConsumer(this), GroupCompleteAction, GroupDisposableConsumer)
    }
}
