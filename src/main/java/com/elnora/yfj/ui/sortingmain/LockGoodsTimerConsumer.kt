/*
 * Timer callback for a failed lock: if the adapter's isJumpToNext is still set, the flag is
 * cleared first so the jump runs once, then onJumpNextItem is called with the item.
 */
package com.elnora.yfj.ui.sortingmain

import android.util.Log


import io.reactivex.functions.Consumer

class LockGoodsTimerConsumer(private val resultConsumer: LockGoodsResultConsumer) : Consumer<Long> {
    override fun accept(t: Long?) {
        Log.e("smoothScrollToPosition", "show: timer")
        if (resultConsumer.adapter.isJumpToNext) {
            resultConsumer.adapter.isJumpToNext = false
            resultConsumer.adapter.onJumpNextItem(resultConsumer.item)
        }
    }
}
