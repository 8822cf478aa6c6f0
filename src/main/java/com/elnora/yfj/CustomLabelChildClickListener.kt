/*
 * Handles taps on the two child views of each label row. Tapping the name opens an input dialog
 * that rewrites the label's itemDesc, and tapping the check box toggles whether the label is
 * displayed. Both paths change the CustomLabel held by the adapter in place, then call
 * updateSampleView so the preview follows the list.
 */
package com.elnora.yfj

import android.view.View
import android.widget.CheckedTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.dialog.InputContentDialogFragment
import com.elnora.yfj.model.CustomLabel

class CustomLabelChildClickListener(private val consumer: CustomLabelLoadConsumer) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        if (view.id == R.id.nameTextView) {
            val customLabel = adapter.getItem(position) as CustomLabel
            val itemType = customLabel.itemType
            // A null itemType falls through to editing, so only rows whose itemType is exactly 1
            // are blocked.
            if (itemType != null) {
                if (itemType == 1) {
                    //自定义内容才可编辑
                    return
                }
            }
            InputContentDialogFragment().apply {
                show(consumer.activity.supportFragmentManager, "添加自定义内容", customLabel.itemDesc
                    ?: "", "确定", "取消", object :
                    InputContentDialogFragment.InputContentListener {
                    override fun onInputContentOK(
                        dialogFragment: InputContentDialogFragment,
                        content: String
                    ) {
                        customLabel.apply {
                            itemDesc = content
                        }
                        // Only the tapped row is rebound after its text changes, and the dialog
                        // closes once the new content is stored.
                        adapter.notifyItemChanged(position)
                        consumer.activity.updateSampleView()
                        dialogFragment.dismiss()
                    }
                })
            }
        } else if (view.id == R.id.checkedTextView) {
            val checkedTextView=view as CheckedTextView
            //如价格等独家中展示到标签上去
            val customLabel = adapter.getItem(position) as CustomLabel
            // The view is toggled first, so display is read from the new state: a box that was
            // unchecked becomes checked and display becomes 1.
            checkedTextView.toggle()
            customLabel.apply {
                display=if (checkedTextView.isChecked)1 else 0
            }
            consumer.activity.updateSampleView()
        }
    }
}
