/*
 * Handles the connection check result for save-and-print and records it under
 * PRINT_BLUETHOOTH_CONNECTED in SPUtils.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View

import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils

import io.reactivex.functions.Consumer

/**
 * 保存并打印，连接检测成功观察者
 */
class SaveAndPrintSuccessConsumer(private val listener: SortingCommodityGridAdapter.SaveAndPrintClickListener,
                                  private val view: View) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // True continues with checkCountAndSavePrint for the tapped view. False means a socket
        // exists but is not connected, and it shows the same connect-printer dialog as the error
        // path.
        if (t) {
            listener.adapter.checkCountAndSavePrint(view, true)
            SPUtils.put(listener.adapter.mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, true)
        } else {
            listener.adapter.showDialogConnectPrintDeviceAndSetCurrentPrintView(view)
            SPUtils.put(listener.adapter.mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
        }
    }
}
