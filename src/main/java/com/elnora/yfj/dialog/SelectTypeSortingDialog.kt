/*
 * Dialog fixed to the bottom of the screen where the user picks commodity sorting or customer
 * sorting. It reads the saved choice from SPUtils under TYPE_SELECTED_SORTING and shows the check
 * icon on the matching row. Tapping a row sends true for commodity or false for customer to the
 * listener. The click handlers neither save the choice nor dismiss the dialog, so that is left to
 * the listener. setOnSelectedListener must be called before a row can be tapped.
 */
package com.elnora.yfj.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elnora.yfj.R
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils

class SelectTypeSortingDialog : BaseDialogFragment() {

    private val height = WindowManager.LayoutParams.WRAP_CONTENT
    /**
     * lateinit, so a row tap before setOnSelectedListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onSelectedListener: (Boolean) -> Unit

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_select_type_sorting, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to true, so commodity sorting shows as chosen when nothing is saved.
        val selected = SPUtils[context, Contants.TYPE_SELECTED_SORTING, true] as Boolean
        // Exactly one of the two check icons is visible at a time.
        if (selected) {
            getView()!!.findViewById<ImageView>(R.id.ivCommoditySorting).visibility = View.VISIBLE
            getView()!!.findViewById<ImageView>(R.id.ivCustomerSorting).visibility = View.GONE
        } else {
            getView()!!.findViewById<ImageView>(R.id.ivCommoditySorting).visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.ivCustomerSorting).visibility = View.VISIBLE
        }
        // The safe call skips the listener if the row is missing from the layout, while
        // getView()!! still throws without a view.
        getView()!!.findViewById<RelativeLayout>(R.id.typeCommoditySorting)?.setOnClickListener { onSelectedListener.invoke(true) }
        getView()!!.findViewById<RelativeLayout>(R.id.typeCustomerSorting)?.setOnClickListener { onSelectedListener.invoke(false) }
    }

    fun setOnSelectedListener(onSelectedListener: (Boolean) -> Unit) {
        this.onSelectedListener = onSelectedListener
    }

    fun showSelectTypeSortingDialog(supportFragmentManager: FragmentManager?) {
        // The tag given to the fragment manager is "ConfirmDialogFragment".
        show(supportFragmentManager, "ConfirmDialogFragment")
    }

    /**
     * Sets the window to the bottom, transparent, full screen width and wrapped height, and lets
     * an outside touch cancel it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        val dm = activity.resources.displayMetrics //获取屏幕尺寸，用于设置dialog宽度
        // A zero color is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setLayout(dm.widthPixels, height)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }
}
