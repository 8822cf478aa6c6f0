/*
 * Shows a dialog pinned to the bottom edge that lists four fixed label sizes, highlights the size
 * passed in, and reports a tapped size to an OnSelectListener. The companion show builds the
 * dialog. It puts the selected Item into the arguments and wraps the listener in a Message aimed
 * at the dialog's own MessageHander. onViewCreated fills HomeAdapter, and on each row tap it
 * copies that Message with the tapped Item in its data and posts it. handleMessage then unpacks
 * the listener and the Item and calls onSelect with the dialog.
 */
package com.elnora.yfj.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.util.Contants

import java.io.Serializable
import java.lang.ref.WeakReference

class SelectLabelSizeDialog : BaseDialogFragment() {

    interface OnSelectListener {
        /**
         * Gets the dialog along with the Item, because a tap neither closes the dialog nor moves
         * the highlight; the listener decides what follows.
         */
        fun onSelect(dialog: SelectLabelSizeDialog, item: Item): Boolean
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.select_label_size_dialog, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The arguments are id, width, height, lineCountOfPage and lineCountOfPageShow, so the 50
        // by 70 entry is listed as "50mm * 70mm".
        val data = ArrayList<Item>()
        data.add(Item(Contants.MM_40_30, 40, 30, 7, 5))
        data.add(Item(Contants.MM_50_30, 50, 30, 7, 5))
        data.add(Item(Contants.MM_50_40, 50, 40, 9, 7))
        data.add(Item(Contants.MM_50_70, 50, 70, 16, 10))

        val homeAdapter = HomeAdapter(R.layout.select_label_size_item, data)
        homeAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.recyclerView))

        // With no selected Item, which is the default in show, the key holds null and no row is
        // highlighted.
        var selectedItem = arguments.get("selectedItem")
        selectedItem?.let {
            homeAdapter.selectedItem = selectedItem as Item
        }

        homeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                println("position=" + position)
                // The listener is kept as a Message aimed at messageHander; a dialog that the
                // system rebuilt has none and only closes.
                val message = onSelectListener ?: return dismiss()

                val data = Bundle()
                var item = adapter.getItem(position) as Item
                data.putSerializable("item", item)
                message.data = data
                // obtain copies the stored Message, target and obj, so the template in the
                // field can be reused on every click; sendToTarget posts it, so onSelect runs
                // on a later loop turn, not inside the click.
                Message.obtain(message).sendToTarget()
            }

        })
    }

    private class HomeAdapter(layoutResId: Int, data: List<Item>?) : BaseQuickAdapter<Item, BaseViewHolder>(layoutResId, data) {

        var selectedItem: Item? = null

        override fun convert(helper: BaseViewHolder, item: Item) {
            helper.setText(R.id.nameTextView, item.width.toString() + "mm * " + item.height.toString() + "mm")
            // Item does not override equals, so rows are matched by id; a selected Item whose id
            // is MM_50_40 highlights the third row whichever object holds it.
            if (item.id == selectedItem?.id) {
                helper.getView<View>(R.id.selectedImageView).visibility = View.VISIBLE
                helper.setTextColor(R.id.nameTextView, Color.parseColor("#74bd4c"))
            } else {
                // Both branches set visibility and colour, so a recycled row view never keeps the
                // marks of an earlier highlighted row.
                helper.getView<View>(R.id.selectedImageView).visibility = View.GONE
                helper.setTextColor(R.id.nameTextView, Color.parseColor("#444444"))
            }
        }
    }

    /**
     * Takes the dialog from the base class and sizes its window to the full screen width and the
     * dp320 dimension in height, pinned to the bottom with a transparent window background; a tap
     * outside cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        val outMetrics = activity.resources.displayMetrics
        val width = outMetrics.widthPixels
        val height = activity.resources.getDimensionPixelSize(R.dimen.dp320)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(width, height)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Serializable so it can travel in the arguments Bundle and in the Message data; every field
     * is nullable with a null default.
     */
    class Item(
            var id: Int? = null,
            var width: Int? = null,
            var height: Int? = null,
            var lineCountOfPage: Int? = null,
            var lineCountOfPageShow: Int? = null) : Serializable {
    }

    companion object {

        /**
         * The what code that handleMessage dispatches on; any other code goes to the default
         * Handler handling.
         */
        const val ON_SELECT_LISTENER = 1

        fun show(supportFragmentManager: FragmentManager, selectedItem: Item? = null, onSelectListener: OnSelectListener) {
            val selectLabelSizeDialog = SelectLabelSizeDialog()
            selectLabelSizeDialog.arguments = Bundle().apply {
                putSerializable("selectedItem", selectedItem)
            }
            // messageHander is an instance field, so it is set up before show reaches it;
            // Handler() binds to the looper of the calling thread, which must have one. The
            // listener can't be parcelled, so it stays out of the arguments.
            selectLabelSizeDialog.onSelectListener = selectLabelSizeDialog.messageHander.obtainMessage(ON_SELECT_LISTENER, onSelectListener)
            selectLabelSizeDialog.show(supportFragmentManager, "SelectLabelSizeDialog")
        }

        /**
         * Holds the dialog only through a WeakReference, so the handler itself does not keep it
         * reachable. Once the dialog is collected, messages fall to the default handling and no
         * listener is called.
         */
        class MessageHander(dialog: SelectLabelSizeDialog) : Handler() {

            private val wrMessageDialog = WeakReference(dialog)

            override fun handleMessage(msg: Message?) {
                val messageDialog = wrMessageDialog.get()
                if (messageDialog == null) {
                    super.handleMessage(msg)
                    return
                }

                msg?.let {
                    when (it.what) {
                        ON_SELECT_LISTENER -> {
                            // obj is the listener handed to show; a null obj means nothing is
                            // called.
                            val currentListener = it.obj as OnSelectListener?
                            currentListener?.let {
                                // The Item under "item" was put there by the row-tap listener just
                                // before posting.
                                val currentItem = msg.data.get("item") as SelectLabelSizeDialog.Item
                                it.onSelect(messageDialog, currentItem)
                            }
                        }
                        else -> {
                            super.handleMessage(msg)
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the dialog, so the Message in onSelectListener targets this instance's handler.
     */
    private val messageHander = MessageHander(this)

    private var onSelectListener: Message? = null

}
