/*
 * Applies the lock response to the grid adapter's goodsLock state and to the row's UI. A missing
 * or non-200 code sets lockState 2, calls lockActivated, shows the server message and schedules a
 * jump to the next item. Any other result sets lockState 1 and calls unlockActivated.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class LockGoodsResultConsumer(val adapter: SortingCommodityGridAdapter, val item: SortingCommodityCustomerList, private val viewHolder: SortingCommodityGridAdapter.ViewHolder) : Consumer<ApiResult<Any>> {
    override fun accept(result: ApiResult<Any>) {
        adapter.goodsLock.detailId = item.id
        if (null == result.code || result.code!! != 200) {
            println("goodsLock  lockGoods------------加锁失败：${item.id}")
            adapter.goodsLock.lockState = 2
            adapter.isJumpToNext = true
            adapter.lockActivated(viewHolder)
            // Disposing the previous timer first means only the latest failure's 4-second timer
            // fires LockGoodsTimerConsumer, which then jumps only if isJumpToNext is still true.
            adapter.isTimeout?.dispose()
            adapter.isTimeout =  Observable.timer(4,TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LockGoodsTimerConsumer(this))
            ToastUtil.showToast(adapter.activity ,result.message)
        } else {
            adapter.goodsLock.lockState = 1
            adapter.unlockActivated( viewHolder)
        }

    }
}
