/*
 * Opens the label size dialog when tapped. It maps the activity's current labelRule to a width and
 * height, then shows SelectLabelSizeDialog with that rule and size and hands the user's choice
 * back to the activity through PrintLabelSizeSelectListener.
 */
package com.elnora.yfj

import android.view.View
import com.elnora.yfj.dialog.SelectLabelSizeDialog
import com.elnora.yfj.util.Contants

/**
 * 点击标签尺寸
 */
internal class LabelSizeClickListener(internal val activity: PrintLabelStyleActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Starts at 40 by 30, so a labelRule that matches none of the four constants still opens
        // the dialog at that size.
        var labelWidth = 40
        var labelHeight = 30
        val labelRule = activity.labelRule
        if (labelRule == Contants.MM_40_30) {
            labelWidth = 40
            labelHeight = 30
        } else if (labelRule == Contants.MM_50_30) {
            labelWidth = 50
            labelHeight = 30
        } else if (labelRule == Contants.MM_50_40) {
            labelWidth = 50
            labelHeight = 40
        } else if (labelRule == Contants.MM_50_70) {
            labelWidth = 50
            labelHeight = 70
        }
        SelectLabelSizeDialog.show(activity.supportFragmentManager, SelectLabelSizeDialog.Item(activity.labelRule, labelWidth, labelHeight, 7, 5), PrintLabelSizeSelectListener(this))
    }
}
