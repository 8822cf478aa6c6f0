/*
 * Compares two items by their CustomLabel sortNum, with null sorting first; a non-CustomLabel
 * argument fails the cast and throws.
 */
package com.elnora.yfj.ui.sortingmain

import com.elnora.yfj.model.CustomLabel

import java.util.Comparator

import kotlin.comparisons.compareValues

class CustomLabelSortNumComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(   (a  as CustomLabel).sortNum,(b as CustomLabel).sortNum)
    }

}
