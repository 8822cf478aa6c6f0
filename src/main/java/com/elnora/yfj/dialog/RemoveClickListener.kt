/*
 * Deletes the row at the position captured when the listener was built, then redraws the whole
 * list.
 */
package com.elnora.yfj.dialog

import android.view.View
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter

internal class RemoveClickListener(
        private val adapter: SortingAdapter,
        private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.data.removeAt(position)
        adapter.notifyDataSetChanged()
    }
}
