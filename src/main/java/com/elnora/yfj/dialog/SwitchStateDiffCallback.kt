/*
 * DiffUtil callback for a change of selection in a list whose length does not change. Every
 * position counts as the same item, so only change events come out.
 */
package com.elnora.yfj.dialog

import android.support.v7.util.DiffUtil

class SwitchStateDiffCallback(private val size: Int,
                              private val lastSelectPosition: Int,
                              private val currentPosition: Int) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return size
    }

    override fun getNewListSize(): Int {
        return size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Always true, so DiffUtil reports no moves, inserts or removals.
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition == lastSelectPosition) {
            return false
        }
        if (currentPosition == oldItemPosition) {
            return false
        }
        // With lastSelectPosition 7 and currentPosition 4, rows 7, 4 and 3 change; with
        // currentPosition 0, max keeps the neighbor at row 0.
        return Math.max(0, currentPosition - 1) != oldItemPosition
    }
}
