/*
 * Completion callback for the group list stream; it does nothing.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object GroupCompleteAction : Action {
    override fun run() {
    }
}
