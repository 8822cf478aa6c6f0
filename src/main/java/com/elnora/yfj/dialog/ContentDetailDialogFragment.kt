/*
 * Shows a cancelable, frameless dialog with a title and a body text, closed by an image button.
 * showContentDetailDialogFragment stores both strings in the arguments and shows the fragment, and
 * onViewCreated reads them back into the layout's text views.
 */
package com.elnora.yfj.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elnora.yfj.R

open class ContentDetailDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle3)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_note_detail, container, false)
    }

    fun showContentDetailDialogFragment(supportFragmentManager: FragmentManager?, title: String,
                                         content: String
    ) {
        arguments = Bundle().apply {
            putString("title", title)
            putString("content", content)
        }
        show(supportFragmentManager, "ContentDetailDialogFragment")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)
        // For a missing key, Kotlin's toString on null gives the text "null", which is what the
        // view shows.
        getView().findViewById<TextView>(R.id.titleText).text =  arguments.get("title").toString()
        getView().findViewById<TextView>(R.id.contentText).text =  arguments.get("content").toString()
        getView().findViewById<ImageView>(R.id.cancelButton).setOnClickListener {
            // Dismissing is the only thing the close button does, and nothing is reported back to
            // a caller.
            dismiss()
        }
    }
}
