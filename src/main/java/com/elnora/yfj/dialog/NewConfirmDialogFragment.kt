/*
 * Shows a frameless confirm dialog with an optional title, a message, an OK button and an optional
 * cancel button, and reports which button was pressed to a ConfirmListener. showConfirm puts the
 * texts into the arguments and wraps the listener in a Message aimed at the fragment's own
 * MessageHander. Each button click copies that Message, sets arg1 to OK or CANCEL and posts it.
 * The handler then calls onConfirmOK or onConfirmCancel with the dialog. The dialog does not close
 * itself when a listener is present, so the listener decides when to dismiss it.
 */
package com.elnora.yfj.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.elnora.yfj.R
import java.lang.ref.WeakReference

class NewConfirmDialogFragment: BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME,R.style.MyDialogStyle2)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater?.inflate(R.layout.dialog_confirm,container,false)
    }




    /**
     * Must be called on a fragment that is not yet shown, because it sets both the arguments and
     * the listener message before show.
     */
    fun showConfirm(
        supportFragmentManager: android.support.v4.app.FragmentManager?,
        title: CharSequence,
        msg: CharSequence,
        okText: String,
        cancelText: String,
        confirmListener: ConfirmListener
    ) {

        val bundle=Bundle()
        bundle.putCharSequence("title",title)
        bundle.putCharSequence("msg",msg)
        bundle.putString("okText",okText)
        bundle.putString("cancelText",cancelText)
        // The listener is carried in a Message targeted at messageHander, out of the arguments,
        // as it can't be parcelled.
        this.confirmListener=messageHander.obtainMessage(ON_CONFIRM_LISTENER,confirmListener)
        arguments=bundle
        show(supportFragmentManager, TAG)

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val title=arguments.get("title")
        val msgTextViewTitle:TextView=this.view!!.findViewById(R.id.msgTextViewTitle)
        // The title view is hidden when the title is missing or only whitespace; for example, "  "
        // gives GONE. A non-null title is still written into the view below either way.
        msgTextViewTitle.visibility=if(title!=null&&!(title as CharSequence).isBlank()) View.VISIBLE else View.GONE
        if(title!=null){
            val tv:TextView=this.view!!.findViewById(R.id.msgTextViewTitle)
            tv.text=title as CharSequence
        }

        val msg=arguments.get("msg")
        if(msg!=null){
            val tv:TextView=this.view!!.findViewById(R.id.msgTextView)
            tv.text=msg as CharSequence
        }
        val okText=arguments.get("okText")
        if(okText!=null){
            val tv:Button=this.view!!.findViewById(R.id.okButton)
            tv.text=okText as String
        }

        val cancelText=arguments.get("cancelText")
        // The cancel button is shown only for non-blank text. For example, cancelText "" hides it
        // and gives the lone OK button the button_layout background instead.
        if(cancelText !=null&&!(cancelText as String).isBlank()) {
            val tv: Button = this.view!!.findViewById(R.id.cancelButton)
            tv.visibility=View.VISIBLE
        }else{
            val tv: Button = this.view!!.findViewById(R.id.cancelButton)

            tv.visibility=View.GONE
            val tv2: Button = this.view!!.findViewById(R.id.okButton)

            tv2.setBackgroundResource(R.drawable.button_layout)
        }
        // The text is set even when it is blank, although the button is hidden in that case.
        if(cancelText !=null) {
            val tv: Button = this.view!!.findViewById(R.id.cancelButton)
            tv.text=cancelText as String
        }

        val cancelButton:Button=this.view!!.findViewById(R.id.cancelButton)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Message.obtain copies the stored message, so the original in the field stays
                // reusable for repeated clicks. arg1 carries which button was pressed. A dialog
                // that the system rebuilt has no listener and only closes.
                val confirmListener: Message =this@NewConfirmDialogFragment.confirmListener ?: return dismiss()

               val msg=Message.obtain(confirmListener)
                msg.data= Bundle()
                msg.arg1= CANCEL
                // This posts to messageHander, so the listener runs later on the handler's looper,
                // not inside this onClick.
                msg.sendToTarget()
            }
        })


        val okButton:Button=this.view!!.findViewById(R.id.okButton)
        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // This works the same way as the cancel path but marks arg1 as OK.
                val confirmListener: Message =this@NewConfirmDialogFragment.confirmListener ?: return dismiss()
                val msg=Message.obtain(confirmListener)
                msg.data=Bundle()
                msg.arg1= OK
                msg.sendToTarget()
            }
        })

        // Without cancel by back press or outside touch, the dialog closes only through the
        // listener or the no-listener path in the click handlers.
        isCancelable=false
    }


    /**
     * Built together with the fragment instance, this handler uses the looper of the thread that
     * creates the fragment.
     */
    private val messageHander=MessageHander(this)

    /**
     * This template message has what set to ON_CONFIRM_LISTENER, obj set to the listener, and
     * messageHander as its target. It is null until showConfirm runs, and it is not saved, so a
     * fragment the system recreates starts with null.
     */
    private var confirmListener: Message?=null
     /**
      * As a nested class without inner, it has no implicit reference to the fragment and reaches
      * it only through the weak reference.
      */
     class MessageHander(dialog: NewConfirmDialogFragment):Handler(){

        private val wrMessageDialog: WeakReference<NewConfirmDialogFragment> =
            WeakReference(dialog);
        override fun handleMessage(msg: Message?) {
            val messageDialog =wrMessageDialog.get()
            // Once the fragment has been collected, the message falls through to the default
            // Handler handling and no listener is called.
            if(messageDialog==null){
                super.handleMessage(msg)
            }else{
               if(msg!=null) {
                   when (msg.what) {
                       ON_CONFIRM_LISTENER -> {
                           val confirmListener=msg.obj
                            if(confirmListener!=null) {
                                // Any arg1 other than CANCEL (0) or OK (1) is ignored. The fact
                                // that OK and ON_CONFIRM_LISTENER share the value 1 does not
                                // matter, because what and arg1 are separate fields.
                                when (msg.arg1) {
                                    CANCEL -> {
                                        (confirmListener as ConfirmListener).onConfirmCancel(messageDialog)
                                    }
                                    OK -> {
                                        (confirmListener as ConfirmListener).onConfirmOK(messageDialog)
                                    }
                                }
                            }
                       }

                       else->{
                           super.handleMessage(msg)
                       }
                   }
               }
            }
        }



    }





    /**
     * Both callbacks receive the dialog itself, so implementations can dismiss it or read from it.
     */
    interface ConfirmListener{
        fun onConfirmOK(confirmDialogFragment: NewConfirmDialogFragment)
        fun onConfirmCancel(confirmDialogFragment: NewConfirmDialogFragment)
    }

    companion object {
        const val ON_CONFIRM_LISTENER=1
        const val OK=1
        const val CANCEL=0
        /**
         * This is used as the fragment tag in show; its setter is private, so other classes can
         * only read it.
         */
        var TAG="ConfirmDialogFragment"
            private set
    }
}
