/*
 * Handles a failed printer connection check for save-and-print. It prints the stack trace, asks
 * the adapter to show the connect-printer dialog for the tapped view, and stores false under
 * PRINT_BLUETHOOTH_CONNECTED in SPUtils.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View

import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils

import io.reactivex.functions.Consumer

/**
 * 保存并打印，连接检测异常观察者
 */
class SaveAndPrintErrorConsumer(private val listener: SortingCommodityGridAdapter.SaveAndPrintClickListener,
                                private val view: View) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        listener.adapter.showDialogConnectPrintDeviceAndSetCurrentPrintView(view)
        SPUtils.put(listener.adapter.mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
    }
}
