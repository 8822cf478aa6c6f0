/*
 * Takes the loaded label list and builds the draggable list on screen from it. It saves the list
 * as JSON into oldData before any edits and wraps the list in the activity's drag adapter. It then
 * wires an ItemTouchHelper for dragging plus the drag and child-click listeners, stores the
 * adapter on the activity and renders the sample view last.
 */
package com.elnora.yfj

import android.support.v7.widget.helper.ItemTouchHelper

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.util.JsonEngineUtil

import io.reactivex.functions.Consumer

class CustomLabelLoadConsumer(val activity: PrintLabelStyleActivity) : Consumer<MutableList<CustomLabel>> {
    override fun accept(result: MutableList<CustomLabel>) {
        //加载数据

        activity.oldData=JsonEngineUtil.toJson(result)

        //自定义内容
        val itemDragAdapter =
            activity.ItemDragAdapter(
                R.layout.print_label_style_item,
                result
            )
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(itemDragAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(activity.findViewById(R.id.recyclerView))
        // The helper attached to the RecyclerView above is the same one passed here, which links
        // drag gestures to this adapter.
        itemDragAdapter.enableDragItem(itemTouchHelper)
        itemDragAdapter.setOnItemDragListener(CustomLabelDragListener(this))
        itemDragAdapter.bindToRecyclerView(activity.findViewById(R.id.recyclerView))
        activity.itemDragAdapter = itemDragAdapter

        //监听点击
        itemDragAdapter.onItemChildClickListener =
            CustomLabelChildClickListener(this)

        activity.updateSampleView()

    }


}
