package com.elnora.yfj

import com.elnora.yfj.dialog.SelectLabelSizeDialog
import com.elnora.yfj.util.JsonEngineUtil

internal class PrintLabelSizeSelectListener(private val outer: LabelSizeClickListener) :
    SelectLabelSizeDialog.OnSelectListener {
    override fun onSelect(
        dialog: SelectLabelSizeDialog,
        item: SelectLabelSizeDialog.Item
    ): Boolean {
        System.out.println("onSelect,item=${JsonEngineUtil.toJson(item)}")
        // The dialog closes on every pick, even when the size stays the same.
        dialog.dismiss()

        System.out.println("id:${item.id == outer.activity.labelRule}")
        // Choosing the current size does not redraw the views.
        if (item.id == outer.activity.labelRule) {
            return true
        }
        // Throws if the item has no id.
        outer.activity.labelRule = item.id!!
        outer.activity.updateSelectLabelSizeView()
        // The rule is saved first, so both updates read the new value.
        outer.activity.updateLabelPreviewLayout(outer.activity.labelRule)
        return true
    }
}
