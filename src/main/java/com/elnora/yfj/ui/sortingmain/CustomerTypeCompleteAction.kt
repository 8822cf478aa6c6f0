/*
 * Ignores completion of the customer-type query subscribed in SortingLevelClickListener.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

internal object CustomerTypeCompleteAction : Action {
    override fun run() {

    }
}
