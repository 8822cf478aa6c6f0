/*
 * Does nothing when the popup closes, so dismissal has no side effects.
 */
package com.elnora.yfj.ui.sortingmain

import android.widget.PopupWindow

//PopupWindow的消失监听回调处理
object StockoutWindowDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
