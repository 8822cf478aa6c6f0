/*
 * No-op consumer whose accept discards the Unit passed in.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object SortingCommoditySaveConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {

    }

}
