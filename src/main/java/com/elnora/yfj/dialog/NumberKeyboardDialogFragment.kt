/*
 * Shows a numeric keypad as a frameless dialog pinned to the bottom of the screen, and applies key
 * presses to a TextView that the host activity supplies. onAttach takes the activity as both
 * NumberKeyboardListener and EditorListener, and onViewCreated wires each key. A key press first
 * edits the host's current editorKeyboard through the companion helpers, then reports the key to
 * the listener. Closing by any route runs onDismiss, which notifies the host and clears
 * editorKeyboard, so the host must set a target again before the next showing.
 */
package com.elnora.yfj.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.tencent.bugly.crashreport.BuglyLog

class NumberKeyboardDialogFragment : DialogFragment() {
    companion object {
        val TAG = "NumberKeyboardDialogFragment"

        /**
         * Replaces a lone "0" instead of appending, so "0" + "5" gives "5", "0" + "0" is ignored,
         * and "12" + "3" gives "123". Spannable content is replaced outright by the digit.
         */
        fun inputNumber(textView: TextView, number: String) {
            val newString = if (textView.text !is Spannable) {
                val textString = textView.text.toString()
                // A lone "0" is replaced rather than extended
                if (textString == "0") {
                    if (number == "0") {
                        return
                    } else {
                        number
                    }
                } else {
                    (textString + number)
                }
            } else {
                number
            }
            textView.setText(newString, TextView.BufferType.NORMAL)
        }

        /**
         * Blank or whitespace-only text becomes "0" plus the point, so "" gives "0.". Text that
         * already holds the point is left alone, and Spannable content is replaced by the point
         * alone.
         */
        fun inputPoint(textView: TextView, point: String) {
            val newString = if (textView.text !is Spannable) {
                val textString = textView.text.toString()
                if (textString.isBlank()) {
                    "0$point"
                } else {
                    // Only one decimal point is allowed
                    if (textString.indexOf(point) != -1) {
                        return
                    }
                    (textString + point)
                }
            } else {
                point
            }
            textView.setText(newString, TextView.BufferType.NORMAL)
        }

        /**
         * Drops the last character, so "12." becomes "12". Empty text stays empty, and Spannable
         * content is cleared.
         */
        fun deleteText(textView: TextView) {
            val newString = if (textView.text !is Spannable) {
                val textString = textView.text.toString()
                if (textString.isNotEmpty()) {
                    textString.substring(0, textString.length - 1)
                } else {
                    ""
                }
            } else {
                ""
            }
            textView.setText(newString, TextView.BufferType.NORMAL)
        }

        fun clearText(textView: TextView) {
            val newString = ""
            textView.setText(newString, TextView.BufferType.NORMAL)
        }
    }

    /**
     * Callbacks run after the matching text edit, so a listener sees the TextView already updated.
     */
    interface NumberKeyboardListener {
        fun onKeyboardPoint(text: String)

        fun onKeyboardNumber(text: String)

        fun onClickKeyboardClear()

        fun onClickKeyboardDelete()

        fun onKeyboardClose()
    }

    /**
     * The host exposes the TextView the keys should edit. A null value means key presses only
     * reach NumberKeyboardListener.
     */
    interface EditorListener {
        var editorKeyboard: TextView?
    }


    private var numberKeyboardListener: NumberKeyboardListener? = null
    private var editorListener: EditorListener? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_number_keyboard, container, false)
    }

    /**
     * A host that does not implement an interface leaves that field null. An error is logged and
     * the matching half of each key action is skipped.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is NumberKeyboardListener) {
            numberKeyboardListener = context
        } else {
            BuglyLog.e(TAG, "Activity未实现NumberKeyboardListener，无法监听键盘事件")
        }

        if (context is EditorListener) {
            editorListener = context
        } else {
            BuglyLog.e(TAG, "Activity未实现EditorListener，无法获取键盘输入")
        }
    }

    /**
     * Runs for the close and OK buttons and for a touch outside the dialog. The target is cleared
     * after onKeyboardClose, so the host can still read it inside that callback.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        numberKeyboardListener?.onKeyboardClose()
        editorListener?.editorKeyboard = null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view.findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }

        this.view.findViewById<Button>(R.id.okButton).setOnClickListener {
            dismiss()
        }

        // The digit is taken from the button's own label, trimmed, so each digit key's label must
        // be exactly its digit.
        val numberListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                (v as Button).text.toString().trim().also { number ->
                    editorListener?.editorKeyboard?.let {
                        inputNumber(it, number)
                    }
                    numberKeyboardListener?.onKeyboardNumber(number)
                }
            }
        }

        this.view.findViewById<Button>(R.id.zeroButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.oneButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.twoButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.threeButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.fourButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.fiveButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.sixButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.sevenButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.eightButton).setOnClickListener(numberListener)
        this.view.findViewById<Button>(R.id.nineButton).setOnClickListener(numberListener)

        this.view.findViewById<Button>(R.id.pointButton).setOnClickListener {
            (it as Button).text.toString().trim().also { point ->
                editorListener?.editorKeyboard?.let { editText -> inputPoint(editText, point) }
                numberKeyboardListener?.onKeyboardPoint(point)
            }
        }

        // The delete key is a FrameLayout rather than a Button, so it is looked up by that type.
        this.view.findViewById<FrameLayout>(R.id.deleteButton).setOnClickListener {
            editorListener?.editorKeyboard?.let { editText -> deleteText(editText) }
            numberKeyboardListener?.onClickKeyboardDelete()
        }

        this.view.findViewById<Button>(R.id.clearButton).setOnClickListener {
            editorListener?.editorKeyboard?.let { editText -> clearText(editText) }
            numberKeyboardListener?.onClickKeyboardClear()
        }
    }

    /**
     * Sets an empty arguments Bundle, then shows the dialog under TAG.
     */
    fun showKeyboard(supportFragmentManager: FragmentManager) {
        arguments = Bundle()
        show(supportFragmentManager, TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window.apply {
            attributes.gravity = Gravity.BOTTOM
            setBackgroundDrawable(ColorDrawable(0x00000000))
            val dm = activity.resources.displayMetrics
            val displayWidth = dm.widthPixels
            val displayHeight = dm.heightPixels
            // Width is the full screen width and height is 40% of the screen height, so a
            // 1920-pixel-tall screen gives a 768-pixel keypad.
            setLayout(displayWidth, (displayHeight * 0.40).toInt())
        }
        // A touch outside cancels the dialog, which also dismisses it, so onDismiss still notifies
        // the host.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }
}
