package com.elnora.yfj.ui.sortingmain

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

internal class GroupClickListener(
        internal val activity: SortingCommodityMainActivity,
        internal val groupThread: Ref.ObjectRef<Disposable?>
) : View.OnClickListener {
    override fun onClick(it: View) {
        activity?.sortingCommodityGridAdapter?.dismissWindow()
        // Dispose any earlier load first, so a second tap never leaves two popups racing to open.
        groupThread.element?.dispose()
        // The loaded list arrives on the main thread; binding to the lifecycle stops delivery once
        // the activity ends.
        groupThread.element = Observable.create(GroupListSubscriber(this))
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GroupListConsumer(this), GroupErrorConsumer(this), GroupCompleteAction, GroupDisposableConsumer)
    }
}
