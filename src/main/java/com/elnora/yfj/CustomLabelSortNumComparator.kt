/*
 * Orders items by the sortNum of CustomLabel; every item is cast to CustomLabel, so any other type
 * throws ClassCastException.
 */
package com.elnora.yfj

import com.elnora.yfj.model.CustomLabel

import java.util.Comparator

class CustomLabelSortNumComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val n1 = (o1 as CustomLabel).sortNum

        val n2 = (o2 as CustomLabel).sortNum

        return compareValues(n1, n2)
    }
}
