/*
 * Shows a frameless loading dialog that the user cannot cancel, with an animated image played
 * through Fresco and an optional message line. showMsg writes the message into the fragment
 * arguments and then shows the dialog. onViewCreated reads the arguments back after the layout is
 * inflated, so they must already be set by then.
 */
package com.elnora.yfj.dialog

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.elnora.yfj.R

open class LoadingDialogFragment :DialogFragment(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.MyDialogStyle3)
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater?.inflate(R.layout.dialog_loading,container,false)
    }

    /**
     * Replaces any previous arguments with a bundle that holds only the message.
     */
    private fun setArgumentsMsg(msg:String){
        val bundle =Bundle()
        bundle.putString("msg",msg)
        arguments=bundle
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sdv:SimpleDraweeView= this.view!!.findViewById(R.id.loadingView)
        // Animated loading drawable, referenced by its resource id
        val resid="res://"+activity.packageName+"/"+R.drawable.loading_dialog

        val uri=Uri.parse(resid)

        val draweeController = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .build()
        sdv.controller=draweeController

       val msg=arguments.get("msg")

        // With no message, the text view keeps whatever text the layout gives it.
        if(msg!=null){
            val tv: TextView = this.view!!.findViewById(R.id.msgTextView)
            tv.text=msg as String
        }

        // Back presses and outside touches cannot close the dialog, so the caller must dismiss it.
        isCancelable=false
    }

    /**
     * The message is stored before show, so onViewCreated finds it when the view is built.
     */
    fun showMsg(supportFragmentManager: android.support.v4.app.FragmentManager?,msg:String) {
        setArgumentsMsg(msg)
        show(supportFragmentManager, "LoadingDialogFragment")
    }

}
