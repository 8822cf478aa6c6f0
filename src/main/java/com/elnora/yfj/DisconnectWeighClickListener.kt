/*
 * Click handler that logs a line and calls stop() on the shared BTManager.
 */
package com.elnora.yfj

import android.view.View
import com.elnora.yfj.btssplib.BTManager

class DisconnectWeighClickListener(private val btManager: BTManager) : View.OnClickListener {
    override fun onClick(it: View) {
        println("disconnectWeighButton")
        btManager.stop()
    }
}
