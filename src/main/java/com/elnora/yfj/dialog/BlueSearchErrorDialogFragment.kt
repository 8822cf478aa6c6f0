/*
 * DialogFragment whose dialog is a plain AlertDialog listing what to check after a failed
 * Bluetooth search; its single button only dismisses it.
 */
package com.elnora.yfj.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

/**
 * Says why a Bluetooth search may not find a device.
 */
class BlueSearchErrorDialogFragment : DialogFragment() {

    /**
     * The dialog is built from the host activity each time the fragment creates it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(activity)
                    .setTitle("未搜索到设备？")
                    .setMessage("1. 请确认设备已开机，并在手机附近；\n2. 请确认手机蓝牙已开启；\n3. 请确认应用已获得位置权限；\n4. 设备若已与其他手机连接，请先断开。")
                    .setPositiveButton("知道了", null)
                    .create()

    fun showBlueSearchErrorDialogFragment(fragmentManager: FragmentManager) {
        // Commits the fragment under a fixed tag, so the fragment manager can look it up by that
        // name.
        show(fragmentManager, "BlueSearchErrorDialogFragment")
    }
}
