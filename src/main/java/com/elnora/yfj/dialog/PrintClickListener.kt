/*
 * Print button handler for one row: passes that row's printButton view (or null without a holder),
 * its captured position and false to the fragment's print.
 */
package com.elnora.yfj.dialog

import android.view.View
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter.SortingViewHolder

internal class PrintClickListener(
        private val adapter: SortingAdapter,
        private val holder: SortingViewHolder?,
        private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.fragment.print(holder?.printButton, position, false)
    }
}
