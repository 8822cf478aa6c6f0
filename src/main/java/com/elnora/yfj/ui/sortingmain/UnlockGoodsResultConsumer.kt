/*
 * Prints a log line with detailId for each unlock result, taking the first branch when the code is
 * null or not 200.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.model.ApiResult

import io.reactivex.functions.Consumer

/**
 * 解锁商品
 */
class UnlockGoodsResultConsumer(internal val detailId: String) :Consumer<ApiResult<Any>> {
    override fun accept(result: ApiResult<Any>) {
        if (result.code == null || result.code!!.toInt() != 200) {
            println("goodsLock  unlockGoods-----释放锁失败：$detailId")
        } else {
            println("goodsLock  unlockGoods-----释放锁失败：$detailId")
        }
    }
}
