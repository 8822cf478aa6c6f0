/*
 * Converts between pixels and density-independent units using the display density, and reads the
 * default display's width and height in pixels.
 */
package com.elnora.yfj.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object ScreenTools {
    /**
     * Divides without rounding: 300 px at density 2.0 gives 150.0. Also prints the scale to
     * standard output.
     */
    fun pixelsToDip(context: Context, pixels: Int): Float {
        val scale = context.resources.displayMetrics.density

        println("scale:$scale")
        return pixels / scale
    }

    /**
     * Adding 0.5 before truncating rounds positive values to nearest: 10 dip at density 1.75 gives
     * 17.5 + 0.5 = 18.0, so 18.
     */
    fun dipToPixels(context: Context, dip: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dip * scale + 0.5f).toInt()
    }

    /**
     * Fills a fresh `DisplayMetrics` from the activity's default display and returns its width in
     * pixels.
     */
    fun getWidth(context: Activity): Int {
        val windowManager = context.windowManager

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun getHeight(context: Activity): Int {
        val windowManager = context.windowManager

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }
}
