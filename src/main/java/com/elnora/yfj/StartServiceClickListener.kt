/*
 * Click handler whose only effect is printing a log line.
 */
package com.elnora.yfj

import android.view.View

internal object StartServiceClickListener : View.OnClickListener {
    override fun onClick(it: View) {
        println("startBluetoothService")
    }
}
