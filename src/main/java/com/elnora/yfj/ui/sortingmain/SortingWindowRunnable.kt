/*
 * Fills the adapter's single shared sorting popup with one item's values and then shows it over
 * the anchor view. When it runs, it looks up the popup's views and sets their enabled and visible
 * states from the item's stock-out status and weigh state. It tags the clickable views with the
 * row's view holder and attaches the adapter's listeners. The edit-count field and split-print
 * view are stored on the adapter, so the adapter and activity work on the popup's current fields.
 * The lock calls run after the views are filled, and the popup is shown last; with a null item it
 * is shown without being refilled.
 */
package com.elnora.yfj.ui.sortingmain

import android.os.Build
import android.support.v4.app.ActivityCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.LabelSpan

/**
 * Each run reuses the adapter's one popup, so every view state is set both ways below, leaving
 * nothing from the previously shown item.
 */
internal class SortingWindowRunnable(val adapter: SortingCommodityGridAdapter, private val anchor: View, val item: SortingCommodityCustomerList?, private val viewHolder: SortingCommodityGridAdapter.ViewHolder?) : Runnable {

    override fun run() {
        // PopupWindow elevation is only available from API 21, so older devices show the popup
        // flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter.sortingWindow?.elevation = 8.0f
        }
        // The anchor's height is read when this runs, not when it is built, so it reflects the
        // laid-out row; it is used as the vertical offset at the end.
        val height = anchor.height
        if (item != null) {
            Log.e("anchor", "SortingWindow  height:" + height + ",productName:" + item.productName + ",customerName:" + item.customerName)
            val gridGroup = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)
            val mGridItemSave = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mGridItemSave)
            val mGridItemSaveAndPrint = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mGridItemSaveAndPrint)
            val mSortingCommodityGridItemName = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.mSortingCommodityGridItemName)
            val mSortingCommodityGridItemPreviousCount = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.mSortingCommodityGridItemPreviousCount)
            // Kept on the adapter rather than locally, because the weigh branch below hands this
            // same field to the activity.
            adapter.mWindowEditCount = adapter.sortingWindow?.contentView?.findViewById(R.id.mEditCount)
            val unitNameTextView1 = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.unitNameTextView1)
            val unitNameTextView2 = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.unitNameTextView2)
            val unitNameTextView3 = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.unitNameTextView3)

            val auxCountTextView = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.auxCountTextView)
            val previousAuxCountTextView = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.previousAuxCountTextView)
            val scalesButton = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton)
            val scalesButton2 = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton2)
            val mSortingCommodityGridItemNote = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.mSortingCommodityGridItemNote)
            val mSortingCommodityGridItemNoteLable = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mSortingCommodityGridItemNoteLable)

            val mLlClickNote = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mLlClickNote)
            val unitNameTextView4 = adapter.sortingWindow?.contentView?.findViewById<TextView>(R.id.unitNameTextView4)
            val auxLayout = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.auxLayout)
            val previousAuxCountLayout = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.previousAuxCountLayout)
            //缺货
            val mStockout = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mStockout)
            val mRepealButton = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mRepealButton)
            val mRepealView = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mRepealView)
            val mBtnView = adapter.sortingWindow?.contentView?.findViewById<View>(R.id.mBtnView)
            adapter.mWindowSplitPrint = adapter.sortingWindow?.contentView?.findViewById(R.id.mSplitPrint)
            // Unlike the other click targets, this view gets a listener built around this runnable
            // instead of a shared adapter listener.
            mRepealView?.setOnClickListener(ItemSaveClickListener(this))
            val stockOutStatus = item.stockOutStatus
            // The name view must exist and sit in a RelativeLayout; otherwise this cast throws,
            // and it lies outside the try block below.
            val layoutParams = mSortingCommodityGridItemName?.layoutParams as RelativeLayout.LayoutParams
            // Only the exact string "1" counts as out of stock; null or any other value takes the
            // editable branch. addRule replaces the earlier LEFT_OF rule, so the name follows
            // either the stock-out mark or the split-print view, never both.
            if (stockOutStatus == "1") {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.mStockout)
                mSortingCommodityGridItemName?.layoutParams = layoutParams
                mStockout?.visibility = View.VISIBLE
                mRepealButton?.visibility = View.VISIBLE
                mBtnView?.visibility = View.GONE
                adapter.mWindowSplitPrint?.visibility = View.GONE
                adapter.mWindowEditCount?.isEnabled = false
                auxCountTextView?.isEnabled = false
                mGridItemSave?.isEnabled = false
                mGridItemSaveAndPrint?.isEnabled = false
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.mSplitPrint)
                mSortingCommodityGridItemName?.layoutParams = layoutParams
                mStockout?.visibility = View.GONE
                mRepealButton?.visibility = View.GONE
                mBtnView?.visibility = View.VISIBLE
                adapter.mWindowSplitPrint?.visibility = View.VISIBLE
                adapter.mWindowEditCount?.isEnabled = true
                auxCountTextView?.isEnabled = true
                mGridItemSave?.isEnabled = true
                mGridItemSaveAndPrint?.isEnabled = true
            }
            // The row's view holder, possibly null, is the only per-row value these views carry,
            // since the listeners attached below are shared by every item.
            mGridItemSave?.tag = viewHolder
            mGridItemSaveAndPrint?.tag = viewHolder
            scalesButton?.tag = viewHolder
            adapter.mWindowEditCount?.tag = viewHolder
            mLlClickNote?.tag = viewHolder
            adapter.mWindowSplitPrint?.tag = viewHolder
            auxCountTextView?.tag = viewHolder
            adapter.mWindowEditCount?.isActivated = false
            adapter.mWindowEditCount?.isSelected = true
            auxCountTextView?.isActivated = false
            auxCountTextView?.isSelected = true
            gridGroup?.isHovered = false

            // A null map or a missing id defaults to the weigh state. In that state both scale
            // buttons are hidden and the activity's weigh input is pointed at this popup's count
            // field.
            val weightState = adapter.stateMap?.get(item.id)
                    ?: SortingCommodityGridAdapter.WEIGH_STATE
            if (weightState == SortingCommodityGridAdapter.WEIGH_STATE) {
                scalesButton?.visibility = View.GONE
                scalesButton2?.visibility = View.GONE
                adapter.activity.weighInputTextView = adapter.mWindowEditCount
            } else {
                scalesButton?.visibility = View.VISIBLE
                // INVISIBLE, not GONE, so the second scale button still takes up its space in the
                // layout.
                scalesButton2?.visibility = View.INVISIBLE
            }
            mGridItemSave?.setOnClickListener(adapter.saveClickListener)
            mGridItemSaveAndPrint?.setOnClickListener(adapter.saveAndPrintClickListener)
            adapter.mWindowEditCount?.setOnClickListener(adapter.windowClickListener)
            scalesButton?.setOnClickListener(adapter.windowClickListener)
            adapter.mWindowSplitPrint?.setOnClickListener(adapter.splitClickListener)
            auxCountTextView?.setOnClickListener(adapter.windowClickListener)

            // The prefix is three characters, so the note label appears only for notes longer than
            // 12 characters. For example, a 13-character note gives a length of 16 and a clickable
            // note row.
            var productNote = item.productRemark ?: ""
            mSortingCommodityGridItemNote?.text = "备注：" + productNote
            if (mSortingCommodityGridItemNote?.text.toString().length > 15) {
                mLlClickNote?.setOnClickListener(adapter.windowClickListener)
                mSortingCommodityGridItemNoteLable?.visibility = View.VISIBLE
            } else {
                mSortingCommodityGridItemNoteLable?.visibility = View.GONE

            }
            // A null count, previousCount or auxCount shows as 0 and a null gift as not a gift, so
            // every view takes this item's values before the lock and show steps below.
            try {
                println("mWindowEditCount---->" + item.count)
                adapter.mWindowEditCount?.setText(NumberUtils.toIntString(item.count ?: 0.0))
                mSortingCommodityGridItemPreviousCount?.setText(NumberUtils.toIntString(item.previousCount ?: 0.0))
                //规格
                var mulspec = ""
                // A description such as "500g" becomes "(500g)" and is appended only when the
                // product name is shown.
                if (item.description != null && !item.description!!.isBlank()) {
                    mulspec = "(" + item.description + ")"
                }
                unitNameTextView1?.setText(item.unitName)
                unitNameTextView2?.setText(item.unitName)
                unitNameTextView3?.setText(item.auxUnitName)
                unitNameTextView4?.setText(item.auxUnitName)
                adapter.mWindowSplitPrint?.isActivated = item.isMultiSorting
                // The auxiliary unit rows appear only for non-gift items with a positive aux unit
                // id. The aux input is hidden with INVISIBLE, keeping its space, while the
                // previous aux row collapses with GONE.
                if (item.gift != true && item.auxUnitId != null && item.auxUnitId!! > 0) {
                    auxLayout?.visibility = View.VISIBLE
                    previousAuxCountLayout?.visibility = View.VISIBLE
                    auxCountTextView?.setText(NumberUtils.toIntString(item.auxCount ?: 0.0))
                    previousAuxCountTextView?.setText(NumberUtils.toIntString(item.previousAuxCount ?: 0.0))
                } else {
                    auxLayout?.visibility = View.INVISIBLE
                    previousAuxCountLayout?.visibility = View.GONE
                }
                if (item.gift == true) {
                    //赠品
                    val textSize = anchor.context.getResources().getDimension(R.dimen.sp16);
                    val textColor = ActivityCompat.getColor(anchor.context, R.color.app_color_gift);
                    val borderWidth = anchor.context.getResources().getDimension(R.dimen.dp1);
                    val paddingLR = anchor.context.getResources().getDimension(R.dimen.dp4);
                    val paddingTB = anchor.context.getResources().getDimension(R.dimen.dp1);
                    val marginRight = anchor.context.getResources().getDimension(R.dimen.dp7);
                    val radius = anchor.context.getResources().getDimension(R.dimen.dp4);
                    // The label span is styled from dimension resources. Its border uses the gift
                    // colour and its last argument is zero.
                    var labelSpan = LabelSpan(textSize, textColor, borderWidth, textColor, 0)
                    labelSpan.setPadding(paddingLR, paddingTB, paddingLR, 0F)
                    labelSpan.setMargin(0F, marginRight).setRadius(radius)
                    labelSpan.setSelcet(true);
                    var customerStr = "赠"
                    // The preference is read with true as its default. True shows the customer
                    // name and false shows the product name with its spec, in both the gift and
                    // plain cases.
                    if (SPUtils.get(anchor.context, Contants.TYPE_SELECTED_SORTING, true) as Boolean) {
                        customerStr = customerStr + item.customerName
                    } else {
                        customerStr = customerStr + item.productName + mulspec
                    }
                    var spannableStringBuilder = SpannableStringBuilder(customerStr);
                    // The label covers only the first character, the gift mark, so the name that
                    // follows stays plain text.
                    spannableStringBuilder.setSpan(labelSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mSortingCommodityGridItemName?.setText(spannableStringBuilder)
                } else {
                    if (SPUtils.get(anchor.context, Contants.TYPE_SELECTED_SORTING, true) as Boolean) {
                        // On a null customer name, Kotlin's toString gives the text "null", and
                        // string concatenation does the same for a null product name.
                        mSortingCommodityGridItemName?.setText(item.customerName.toString())
                    } else {
                        mSortingCommodityGridItemName?.setText(item.productName + mulspec)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e("smoothScrollToPosition", "SortingWindow  isNeedToLockGoods:" + adapter.isNeedToLockGoods + ",")
            // lockActivated needs a real holder, but lockGoods is called even when the holder is
            // null.
            if (viewHolder != null) {
                adapter.lockActivated(viewHolder)
            }
            adapter.lockGoods(viewHolder)
        }
        // showAsDropDown places the popup below the anchor, so a negative offset equal to the
        // anchor's height lifts it onto the row. For example, a 120 px anchor gives a popup whose
        // top lines up with the anchor's top. This runs even when the item is null.
        adapter.sortingWindow?.showAsDropDown(anchor, 0, -height)
    }

}
