/*
 * Shows a two-step confirmation dialog whose title, message, button texts and action type are all
 * carried in the fragment arguments. Callers either pass everything to showConfirm or chain the
 * setters before showing. onCreateView then picks a layout from the action type, and onViewCreated
 * fills the views from the same arguments. Button presses go to the host context when it
 * implements ConfirmListener, with the action type passed back so one host can tell several
 * dialogs apart.
 */
package com.elnora.yfj.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.elnora.yfj.R
import com.tencent.bugly.crashreport.BuglyLog

/**
 *
 * 二次确认对话框
 */
open class ConfirmDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG = "ConfirmDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after the super call, so it replaces the style chosen by
        // BaseDialogFragment.onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogStyle2)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // actionType is cast without a null check, so it must be set before the view is created;
        // any value other than the two compared here gets the default layout.
        val actionType = arguments["actionType"] as String
        if(actionType=="SortingPrint") {
            return inflater?.inflate(R.layout.dialog_confirm2, container, false)
        }else if(actionType=="sortingWarningSetting"){
           return inflater?.inflate(R.layout.dialog_confirm_warning, container, false)
        }else{
            return inflater?.inflate(R.layout.dialog_confirm, container, false)
        }
    }

    /**
     * Filled in by onAttach when the host implements the interface; while it is null, button
     * clicks do nothing.
     */
    var confirmListener: ConfirmListener? = null

    interface ConfirmListener {
        fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg actionType: String)
        fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String)
    }
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement ConfirmListener to get button events; otherwise the failure is
        // only logged.
        if (context is ConfirmListener) {
            confirmListener = context
        }else{
            BuglyLog.e(TAG, "未实现ConfirmListener，无法监听二次确认对话框事件")
        }
    }

    fun showConfirm(
        supportFragmentManager: FragmentManager?,
        title: CharSequence,
        msg: CharSequence,
        okText: String,
        cancelText: String,
        actionType: String
    ) {
        // This replaces the whole argument bundle, so values set earlier through the setters are
        // dropped.
        arguments = Bundle().apply {
            putCharSequence("title", title)
            putCharSequence("msg", msg)
            putString("okText", okText)
            putString("cancelText", cancelText)
            putString("actionType", actionType)
        }
        val beginTransaction = supportFragmentManager?.beginTransaction()
        beginTransaction?.addToBackStack(null)
        show(beginTransaction, TAG)

    }

    /**
     * Each setter keeps the existing arguments, adds one key and returns this, so calls can be
     * chained before the dialog is shown.
     */
    fun setMsg(msg: String): ConfirmDialogFragment {
        arguments = (arguments ?: Bundle()).apply { putString("msg", msg) }
        return this
    }
    fun setTitle(title: String): ConfirmDialogFragment {
        arguments = (arguments ?: Bundle()).apply { putString("title", title) }
        return this
    }

    fun setOkText(okText: String): ConfirmDialogFragment {
        arguments = (arguments ?: Bundle()).apply { putString("okText", okText) }
        return this
    }

    fun setCancelText(cancelText: String): ConfirmDialogFragment {
        arguments = (arguments ?: Bundle()).apply { putString("cancelText", cancelText) }
        return this
    }

    fun setActionType(actionType: String): ConfirmDialogFragment {
        arguments = (arguments ?: Bundle()).apply { putString("actionType", actionType) }
        return this
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments["title"]

        // The title view is hidden when the title is missing or only whitespace, for example "  ".
        this.view.findViewById<TextView>(R.id.msgTextViewTitle).visibility =
            if (title != null && !(title as CharSequence).isBlank()) View.VISIBLE else View.GONE

        if (title!= null) {
            this.view.findViewById<TextView>(R.id.msgTextViewTitle).text =
                title as CharSequence
        }

        val msg = arguments["msg"]
        if (msg != null) {
            this.view.findViewById<TextView>(R.id.msgTextView).text =
                msg as CharSequence
        }
        val okText = arguments["okText"]
        if (okText != null) {
            this.view.findViewById<Button>(R.id.okButton).text =
                okText as String
        }
        val cancelText = arguments["cancelText"]
        // Without a non-blank cancel text, the cancel button is hidden and the OK button gets the
        // button_layout background, so the dialog shows a single OK button.
        if (cancelText != null && !(cancelText as String).isBlank()) {
            this.view.findViewById<Button>(R.id.cancelButton).visibility = View.VISIBLE
        } else {
            this.view.findViewById<Button>(R.id.cancelButton).visibility = View.GONE
            this.view.findViewById<Button>(R.id.okButton).apply {
                setBackgroundResource(R.drawable.button_layout)
            }

        }
        if (cancelText != null) {
            this.view.findViewById<Button>(R.id.cancelButton).text =
                cancelText as String
        }

        this.view.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            // The action type is read from the arguments at click time rather than when the view
            // was built.
            confirmListener?.onConfirmCancel(this,  arguments["actionType"] as String)
        }

        this.view.findViewById<Button>(R.id.okButton).setOnClickListener {
            confirmListener?.onConfirmOK(this, arguments["actionType"] as String)
        }
        // Back presses and touches outside do not dismiss the dialog, and neither click handler
        // here dismisses it, so closing is left to the listener.
        setCancelable(false)
    }

}
