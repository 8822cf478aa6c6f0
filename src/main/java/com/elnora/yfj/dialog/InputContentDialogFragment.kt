/*
 * Shows a frameless dialog with an editable field, prefilled with the given content, and hands the
 * trimmed text to an InputContentListener through a Handler. show stores the texts in the
 * arguments and wraps the listener in a template Message addressed to messageHander. An OK click
 * copies that template, puts the text into the copy and sends it, and MessageHander then calls
 * onInputContentOK with the dialog. Cancel dismisses the dialog; OK leaves closing to the listener
 * unless no listener is held.
 */
package com.elnora.yfj.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.util.UIUtils

import java.lang.ref.WeakReference

class InputContentDialogFragment : BaseDialogFragment()  {
     companion object {
         /**
          * The message code MessageHander reacts to; any other code goes to the Handler
          * superclass.
          */
         const val INPUT_CONTENT = 1
         const val TAG = "InputContentDialogFragment"
     }

    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs the
     * fragment.
     */
    private val messageHander = MessageHander(this)

    /**
     * A template Message, never sent itself, whose obj is the listener; it is null unless show was
     * called on this instance.
     */
    private var inputContentListener: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle2)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_input_content, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

    }

    fun show(
        supportFragmentManager: FragmentManager?,
        title: CharSequence,
        content: CharSequence,
        okText: String,
        cancelText: String,
        inputContentListener: InputContentListener
    ) {
        arguments = Bundle().apply {
            putCharSequence("title", title)
            putCharSequence("content", content)
            putString("okText", okText)
            putString("cancelText", cancelText)
        }
        // The listener is wrapped in a Message addressed to messageHander. It can't be parcelled,
        // so it stays out of the arguments.
        this.inputContentListener = messageHander.obtainMessage(INPUT_CONTENT, inputContentListener)
        show(supportFragmentManager, "InputContentDialogFragment")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments.get("title")
        getView().findViewById<TextView>(R.id.msgTextViewTitle).visibility = if (title == null || (title as CharSequence).isBlank()) View.GONE else View.VISIBLE
        title?.run {
            getView().findViewById<TextView>(R.id.msgTextViewTitle).text = title as CharSequence
        }

        UIUtils.attatchClearButton(getView().findViewById(R.id.msgTextView), getView().findViewById(R.id.clearInput))
        getView().findViewById<ImageButton>(R.id.clearInput).setOnClickListener {
            getView().findViewById<EditText>(R.id.msgTextView).setText("")
        }

        //禁用长按
        getView().findViewById<EditText>(R.id.msgTextView).setOnLongClickListener{
            true
        }

        arguments.get("content")?.run {
            getView().findViewById<EditText>(R.id.msgTextView).setText(this as CharSequence)
            // Places the cursor after the prefilled text, e.g. content "abc" puts it at position
            // 3.
            getView().findViewById<EditText>(R.id.msgTextView).setSelection(this.length)
        }

        arguments.get("okText")?.run {
            getView().findViewById<Button>(R.id.okButton).text = this as String
        }
        val cancelText = arguments.get("cancelText")
        // A missing or blank cancel text hides the cancel button.
        getView().findViewById<Button>(R.id.cancelButton).visibility = if (cancelText == null || (cancelText as String).isBlank()) View.GONE else View.VISIBLE
        cancelText?.run {
            getView().findViewById<Button>(R.id.cancelButton).text = this as String
        }
        getView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        getView().findViewById<Button>(R.id.okButton).setOnClickListener {
            // A dialog that the system rebuilt has no listener and only closes.
            var inputContentListener = inputContentListener ?: return@setOnClickListener dismiss()
            //发送消息的时候再创建一个新的message
            var data: Bundle = Bundle().apply { putSerializable("content", getView().findViewById<EditText>(R.id.msgTextView).text.toString().trim() ) }
            inputContentListener.data = data
            // Sending the copy leaves the template unsent and reusable for the next OK click,
            // since a sent Message is recycled after it is handled.
            Message.obtain(inputContentListener).sendToTarget()
        }
        setCancelable(true)
    }

    /**
     * Holds the dialog only weakly, so a queued message does not keep a closed fragment alive;
     * once it is collected, messages go to the superclass.
     */
    class MessageHander(dialog: InputContentDialogFragment): Handler() {
        private val wrMessageDialog = WeakReference<InputContentDialogFragment>(dialog)
        override fun handleMessage(msg: Message?) {
            var messageDialog = wrMessageDialog.get()

            if (messageDialog == null) {
                super.handleMessage(msg)
                return
            }
            msg?.run {
                when (this.what) {
                    INPUT_CONTENT -> {
                        // A message with no listener object is ignored.
                        this.obj?.run {
                            var messageListener = (this)  as InputContentListener
                            var content = msg.data.getString("content")
                            messageListener.onInputContentOK(messageDialog, content)
                        }

                    }
                    else -> super.handleMessage(msg)
                }

            }

        }
    }

    /**
     * Called on the handler's thread with the dialog and the trimmed text.
     */
    interface InputContentListener {
        fun onInputContentOK(dialogFragment: InputContentDialogFragment, content: String)
    }

}
