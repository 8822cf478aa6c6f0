package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ContentDetailDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortName
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.save
import it.sephiroth.android.library.tooltip.Tooltip

class SortingCommodityGridAdapter(data: List<SortingCommodityCustomerList>) : MyBaseAdapter<SortingCommodityCustomerList>(R.layout.adapter_commodity_grid_item_2, data) {

    private var stateMap: MutableMap<String, Int>? = null
    var saveViewHolder : ViewHolder? = null
    var selectedItem: SortingCommodityCustomerList? = null
    var sortingWindow: PopupWindow? = null

    val goodsLock by lazy {
        GoodsLock()
    }

    private val mCountClickListener by lazy {
        CountClickListener()
    }

    private val mSwitchClickListener by lazy {
        SwitchClickListener()
    }

    private val mWindowClickListener by lazy {
        WindowClickListener()
    }

    private val mSplitClickListener by lazy {
        SplitClickListener()
    }

    /**
     * This is the default split action: it shows the window for the holder and scrolls its
     * position to the top. isHold is ignored, and position must be non-null.
     */
    var mSplitListener : (ViewHolder, isHold : Boolean) -> Unit = {
        viewHolder, isHold ->
        showWindow(viewHolder)
        getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(viewHolder.position!!, 0)
    }

    companion object {

        val TAG = SortingCommodityGridAdapter::class.java.simpleName

        /**
         * These values are kept in stateMap per item id to mark whether quantity input comes from
         * the keyboard or from the scale.
         */
        val KEYBOARD_STATE = 1

        val WEIGH_STATE = 2
    }

    inner class SplitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            showStockoutWindow(v)
        }

    }

    inner class CountClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Each listener reads its ViewHolder from the view tag. A view without a ViewHolder
            // tag throws here.
            val viewHolder = v?.tag as ViewHolder
            if (selectedItem != viewHolder.item) {
                //unlock the last one
                unlockGoods(selectedItem)

                //lock the current one
                lockGoods(viewHolder)

                //record the selectedItem
                selectedItem = viewHolder.item

                //scroll to the position
                viewHolder.position?.let {
                    getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
                }
                notifyDataSetChanged()
            } else {
                // A second tap on the already selected item does not re-lock or rescroll.
                // Multi-sort items open the split window, and other items switch to keyboard
                // entry.
                if (viewHolder?.item?.isMultiSorting!!) {
                    println("viewHolder---CountClickListener:${viewHolder?.item}")
                    // isHold is true only when the current lock belongs to this item's id and its
                    // lockState is 2.
                    mSplitListener(viewHolder, goodsLock.detailId == viewHolder.item?.id && goodsLock.lockState == 2)
                } else {
                    changeToKeyboardMode(v as TextView)
                    val appData = AppConfig.get()
                    // The weighing tip is shown once. The flag is cleared and saved right after,
                    // so later taps skip it.
                    if (appData.showWeighTip) {
                        val tooltip = Tooltip.make(
                                getActivity(),
                                Tooltip.Builder(110)
                                        .anchor(viewHolder.scalesButton, Tooltip.Gravity.TOP)
                                        .withStyleId(R.style.TooltipStyle)
                                        .closePolicy(Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false), 5000)
                                        .text("点击图标，显示电子秤重量")
                                        .withArrow(true)
                                        .withOverlay(false)
                                        .fadeDuration(400)
                                        .build()
                        )
                        tooltip.show()
                        appData.showWeighTip = false
                        appData.save()
                    }
                }
            }
        }

    }

    inner class WindowClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder
            if (v != null && v.id == R.id.mEditCount) {
                if (viewHolder?.item?.isMultiSorting!!) {
                    //多次分拣的商品，弹出分货输入框
                    val isHold = goodsLock.detailId == viewHolder.item?.id && goodsLock.lockState == 2
                    println("viewHolder---WindowClickListener:${viewHolder?.item}")
                    mSplitListener(viewHolder, isHold)
                } else {
                    //1、切换电子秤图标显示/隐藏的状态
                    getActivity().setWeighInputTextView(null)
                    getActivity().setEditorKeyboard(v as TextView)
                    // The item id is recorded as in keyboard state. The id is required to be
                    // non-null here, and stateMap may be null, in which case nothing is recorded.
                    stateMap?.set(viewHolder.item?.id!!, KEYBOARD_STATE)
                    val scalesButton = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton)
                    val scalesButton2 = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton2)
                    scalesButton?.visibility = View.VISIBLE
                    scalesButton2?.visibility = View.INVISIBLE




                    //2、切换成键盘输入状态
                    val dialogFragment = NumberKeyboardDialogFragment()
                    dialogFragment.showKeyboard(getActivity().supportFragmentManager)

                    var quantity = (v as TextView).text.toString()
                    quantity = quantity.trim()
                    val end = quantity.length
                    // The value is highlighted only when the trimmed text is non-empty. Empty text
                    // gets no span, so zero-length spans are never set.
                    if (end > 0) {
                        val ss = SpannableStringBuilder(quantity)
                        ss.setSpan(BackgroundColorSpan(Color.parseColor("#74bd4c")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // The foreground span is EXCLUSIVE_INCLUSIVE, so text typed at its end
                        // also stays white. The background span is EXCLUSIVE_EXCLUSIVE, so
                        // appended text does not get the green background.
                        ss.setSpan(ForegroundColorSpan(Color.WHITE), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        (v as TextView).setText(ss, TextView.BufferType.SPANNABLE)
                    }
                }
            } else if (v != null && v.id == R.id.scalesButton) {
                val mEditCount = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)
                val scalesButton2 = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton2)
                //1、取消键盘输入状态
                getActivity().setEditorKeyboard(null)


                //2、将电子秤的输入内容显示在输入框中
                getActivity().setWeighInputTextView(mEditCount)


                //3、更新电子秤图标状态
                val viewHolder = v.tag as ViewHolder
                stateMap?.set(viewHolder.item?.id!!, WEIGH_STATE)
                //隐藏电子秤图标
                v.visibility = View.GONE
                scalesButton2?.visibility = View.GONE

            } else if (v != null && v.id == R.id.auxCountTextView) {
                getActivity().setWeighInputTextView(null)
                getActivity().setEditorKeyboard(v as TextView)


                val dialogFragment = NumberKeyboardDialogFragment()
                dialogFragment.showKeyboard(getActivity().supportFragmentManager)
                var quantity = (v as TextView).text.toString()
                quantity = quantity.trim()
                val end = quantity.length
                if (end > 0) {
                    val ss = SpannableStringBuilder(quantity)
                    ss.setSpan(BackgroundColorSpan(Color.parseColor("#74bd4c")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(ForegroundColorSpan(Color.WHITE), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    (v as TextView).setText(ss, TextView.BufferType.SPANNABLE)
                }
            } else if (v != null && v.id == R.id.mLlClickNote) {
                // The remark shown comes from selectedItem, not from the tapped view's holder, and
                // nothing is shown when the remark is null.
                selectedItem?.productRemark?.let {
                    ContentDetailDialogFragment().showContentDetailDialogFragment(getActivity().supportFragmentManager, "商品备注", it)
                }
            }
        }
    }

    inner class SwitchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder
            changeToWeighMode(viewHolder.mEditCount!!)
        }
    }

    inner class SortAdapter(mLayoutResId: Int, data: MutableList<SortName>?, private val isSortCommodity: Boolean) : BaseQuickAdapter<SortName, BaseViewHolder>(mLayoutResId, data) {

        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
        }
    }

    inner class ItemClickListener(private var itemViewType: Any?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder

            if (selectedItem == viewHolder.item) {
                BuglyLog.d(TAG, "当前的item已被选中，忽略")

                // When the selected item is tapped again, the window is reopened only if it is not
                // already showing, so it is never shown twice.
                if (itemViewType == 3 && sortingWindow?.isShowing != true) {
                    //如果当前正在显示分拣窗口，就不执行后面的操作
                    showWindow(viewHolder)
                }

                return
            }

            // For view type 3 the previous selection is not unlocked here and notifyDataSetChanged
            // is not called. The window is dismissed before the new item is locked and recorded.
            if (itemViewType == 3) {
                //如果当前正在显示分拣窗口，就隐藏窗口
                dismissWindow()

                //lock the current one
                lockGoods(viewHolder)

                //record the selectedItem
                selectedItem = viewHolder.item

                //scroll to the position
                viewHolder.position?.let {
                    val paddingTop = getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop
                    val topMarginTop = viewHolder.outGroup?.top
                    // The window is shown at once only when the item's top already sits at the
                    // grid's top padding. Otherwise the holder is kept in saveViewHolder so the
                    // window can be shown after the scroll that follows.
                    if (topMarginTop != null && topMarginTop == paddingTop) {
                        saveViewHolder = null
                        showWindow(viewHolder)
                    } else {
                        saveViewHolder = viewHolder
                    }
                    Log.e("SortingWindow", "paddingTop:$paddingTop,top:$topMarginTop,saveViewHolder:${saveViewHolder}")
                    getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
                }

            } else {
                //unlock the last one
                unlockGoods(selectedItem)

                //lock the current one
                lockGoods(viewHolder)

                //record the selectedItem
                selectedItem = viewHolder.item

                //scroll to the position
                viewHolder.position?.let {
                    getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
                }
                notifyDataSetChanged()
            }

        }
    }
}
