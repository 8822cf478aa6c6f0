package com.elnora.yfj

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Logs the end of the short padding animation.
 */
class ShortAnimatorListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        println("ShortAnimatorListener.onAnimationEnd")
    }
}
