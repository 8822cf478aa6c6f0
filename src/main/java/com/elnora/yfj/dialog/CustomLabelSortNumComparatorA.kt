/*
 * Sorts CustomLabel by sortNum ascending, and compareValues places null before any value.
 */
package com.elnora.yfj.dialog

import com.elnora.yfj.model.CustomLabel
import kotlin.comparisons.compareValues

class CustomLabelSortNumComparatorA : Comparator<CustomLabel> {
    override fun compare(a: CustomLabel, b: CustomLabel): Int = compareValues(a.sortNum, b.sortNum)
}
