package com.elnora.yfj.dialog

import android.view.View
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter
import com.elnora.yfj.model.SortingItem
import kotlin.jvm.internal.Ref

internal class SwitchStateClickListener(
    private val adapter: SortingAdapter,
    private val item: Ref.ObjectRef<SortingItem>,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The item is read through the ref when clicked, and a row that is already selected is
        // ignored.
        if (!item.element.isSelected) {
            adapter.switchState(position)
        }
    }
}
