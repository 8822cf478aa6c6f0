/*
 * Click handler that logs a line and calls startReceiveData() on the shared BTManager.
 */
package com.elnora.yfj

import android.view.View
import com.elnora.yfj.btssplib.BTManager

class ReceiveDataClickListener(private val btManager: BTManager) : View.OnClickListener {
    override fun onClick(it: View) {
        println("stopBluetoothService")
        btManager.startReceiveData()
    }
}
