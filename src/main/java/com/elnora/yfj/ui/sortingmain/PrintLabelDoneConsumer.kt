/*
 * No-op consumer; the Unit passed to accept is ignored.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object PrintLabelDoneConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {

    }

}
