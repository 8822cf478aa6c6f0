package com.elnora.yfj

import android.animation.AnimatorSet
import android.view.View

/**
 * Ends the animation that the start button left in this button's tag.
 */
object EndAnimationListener : View.OnClickListener {
    override fun onClick(view: View) {
        (view.tag as AnimatorSet?)?.end()
    }
}
