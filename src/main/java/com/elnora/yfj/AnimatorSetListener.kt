package com.elnora.yfj

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Logs the start and end of the scale animation.
 */
class AnimatorSetListener : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        println("AnimatorSetListener.onAnimationStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        println("AnimatorSetListener.onAnimationEnd")
    }
}
