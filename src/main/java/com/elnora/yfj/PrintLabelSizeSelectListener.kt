/*
 * Applies a label size chosen in the size dialog to the activity. The dialog is always closed.
 * Only when the id differs from the current labelRule is labelRule updated and the size view and
 * preview layout rebuilt.
 */
package com.elnora.yfj

import com.elnora.yfj.dialog.SelectLabelSizeDialog
import com.elnora.yfj.util.JsonEngineUtil

internal class PrintLabelSizeSelectListener(private val owner: LabelSizeClickListener) :
    SelectLabelSizeDialog.OnSelectListener {
    override fun onSelect(
        dialog: SelectLabelSizeDialog,
        item: SelectLabelSizeDialog.Item
    ): Boolean {
        System.out.println("onSelect,item=${JsonEngineUtil.toJson(item)}")
        dialog.dismiss()

        System.out.println("id:${item.id == owner.activity.labelRule}")
        if (item.id == owner.activity.labelRule) {
            return true
        }
        owner.activity.labelRule = item.id!!
        owner.activity.updateSelectLabelSizeView()
        owner.activity.updateLabelPreviewLayout(owner.activity.labelRule)
        return true
    }
}
