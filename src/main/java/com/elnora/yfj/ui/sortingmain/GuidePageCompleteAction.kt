/*
 * An Action whose run does nothing, so invoking it has no effect.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

object GuidePageCompleteAction : Action {
    /**
     * Runs the action.
     */
    override fun run() {
    }
}
