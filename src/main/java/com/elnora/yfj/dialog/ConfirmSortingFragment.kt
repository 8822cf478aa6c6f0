/*
 * Shows a frameless confirmation dialog with an optional title, a message and up to three buttons,
 * and reports the button pressed, with an action-type string, to a ConfirmListener. The texts
 * travel in the fragment's arguments Bundle: showConfirm or the chained setters fill it, and
 * onViewCreated reads it back to fill in or hide the views. The listener is taken from the hosting
 * context in onAttach. No click handler here calls dismiss, and setCancelable(false) blocks
 * cancelling, so closing is left to the listener, which receives the fragment.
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

open class ConfirmSortingFragment : BaseDialogFragment() {

    companion object {
        val TAG = "ConfirmDialogFragment"
    }

    /**
     * Filled in onAttach only when the context implements ConfirmListener; otherwise it keeps any
     * value assigned directly, and clicks do nothing while it is null.
     */
    var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog and its view are created.
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle2)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_confirm_sorting, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        //检查context是否实现了ConfirmListener接口
        if (context is ConfirmListener) {
            confirmListener = context
        } else {
            BuglyLog.e(TAG, "未实现ConfirmListener，无法监听二次确认对话框事件")
        }
    }

    /**
     * Replaces the whole arguments Bundle, so values from earlier setter calls are dropped;
     * otherText can only be set here, since it has no setter.
     */
    fun showConfirm(
        supportFragmentManager: FragmentManager?,
        title: CharSequence,
        msg: CharSequence,
        okText: String,
        cancelText: String,
        otherText: String,
        actionType: String
    ) {
        arguments = Bundle().apply {
            putCharSequence("title", title)
            putCharSequence("msg", msg)
            putString("okText", okText)
            putString("cancelText", cancelText)
            putString("otherText", otherText)
            putString("actionType", actionType)
        }
        var transaction = supportFragmentManager?.beginTransaction()?.apply { addToBackStack(null) }
        // The tag equals TAG, so findFragmentByTag(TAG) finds the shown dialog.
        show(transaction, "ConfirmDialogFragment")
    }

    /**
     * Each setter reuses the current arguments or creates them, then returns this for chaining,
     * e.g. ConfirmSortingFragment().setTitle("A").setMsg("B"); the String values satisfy the
     * CharSequence casts in onViewCreated.
     */
    fun setMsg(msg: String): ConfirmSortingFragment {
        var arguments = arguments ?: Bundle()
        arguments.putString("msg", msg)
        this.arguments = arguments
        return this
    }

    fun setTitle(title: String): ConfirmSortingFragment {
        var arguments = arguments ?: Bundle()
        arguments.putString("title", title)
        this.arguments = arguments
        return this
    }

    fun setOkText(okText: String): ConfirmSortingFragment {
        var arguments = arguments ?: Bundle()
        arguments.putString("okText", okText)
        this.arguments = arguments
        return this
    }

    fun setCancelText(cancelText: String): ConfirmSortingFragment {
        var arguments = arguments ?: Bundle()
        arguments.putString("cancelText", cancelText)
        this.arguments = arguments
        return this
    }

    fun setActionType(actionType: String): ConfirmSortingFragment {
        var arguments = arguments ?: Bundle()
        arguments.putString("actionType", actionType)
        this.arguments = arguments
        return this
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes arguments were set by showConfirm or a setter. A missing or blank title, e.g. "
        // ", hides the title view.
        val title = arguments.get("title")
        getView().findViewById<TextView>(R.id.msgTextViewTitle).visibility =
            if (title == null || (title as CharSequence).isBlank()) View.GONE else View.VISIBLE
        title?.run {
            getView().findViewById<TextView>(R.id.msgTextViewTitle).text = title as CharSequence
        }
        arguments.get("msg")?.run {
            getView().findViewById<TextView>(R.id.msgTextView).text = this as CharSequence
        }
        arguments.get("okText")?.run {
            getView().findViewById<Button>(R.id.okButton).text = this as String
        }
        arguments.get("otherText")?.run {
            getView().findViewById<Button>(R.id.otherButton).text = this as String
        }
        val cancelText = arguments.get("cancelText")
        // With no cancel text, only the OK button is shown and it gets the button_layout
        // background.
        if (cancelText == null || (cancelText as String).isBlank()) {
            getView().findViewById<Button>(R.id.cancelButton).visibility = View.GONE
            //没有cancel的时候使用
            getView().findViewById<Button>(R.id.okButton)
                .setBackgroundResource(R.drawable.button_layout)
        } else {
            getView().findViewById<Button>(R.id.cancelButton).visibility = View.VISIBLE
        }
        // A blank cancel text is still written to the hidden button.
        cancelText?.run {
            getView().findViewById<Button>(R.id.cancelButton).text = this as String
        }
        // All three buttons pass the same actionType from the arguments, so one host can tell
        // which request an answer belongs to.
        getView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            confirmListener?.run {
                this.onConfirmCancel(
                    this@ConfirmSortingFragment,
                    arguments.get("actionType") as String
                )
            }
        }
        getView().findViewById<Button>(R.id.okButton).setOnClickListener {
            confirmListener?.run {
                this.onConfirmOK(
                    this@ConfirmSortingFragment,
                    arguments.get("actionType") as String
                )
            }
        }
        // The visibility of otherButton is never changed here, so it stays as the layout declares
        // it.
        getView().findViewById<Button>(R.id.otherButton).setOnClickListener {
            confirmListener?.run {
                this.onConfirmOther(
                    this@ConfirmSortingFragment,
                    arguments.get("actionType") as String
                )
            }
        }
        setCancelable(false)
    }

    /**
     * One callback for each button, each given this fragment and the actionType.
     */
    interface ConfirmListener {
        fun onConfirmOK(confirmDialogFragment: DialogFragment, actionType: String)
        fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String)
        fun onConfirmOther(confirmDialogFragment: DialogFragment, actionType: String)
    }
}
