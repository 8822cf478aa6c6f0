package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.graphics.Color
import android.support.v4.app.ActivityCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.LabelSpan

class SortingCommodityGridAdapter : MyBaseAdapter<SortingCommodityCustomerList>() {
    private var isAutoScroll: Boolean = false
    private var isNeedToLockGoods: Boolean = false
    private var saveViewHolder: ViewHolder? = null

    internal lateinit var mContext: Context
    private var layoutId: Int = 0;
    private var columnNum: Int = 0;

    private var selectedItem: SortingCommodityCustomerList? = null

    private lateinit var switchClickListener: SwitchClickListener
    private lateinit var countClickListener: CountClickListener
    internal lateinit var splitClickListener: SplitClickListener
    private lateinit var noteClickListener: NoteClickListener
    internal lateinit var saveClickListener: SaveClickListener
    internal lateinit var saveAndPrintClickListener: SaveAndPrintClickListener

    // Creates or reuses a grid cell, binds the item's data to it and wires its click listeners.
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        val item: SortingCommodityCustomerList?
        val viewType = getItemViewType(position)
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(mContext).inflate(layoutId, viewGroup,false)
            holder.mSortingCommodityGridItemName = convertView.findViewById(R.id.mSortingCommodityGridItemName)
            holder.mSortingCommodityGridItemPreviousCount = convertView.findViewById(R.id.mSortingCommodityGridItemPreviousCount)
            holder.mSortingCommodityGridItemLabel = convertView.findViewById(R.id.mSortingCommodityGridItemLabel)
            holder.mEditCount = convertView.findViewById(R.id.mEditCount)
            holder.unitNameTextView1 = convertView.findViewById(R.id.unitNameTextView1)
            holder.unitNameTextView2 = convertView.findViewById(R.id.unitNameTextView2)
            holder.unitNameTextView3 = convertView.findViewById(R.id.unitNameTextView3)
            holder.auxCountTextView = convertView.findViewById(R.id.auxCountTextView)
            holder.previousAuxCountTextView = convertView.findViewById(R.id.previousAuxCountTextView)
            holder.contentGroup = convertView.findViewById(R.id.contentGroup)
            holder.outGroup= convertView.findViewById(R.id.outGroup)
            holder.gridBackground = convertView.findViewById(R.id.gridBackground)
            holder.gridGroup = convertView.findViewById(R.id.gridGroup)
            holder.mStockout = convertView.findViewById(R.id.mStockout)
            holder.tvStockOut = convertView.findViewById(R.id.tvStockOut)
            holder.mRepealButton= convertView.findViewById(R.id.mRepealButton)
            holder.mRepealView= convertView.findViewById(R.id.mRepealView)
            // View type 3 inflates a layout without the note, save, scale, split and padding
            // views. Those holder fields stay null for it, which is why they are later used only
            // through safe calls or behind viewType != 3 checks.
            if(viewType!=3){
              holder.scalesButton = convertView.findViewById(R.id.scalesButton)
              holder.mSortingCommodityGridItemNote = convertView.findViewById(R.id.mSortingCommodityGridItemNote)
              holder.mSortingCommodityGridItemNoteLable = convertView.findViewById(R.id.mSortingCommodityGridItemNoteLable)
              holder.mLlClickNote = convertView.findViewById(R.id.mLlClickNote)
              holder.mBtnView = convertView.findViewById(R.id.mBtnView)
              holder.mGridItemSave = convertView.findViewById(R.id.mGridItemSave)
              holder.mGridItemSaveAndPrint = convertView.findViewById(R.id.mGridItemSaveAndPrint)
              holder.unitNameTextView4 = convertView.findViewById(R.id.unitNameTextView4)
              holder.scalesButton2 = convertView.findViewById(R.id.scalesButton2)
              holder.auxLayout = convertView.findViewById(R.id.auxLayout)
              holder.leftPaddingView = convertView.findViewById(R.id.leftPaddingView)
              holder.rightPaddingView = convertView.findViewById(R.id.rightPaddingView)
              holder.mSplitPrint = convertView.findViewById(R.id.mSplitPrint)
            }else{
              holder.previousAuxCountLayout3= convertView.findViewById(R.id.previousAuxCountLayout3)
              holder.previousAuxCountTextView3 = convertView.findViewById(R.id.previousAuxCountTextView3)
              holder.unitNameText3 = convertView.findViewById(R.id.unitNameText3)
            }
            holder.previousAuxCountLayout = convertView.findViewById(R.id.previousAuxCountLayout)
            // The holder is stored on the root view so a recycled convertView can skip the
            // findViewById lookups.
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Even positions pad on the left and odd positions pad on the right. The padding views are
        // null for view type 3, so this has no effect there.
        if(position%2==0){
            holder.leftPaddingView?.setVisibility(View.INVISIBLE)
            holder.rightPaddingView?.setVisibility(View.GONE)
        }else{
            holder.leftPaddingView?.setVisibility(View.GONE)
            holder.rightPaddingView?.setVisibility(View.INVISIBLE)
        }
        // The extra offset is only added for a three-column grid. Any other column count
        // contributes 0 here.
        val isAuxText = if (columnNum == 3) columnNum else 0
        // Cells near the end of the list are hidden rather than bound. With columnNum 3 the last
        // 3*3 + 3 = 12 positions stay invisible, and with columnNum 2 the last 4. This is trailing
        // filler so that real items can scroll up to the top of the grid.
        if (position > count - 1 - columnNum.toInt()*columnNum.toInt() - isAuxText) {
            convertView!!.visibility = View.INVISIBLE
        } else {
            convertView!!.visibility = View.VISIBLE
            item = getItem(position)
            holder.item = item
            holder.position = position
            // Every clickable child carries the holder as its tag, so shared listeners can recover
            // the item and position from whichever view was clicked.
            holder?.gridGroup?.setTag(holder)
            holder?.mGridItemSave?.setTag(holder)
            holder?.mGridItemSaveAndPrint?.setTag(holder)
            holder?.scalesButton?.setTag(holder)
            holder?.scalesButton2?.setTag(holder)
            holder?.mEditCount?.setTag(holder)
            holder?.mLlClickNote?.setTag(holder)
            holder?.mSplitPrint?.setTag(holder)
            holder?.mStockout?.setTag(holder)
            holder?.mStockout?.setTag(holder)
            // Selection is an equality check against the stored selectedItem. A null selectedItem
            // selects nothing.
            val isSelected = selectedItem == item
            val stockOverStatus=item?.stockOutStatus
            if(viewType!=3){
               selectItemView(holder, isSelected)
                // The cast fails if the name view is not inside a RelativeLayout. The LEFT_OF
                // anchor moves between the stock-out marker and the split-print button, depending
                // on which one is shown.
                val paramsCountry = holder?.mSortingCommodityGridItemName?.layoutParams as RelativeLayout.LayoutParams
                // A stockOutStatus of "1" marks the item as out of stock. The split button is
                // hidden then, and it is otherwise shown only on the selected cell.
                if (stockOverStatus == "1") {
                    paramsCountry.addRule(RelativeLayout.LEFT_OF, R.id.mStockout)
                    holder?.mSortingCommodityGridItemName?.setLayoutParams(paramsCountry)
                    holder?.mStockout?.visibility=View.VISIBLE
                    holder?.mSplitPrint?.visibility = View.GONE
                }else{
                    paramsCountry.addRule(RelativeLayout.LEFT_OF, R.id.mSplitPrint)
                    holder?.mSortingCommodityGridItemName?.setLayoutParams(paramsCountry)
                    holder?.mStockout?.visibility=View.GONE
                    if(isSelected){
                      holder?.mSplitPrint?.visibility = View.VISIBLE
                    }else{
                        holder?.mSplitPrint?.visibility = View.GONE
                    }
                }
            }else{
                if (stockOverStatus == "1") {
                    holder?.mStockout?.visibility = View.VISIBLE
                }else {
                    holder?.mStockout?.visibility = View.GONE
                }
            }
            // Out-of-stock items cannot have their counts edited or be saved. The flags are reset
            // both ways because recycled views keep their old state.
            if(stockOverStatus == "1"){
                holder?.mEditCount?.isEnabled = false
                holder?.auxCountTextView?.isEnabled = false
                holder?.mGridItemSave?.isEnabled = false
                holder?.mGridItemSaveAndPrint?.isEnabled = false
            }else{
                holder?.mEditCount?.isEnabled = true
                holder?.auxCountTextView?.isEnabled = true
                holder?.mGridItemSave?.isEnabled = true
                holder?.mGridItemSaveAndPrint?.isEnabled = true
            }
           // This throws if the bound item is null. Only a updateStatus of exactly 1 highlights
           // the background, and in non-type-3 layouts that highlight is inverted for the selected
           // cell.
           val status= item!!.updateStatus
         if(status!=null&&status==1){
             if(viewType!=3){
                 holder?.gridBackground?.setSelected(!isSelected)
             }else{
                 holder?.gridBackground?.setSelected(true)
             }

            }else{
                holder?.gridBackground?.setSelected(false)
            }
            if(viewType!=3){
                // Both note views must exist outside view type 3, otherwise this throws.
                val note = holder?.mSortingCommodityGridItemNote ?: throw TypeCastException("null cannot be cast to non-null type android.widget.TextView")
                val mSortingCommodityGridItemNoteLable = holder?.mSortingCommodityGridItemNoteLable ?: throw TypeCastException("null cannot be cast to non-null type android.widget.ImageView")
                note.setText("备注：" + item?.productRemark)
                // The length includes the prefix "备注：". Past 15 characters, the label is shown and
                // tapping opens the full note. The listener is not cleared for short notes, so a
                // recycled cell can keep an earlier one.
                if (note.text.length > 15) {
                    holder?.mLlClickNote?.setOnClickListener(noteClickListener)
                    mSortingCommodityGridItemNoteLable.setVisibility(View.VISIBLE)
                } else {
                    mSortingCommodityGridItemNoteLable.setVisibility(View.GONE)
                }
            }else{
               println("SortingWindow  ----: itemIsSelected:$isSelected")
               if (isSelected) {
                          println("onJumpNextItem  getView  position:$position" + ",isAutoScroll:"+isAutoScroll+",isScroll:"+activity.isScroll+",selectedItem:"+selectedItem)
                          Log.w("SortingWindow", "show: itemIsSelected:" +isSelected+",pos:"+ position+",isNeedToLockGoods:"+isNeedToLockGoods)
                         // In view type 3 the selected cell opens its window right away only when
                         // neither the activity nor this adapter is scrolling. Otherwise the
                         // holder is kept in saveViewHolder for later.
                         if (!activity.isScroll && isAutoScroll==false) {
                              showWindow(holder)
                             }else{
                                Log.e("SortingWindow", "show: itemIsSelected:" +isSelected+",pos:"+ position+",isAutoScroll:"+isAutoScroll+",viewHolder:"+holder)
                                saveViewHolder = holder
                         }
                 }
            }
            holder?.mEditCount?.let {
                // A null count or previousCount throws here.
                it.setText(NumberUtils.toIntString(item?.count!!))
            }
            holder?.mSortingCommodityGridItemPreviousCount?.let {
                it.setText(NumberUtils.toIntString(item?.previousCount!!))
            }

            var mulspec = item?.description
            // A blank or null description becomes an empty suffix. Otherwise it is wrapped, e.g.
            // "500g" becomes "(500g)".
            if (mulspec != null && !mulspec.isBlank()) {
                mulspec = "(" + mulspec + ")"
            } else {
                mulspec = ""
            }

            holder?.unitNameTextView1?.let {
                // A null unit name is shown as the text "null" here, because toString() is called
                // on the nullable value.
                it.setText(item?.unitName.toString())
            }

            holder?.unitNameTextView2?.let {
                it.setText(item?.unitName.toString())
            }

            holder?.unitNameTextView3?.let {
                it.setText(item?.auxUnitName.toString())
            }

            holder?.gridGroup?.let {
                it.setOnClickListener(ItemClickListener(viewType))
            }

            holder?.scalesButton?.let {
                it.setOnClickListener(switchClickListener)
            }

            holder?.mSplitPrint?.let {
                it.setOnClickListener(splitClickListener)
            }

            holder?.mSplitPrint?.let {
                it.isActivated = item!!.isMultiSorting
            }
           // On the selected cell, tapping the repeal area calls saveStockOut. On any other cell
           // it acts as a normal item click. The repeal button replaces the save buttons only for
           // out-of-stock items.
           if(isSelected){
              holder?.mRepealView?.setOnClickListener(object : View.OnClickListener {
                     override fun onClick(p0: View?) {
                          saveStockOut(item)
                      }
                  })
               if(stockOverStatus == "1"){
                   holder?.mRepealButton?.visibility=View.VISIBLE
                   holder?.mBtnView?.visibility=View.GONE
               }else{
                   holder?.mRepealButton?.visibility=View.GONE
                   holder?.mBtnView?.visibility=View.VISIBLE
               }
            }else{
               holder?.mRepealView?.setOnClickListener(ItemClickListener(viewType))
            }

           if(viewType!=3){
            holder?.mEditCount?.let {
                it.setOnClickListener(countClickListener)
            }

            holder?.unitNameTextView4?.let {
                it.setText(item?.auxUnitName.toString())
            }
             holder?.mGridItemSave?.let {
                 it.setOnClickListener(saveClickListener)
             }
             holder?.mGridItemSaveAndPrint?.let {
                 it.setOnClickListener(saveAndPrintClickListener)
             }
               holder?.auxCountTextView?.let {
                  it.setOnClickListener(object : View.OnClickListener {
                      override fun onClick(view: View?) {
                           // The first tap on the aux count of a different item moves the lock and
                           // selection to that item, scrolls it to the top and rebinds. A second
                           // tap on the already selected item opens the aux-count keyboard.
                           if (getSelectedItem() != item) {
                               unlockGoods(getSelectedItem())
                               lockGoods(holder)
                               setSelectedItem(item)
                               activity.findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(position, 0)
                               notifyDataSetChanged()
                           }else{
                               var auxCount= view as TextView
                               changeToKeyboardModeAux(auxCount)
                           }
                      }
             })
          }

         }else{
                holder?.mEditCount?.let {
                    // In view type 3 the count field is not clickable. The listener is cleared
                    // because recycled views might still carry one.
                    it.setOnClickListener(null)
                }
                holder?.unitNameText3?.let {
                    it.setText(item.auxUnitName.toString())
                }
            }
            // Throws when gift is null.
            val gift = item!!.gift!!
            // Aux-count rows appear only for non-gift items whose auxUnitId is a positive number.
            // Both aux counts must then be non-null, or this throws.
            if (!gift && item!!.auxUnitId != null && item!!.auxUnitId!!.toLong() > 0) {
                holder?.auxLayout?.visibility = View.VISIBLE
                holder?.previousAuxCountLayout?.visibility = View.VISIBLE
                holder?.auxCountTextView?.let {
                    it.setText(NumberUtils.toIntString(item!!.auxCount!!))
                }
                holder?.previousAuxCountTextView?.let {
                    it.setText(NumberUtils.toIntString(item!!.previousAuxCount!!))
                }
                holder?.previousAuxCountLayout3?.visibility = View.VISIBLE
                holder?.unitNameText3?.let {
                    it.setText(item!!.auxUnitName)
                }
                holder?.previousAuxCountTextView3?.let {
                    it.setText(NumberUtils.toIntString(item!!.auxCount!!))
                }
            } else {
                // INVISIBLE keeps the aux area's space, so the cell height stays the same. The
                // previous-count rows use GONE instead.
                holder?.auxLayout?.visibility = View.INVISIBLE
                holder?.previousAuxCountLayout?.visibility = View.GONE
                holder?.previousAuxCountLayout3?.visibility = View.GONE
            }

            if (item!!.gift==true) {
                val textSize = mContext!!.getResources().getDimension(R.dimen.sp16)
                val bgColor = ActivityCompat.getColor(mContext!!, R.color.app_color_gift)
                val roundRadius = mContext!!.getResources().getDimension(R.dimen.dp1)
                val vTextPaddingTopDp = mContext!!.getResources().getDimension(R.dimen.dp7)
                val hTextPaddingDp = mContext!!.getResources().getDimension(R.dimen.dp4)
                val vlabelRadiuDp = mContext!!.getResources().getDimension(R.dimen.dp4)
                // Gift items get a "赠" label. The span covers only that first character, and
                // SPAN_INCLUSIVE_EXCLUSIVE keeps it from extending over the name appended after
                // it.
                val labelSpan = LabelSpan(textSize, bgColor, roundRadius, bgColor, Color.TRANSPARENT)
                labelSpan.setPadding(hTextPaddingDp, roundRadius, hTextPaddingDp, 0f)
                labelSpan.setMargin(0f, vTextPaddingTopDp)
                        .setRadius(vlabelRadiuDp)
                labelSpan.setSelcet(isSelected)
                var labelText: String? = "赠"

                // When TYPE_SELECTED_SORTING is true (the default), the name cell shows the
                // customer. When it is false, it shows the product plus its description suffix.
                if(SPUtils.get(mContext, Contants.TYPE_SELECTED_SORTING, true) as Boolean){
                    labelText+= item!!.customerName
                }else{
                    labelText+= item!!.productName+mulspec
                }
                val builder = SpannableStringBuilder(labelText)
                builder.setSpan(labelSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                holder?.mSortingCommodityGridItemName?.setText(builder)
            } else {
                 if(SPUtils.get(mContext, Contants.TYPE_SELECTED_SORTING, true) as Boolean){
                     holder?.mSortingCommodityGridItemName?.setText("" +item!!.customerName)
                }else{
                    holder?.mSortingCommodityGridItemName?.setText(item!!.productName + mulspec)
                }


            }
        }
        return convertView
    }

}
