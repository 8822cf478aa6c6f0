/*
 * Row click handler that passes its captured position to the adapter's switchState, using the item
 * fixed when the listener was built.
 */
package com.elnora.yfj.dialog

import android.view.View
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter
import com.elnora.yfj.model.SortingItem

internal class SwitchStateClickListener(
    private val adapter: SortingAdapter,
    private val item: SortingItem,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A row that is already selected is ignored.
        if (!item.isSelected) {
            adapter.switchState(position)
        }
    }
}
