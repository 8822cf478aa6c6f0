/*
 * A completion callback for an RxJava stream that does nothing when the stream finishes.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

object UpdateSortingCommodityCompleteAction : Action {
    override fun run() {

    }
}
