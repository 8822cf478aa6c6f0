/*
 * Completion callback for the customer list stream; it does nothing.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object CustomerCompleteAction : Action {
    override fun run() {
    }
}
