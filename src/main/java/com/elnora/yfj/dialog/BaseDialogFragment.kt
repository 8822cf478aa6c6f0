package com.elnora.yfj.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.elnora.yfj.R

open class BaseDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // A floating window falls back to wrap-content when its decor is installed, so the decor
        // is installed here, before the sizes below and in subclasses, not later by setContentView.
        window.decorView
        val dm = activity.resources.displayMetrics
        // Each side is 3/7 of the screen, e.g. 1920x1080 gives 822x462.
        window.setLayout(dm.widthPixels * 3 / 7, dm.heightPixels * 3 / 7)
        return dialog
    }
}
