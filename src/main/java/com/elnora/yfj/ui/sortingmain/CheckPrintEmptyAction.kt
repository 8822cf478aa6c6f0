/*
 * No-op Action; run does nothing when the stream invokes it.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object CheckPrintEmptyAction:Action{
    override fun run() {

    }

}
