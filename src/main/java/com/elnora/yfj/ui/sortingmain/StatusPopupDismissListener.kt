/*
 * Undoes the highlight StatusButtonClickListener puts on the status button when its popup opens,
 * resetting the text color and swapping the triangle icon back to the drop-down arrow.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.widget.PopupWindow
import android.widget.TextView
import com.elnora.yfj.R

class StatusPopupDismissListener(val owner: StatusButtonClickListener) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.activity.findViewById<TextView>(R.id.statusButton).setTextColor(Color.parseColor("#444444"))
        val  statusButtonDrawable = owner.activity.resources.getDrawable(R.drawable.ic_arrow_drop_down)
        owner.activity.findViewById<TextView>(R.id.statusButton).setCompoundDrawablesWithIntrinsicBounds(
                null, null, statusButtonDrawable, null)
    }
}
