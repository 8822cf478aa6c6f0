/*
 * Puts the summary sort header's normal text color and drop-down arrow back when its popup closes.
 * This runs on outside taps and also when an item click dismisses the popup.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.widget.PopupWindow
import android.widget.TextView

import com.elnora.yfj.R

class CommoditySummarySortDismissListener(private val owner: CommoditySummarySortClickListener) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.activity.findViewById<TextView>(R.id.mCommoditySummarySort).setTextColor(Color.parseColor("#444444"))
        val drawable = owner.activity.resources.getDrawable(R.drawable.ic_arrow_drop_down)
        owner.activity.findViewById<TextView>(R.id.mCommoditySummarySort).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }
}
