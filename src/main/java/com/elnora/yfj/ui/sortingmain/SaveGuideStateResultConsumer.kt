/*
 * Ignores the Unit result emitted once guide state is saved.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object SaveGuideStateResultConsumer : Consumer<Unit> {
    override fun accept(result: Unit) {

    }
}
