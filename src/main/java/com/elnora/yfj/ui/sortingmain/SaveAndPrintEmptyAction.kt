/*
 * Action whose run does nothing, for use where a callback is required.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object SaveAndPrintEmptyAction:Action{
    override fun run() {

    }

}
