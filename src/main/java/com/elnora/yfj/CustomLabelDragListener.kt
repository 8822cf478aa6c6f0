/*
 * Gives a dragged label row visual feedback. On start it gets a shadow background and tilts -8
 * degrees about its centre; on end the background is cleared and the tilt returns to 0. The sample
 * view is then refreshed so the preview shows the new order, while the moves themselves are only
 * logged.
 */
package com.elnora.yfj

import android.graphics.Color
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemDragListener

/**
 * 拖动效果实现
 */
class CustomLabelDragListener(private val consumer: CustomLabelLoadConsumer) : OnItemDragListener {
    override fun onItemDragMoving(
        source: RecyclerView.ViewHolder?,
        from: Int,
        target: RecyclerView.ViewHolder?,
        to: Int
    ) {
        System.out.println("onItemDragMoving,from=$from,to=$to")
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        System.out.println("onItemDragStart,pos=$pos")
        viewHolder?.itemView!!.run {

            setBackgroundResource(R.drawable.bg_label_shadow)

            //拖动效果实现
            pivotX = width.toFloat() / 2
            // The pivot is set to the centre before animating so the row rotates in place rather
            // than around its top-left corner.
            pivotY = height.toFloat() / 2

            animate()!!
                .rotation(-8f)
        }
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        System.out.println("onItemDragEnd,pos=$pos")
        viewHolder?.itemView!!.run {

            setBackgroundColor(Color.TRANSPARENT)

            animate()!!
                .rotation(.0f)

            //格式化并显示
            consumer.activity.updateSampleView()
        }
    }
}
