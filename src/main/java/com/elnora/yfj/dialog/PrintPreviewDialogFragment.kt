/*
 * Shows the print preview layout as a frameless dialog styled with MyDialogStyle3. Its cancel
 * button simply dismisses the dialog.
 */
package com.elnora.yfj.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnora.yfj.R

class PrintPreviewDialogFragment : DialogFragment() {

    companion object {
        val TAG = "PrintPreviewDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle3)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_print_preview, container, false)
    }

    /**
     * The safe calls skip wiring if the view or btnCancel is missing, so the layout is not
     * required to contain that button.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<View>(R.id.btnCancel)?.setOnClickListener {
            dismiss()
        }
    }
}
