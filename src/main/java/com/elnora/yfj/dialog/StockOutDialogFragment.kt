/*
 * Shows a frameless stock-out confirmation dialog that the user cannot dismiss by tapping outside
 * it, and builds it entirely from its arguments Bundle. Callers either call showConfirm, which
 * replaces the arguments and shows the dialog, or chain the set* methods first. onViewCreated then
 * reads every key back from the arguments, so they must be in place before the view is created. If
 * the host context implements ConfirmDialogFragment.ConfirmListener, onAttach makes it the
 * listener, and both buttons report back through it with the stored actionType. The checkbox state
 * is saved through SPUtils under one key per stock-out direction and passed to the listener when
 * OK is pressed.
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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog

class StockOutDialogFragment : BaseDialogFragment() {

    /**
     * Set in onAttach from the host context. It stays null when the host does not implement the
     * listener, and then button clicks call nothing.
     */
    var confirmListener: ConfirmDialogFragment.ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置无边框样式
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle2)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_stock_out, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ConfirmDialogFragment.ConfirmListener) {
            confirmListener = context
        } else {
            BuglyLog.e(TAG, "未实现ConfirmListener，无法监听二次确认对话框事件")
        }
    }

    /**
     * Builds a fresh Bundle, so any values stored earlier by the set* methods are discarded.
     * stockOutState "1" means the item is already stocked out, and number drives both the count
     * text and whether the multi-mark row is visible.
     */
    fun showConfirm(
        supportFragmentManager: FragmentManager?,
        title: CharSequence,
        msg: CharSequence,
        okText: String,
        cancelText: String,
        actionType: String,
        stockOutState: String,
        number: Int
    ) {
        val bundle = Bundle()
        bundle.putCharSequence("title", title)
        bundle.putCharSequence("msg", msg)
        bundle.putString("okText", okText)
        bundle.putString("cancelText", cancelText)
        bundle.putString("actionType", actionType)
        bundle.putString("stockOutState", stockOutState)
        bundle.putInt("number", number)
        arguments = bundle

        val beginTransaction = supportFragmentManager?.beginTransaction()
        beginTransaction?.addToBackStack(null)
        show(beginTransaction, "ConfirmDialogFragment")
    }

    /**
     * Like the other set* methods, this keeps the existing arguments, overwrites one key and
     * returns this for chaining. Its value only takes effect if it is set before onViewCreated
     * reads the arguments.
     */
    fun setMsg(msg: String): StockOutDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("msg", msg)
        arguments = bundle

        return this
    }

    fun setTitle(title: String): StockOutDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("title", title)
        arguments = bundle

        return this
    }

    fun setOkText(okText: String): StockOutDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("okText", okText)
        arguments = bundle

        return this
    }

    fun setCancelText(cancelText: String): StockOutDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("cancelText", cancelText)
        arguments = bundle

        return this
    }

    fun setActionType(actionType: String): StockOutDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("actionType", actionType)
        arguments = bundle

        return this
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置标题
        val title = arguments!!["title"]
        // A missing or blank title hides the title view; for example, "  " gives GONE. The text is
        // still assigned below whenever the key is present.
        this.view!!.findViewById<TextView>(R.id.msgTextViewTitle).visibility =
            if (title == null || (title as CharSequence).isBlank()) View.GONE else View.VISIBLE
        if (title != null) {
            this.view!!.findViewById<TextView>(R.id.msgTextViewTitle).text = title as CharSequence
        }
        // 设置消息
        val msg = arguments!!["msg"]
        if (msg != null) {
            this.view!!.findViewById<TextView>(R.id.msgTextView).text = msg as CharSequence
        }

        // 设置确定按钮文字
        val okText = arguments!!["okText"]
        if (okText != null) {
            this.view!!.findViewById<Button>(R.id.okButton).text = okText as String
        }
        // 设置取消按钮文字
        val cancelText = arguments!!["cancelText"]

        // With no usable cancel text, the cancel button is hidden and the OK button gets the
        // button_layout background so that it stands alone.
        if (cancelText == null || (cancelText as String).isBlank()) {
            this.view!!.findViewById<Button>(R.id.cancelButton).visibility = View.GONE
            this.view!!.findViewById<Button>(R.id.okButton).setBackgroundResource(R.drawable.button_layout)
        } else {
            this.view!!.findViewById<Button>(R.id.cancelButton).visibility = View.VISIBLE
        }
        if (cancelText != null) {
            this.view!!.findViewById<Button>(R.id.cancelButton).text = cancelText as String
        }
        // 处理取消按钮事件
        this.view!!.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            // The cast expects actionType to be present in the arguments.
            confirmListener?.onConfirmCancel(this, arguments!!["actionType"] as String)
        }
        // 确定按钮
        val stockOutState = arguments!!["stockOutState"]
        val markText = resources.getString(R.string.mark_stockout)
        val unMarkText = resources.getString(R.string.revert_stockout)
        val alreadyStockOutNumber = arguments!!["number"] as Int
        // Only the exact string "1" counts as stocked out; any other value, or a missing one,
        // takes the not-stocked-out path.
        val isStockedOut = stockOutState == "1"
        // Each direction reads its own preference key with a default of false, so the checkbox
        // starts at the last choice made for that direction.
        if(isStockedOut) {
            val stockOutTipFlag = SPUtils.get(activity!!, Contants.STOCK_OUT_TIP, false) as Boolean
            this.view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = stockOutTipFlag
        } else {
            val stockOutTipFlag = SPUtils.get(activity!!, Contants.UNSTOCK_OUT_TIP, false) as Boolean
            this.view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = stockOutTipFlag
        }
        // With number 3, the label is the mark_stockout format filled with 3 when the state is
        // "1", and the revert_stockout format filled with 3 otherwise.
        this.view!!.findViewById<TextView>(R.id.tv_multi_mark).text = if(isStockedOut) String.format(markText, alreadyStockOutNumber) else String.format(unMarkText, alreadyStockOutNumber)
        this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener {
            // The checkbox is read at click time, so any toggle the user makes after the dialog
            // opens is both saved and reported.
            val stockOutTipFlag: Boolean = this.view!!.findViewById<CheckBox>(R.id.checkbox).isChecked
            if(isStockedOut) {
                SPUtils.put(activity!!, Contants.STOCK_OUT_TIP, stockOutTipFlag)
            } else {
                SPUtils.put(activity!!, Contants.UNSTOCK_OUT_TIP, stockOutTipFlag)
            }
            // The vararg arrives in the order actionType, stockOutState, then the checkbox flag as
            // "true" or "false".
            confirmListener?.onConfirmOK(this,
                arguments!!["actionType"] as String,
                arguments!!["stockOutState"] as String,
                stockOutTipFlag.toString())
        }

        // With number 0, the multi-mark row is hidden; with 1 or more, it is shown.
        this.view!!.findViewById<LinearLayout>(R.id.ll_multi_mark).visibility = if(alreadyStockOutNumber >= 1) View.VISIBLE else View.GONE

        // 设置点击按钮以外，不取消对话框
        setCancelable(false)
    }

    /**
     * One callback for each button; onConfirmOK takes its string values as a vararg.
     */
    interface ConfirmListener {
        fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String)

        fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg actionType: String)
    }

    companion object {
        /**
         * Used as the log tag, and it matches the fragment tag passed to show in showConfirm.
         */
        val TAG: String = "ConfirmDialogFragment"
    }
}
