/*
 * Shows a tip dialog with one button that the user cannot dismiss by tapping outside it, holding a
 * main message and a secondary message. showTips stores both strings in a fresh arguments Bundle
 * and shows the fragment. onViewCreated reads them back, so the arguments must exist before the
 * view is created, and the OK button only dismisses the dialog.
 */
package com.elnora.yfj.dialog

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.elnora.yfj.R

class TipsDialogFragment : BaseDialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_tips, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 确认提示框事件
        this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener {
            dismiss()
        }

        // 设置消息
        val msg = arguments!!["msg"]
        if (msg != null) {
            this.view!!.findViewById<TextView>(R.id.msgTextView).text = msg as String
        }
        // When the msgSecond key is missing, the layout's own text stays in place. showTips always
        // stores a value, because its parameter is non-nullable.
        val msgSecond = arguments!!["msgSecond"]
        if (msgSecond != null) {
            this.view!!.findViewById<TextView>(R.id.msgSecondTextView).text = msgSecond as String
        }

        // 设置点击按钮以外，不取消对话框
        setCancelable(false)
    }

    /**
     * 显示提示框
     */
    fun showTips(supportFragmentManager: FragmentManager?, msg: String, msgSecond: String) {
        val bundle = Bundle()
        bundle.putString("msg", msg)
        bundle.putString("msgSecond", msgSecond)
        arguments = bundle

        show(supportFragmentManager, "TipsDialogFragment")
    }
}
