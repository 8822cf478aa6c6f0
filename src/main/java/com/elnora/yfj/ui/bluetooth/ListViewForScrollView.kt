package com.elnora.yfj.ui.bluetooth

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView inside a ScrollView: it measures itself at the full height of its rows, so the
 * ScrollView scrolls them all.
 */
class ListViewForScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
