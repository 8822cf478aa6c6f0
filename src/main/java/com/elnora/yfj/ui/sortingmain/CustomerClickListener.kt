package com.elnora.yfj.ui.sortingmain

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

internal class CustomerClickListener(
        internal val activity: SortingCommodityMainActivity,
        internal val customerThread: Ref.ObjectRef<Disposable?>
) : View.OnClickListener {
    /**
     * Any running customer load is disposed before a new one starts, so only the latest tap opens
     * a popup.
     */
    override fun onClick(it: View) {
        activity?.sortingCommodityGridAdapter?.dismissWindow()
        customerThread.element?.dispose()
        // Loading runs on the io scheduler and results return to the main thread, stopping once
        // the activity lifecycle ends.
        customerThread.element = Observable.create(CustomerListSource(this))
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CustomerListConsumer(this), CustomerErrorConsumer(this), CustomerCompleteAction, CustomerDisposableConsumer)
    }
}
