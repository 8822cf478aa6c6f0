/*
 * Does nothing when the stream that saves guide state completes.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object SaveGuideStateCompleteAction : Action {
    override fun run() {

    }
}
