/*
 * Binds a GridView of sorting rows, one SortingCommodityCustomerList per cell plus blank trailing
 * cells, and handles what a user does with the selected row. That covers selecting it, holding a
 * server-side lock on it, entering a count by keyboard or scale, marking or clearing stock-out,
 * and saving with optional label printing. Clicks go to shared listener objects that read the
 * row's ViewHolder from the clicked view's tag and change selectedItem, goodsLock or stateMap;
 * notifyDataSetChanged then makes getView and selectItemView redraw from that state. With three
 * columns the selected row is edited in a PopupWindow over its cell, shown once the cell reaches
 * the top of the grid; with other column counts the cell itself holds the inputs. Server calls run
 * on RxJava io threads and report back on the main thread, where a successful save marks the item
 * finished and onJumpNextItem moves to the next unfinished one.
 */
package com.elnora.yfj.ui.sortingmain

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.ContentDetailDialogFragment
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.StockOutDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.BluePrintException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.CustomLabelStyle
import com.elnora.yfj.model.GoodsLock
import com.elnora.yfj.model.SortName
import com.elnora.yfj.model.SortingCommodityCustomerItems
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityStatus
import com.elnora.yfj.model.StockoutFilter
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.BluetoothUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.elnora.yfj.view.LabelSpan
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.save
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import it.sephiroth.android.library.tooltip.Tooltip
import java.math.BigDecimal
import java.net.URLDecoder

/**
 * Grid adapter over listData. columnNum picks the layout variant: 3 means the popup-window mode
 * and any other value means inline inputs. layoutId is inflated for every cell. mContext must be a
 * SortingCommodityMainActivity, because the activity getter casts it and nearly every method
 * reaches the grid view, fragment manager or input targets through that cast.
 */
class SortingCommodityGridAdapter(
        val mContext: Context,
        val columnNum: Int,
        private val layoutId: Int
) : MyBaseAdapter<SortingCommodityCustomerList>() {
    private var itemWidth: Int = 0
    private var itemWidth2: Int = 0
    /**
     * Created once, on the first showWindow call in three-column mode, and reused afterwards.
     * show() resizes it to the anchor cell each time it opens.
     */
    var sortingWindow: PopupWindow? = null
    /**
     * Has no default. It must be set through setPrintConnectListener before onCheckPrint, a failed
     * printer check or a Bluetooth print can invoke it; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPrintConnectListener: () -> Unit
    /**
     * The popup's count field, captured in show(). Its tag is read back as a ViewHolder by
     * setTempHolder and by the detach listener.
     */
    var mWindowEditCount: TextView? = null
    /**
     * Receives the clicked holder and whether goodsLock holds that item's id with lockState 2. It
     * is called from the count field, the popup count field and the stock-out menu when the item
     * is already selected.
     */
    lateinit var mSplitListener: (ViewHolder?, Boolean) -> Unit
    /**
     * The popup's split button. Its tag is set to the holder of the row the popup shows, so
     * showStockoutWindow can find that row.
     */
    var mWindowSplitPrint: View? = null
    /**
     * Invoked when the server reports sortingStatus true for a save attempt. Before the call,
     * onCheckSortingCommodityStatus stores the pending save in mItem, mIsPrint, mNewCount and
     * mNewCountAux.
     */
    lateinit var mCheckSortingCommodityStatusListener: () -> Unit
    /**
     * Snapshot of the popup's row holder, refreshed by setTempHolder each time show() opens the
     * popup.
     */
    var mTempHolder: ViewHolder? = null
    /**
     * Called as (all items finished, batch save, isSortingStatus). onSortingCommodityListSave
     * passes true as the second argument and updateSortingStatus passes false.
     */
    lateinit var mUpdateListener: (Boolean, Boolean, Boolean) -> Unit
    /**
     * This field and the next three carry one pending single-item save from
     * onCheckSortingCommodityStatus to whatever mCheckSortingCommodityStatusListener runs.
     */
    var mIsPrint: Boolean? = null
    var mNewCount: Double? = null
    var mNewCountAux: Double? = null
    var mItem: SortingCommodityCustomerList? = null
    /**
     * Reset to false by every lockGoods request that is not skipped.
     */
    var isJumpToNext = false
    /**
     * Set by onJumpNextItem so that the next bind of the newly selected cell runs lockGoods once.
     * selectItemView clears it before locking, so a second rebind does not lock again.
     */
    var isNeedToLockGoods: Boolean = false
    /**
     * The loading dialog shown while the status check runs. It is dismissed on error or completion
     * of that request.
     */
    private var checkLoadingDialogFragment: LoadingDialogFragment? = null
    /**
     * The loading dialog shared by the single save and the batch save. Whichever save finishes
     * dismisses the dialog that was shown last.
     */
    private var loadingDialogFragment: LoadingDialogFragment? = null
    /**
     * The lock the server reported for the current item: detailId is the item id, and lockState 1
     * is what lockGoods and unlockGoods treat as held. lockState 2 is what lockActivated shows as
     * the hovered cell.
     */
    var goodsLock = GoodsLock()
    /**
     * lockGoods compares against this to skip a repeat request. unlockGoods assigns goodsLock to
     * it, and since GoodsLock is a class instance, both fields then refer to the same object.
     */
    var lastGoodsLock = GoodsLock()
    /**
     * The one selected row. It is compared with equals in getView, so two equal items in the list
     * would both draw as selected.
     */
    var selectedItem: SortingCommodityCustomerList? = null
    var isTimeout: Disposable? = null
    private var scrollTimer: Disposable? = null
    /**
     * Set by onJumpNextItem when the next item lies on another row or further ahead. While it is
     * true, getView stores the holder in saveViewHolder instead of opening the popup; showWindow
     * sets it back to false.
     */
    private var isAutoScroll: Boolean = false
    /**
     * The selected holder whose popup could not open yet because the grid was scrolling,
     * auto-scrolling or the cell was not at the top. ItemClickListener clears it when it can open
     * the popup at once.
     */
    var saveViewHolder: ViewHolder? = null
    /**
     * Maps an item id to WEIGH_STATE or KEYBOARD_STATE. An id with no entry is treated as
     * WEIGH_STATE by selectItemView, so a row starts in weigh mode.
     */
    var stateMap: MutableMap<String, Int>? = mutableMapOf()

    init {
        val padding = mContext.resources.getDimension(R.dimen.dp40).toInt()
        val line = mContext.resources.getDimension(R.dimen.dp9).toInt()
        val padding2 = mContext.resources.getDimension(R.dimen.dp47).toInt()
        val outMetrics = mContext.resources.displayMetrics
        val windowWidth = (outMetrics?.widthPixels ?: 0) * 2 / 5
        itemWidth = windowWidth - 2 * padding
        itemWidth2 = itemWidth - 2 * padding2
    }

    /**
     * Appends blank cells after the data, and getView hides them. For example, with 10 items and 3
     * columns this gives 10 + 9 + 3 = 22 cells; with 10 items and 2 columns it gives 10 + 4 = 14.
     */
    override fun getCount(): Int {

        return super.getCount() + columnNum * columnNum + if (columnNum == 3) columnNum else 0
    }


    /**
     * Every position reports the same type, the column count. getView and ItemClickListener test
     * that value against 3 to choose between popup mode and inline mode.
     */
    override fun getItemViewType(position: Int): Int {
        return columnNum
    }

    fun setPrintConnectListener(mPrintConnectListener: () -> Unit) {
        this.mPrintConnectListener = mPrintConnectListener
    }

    fun setSplitListener(mSplitListener: (ViewHolder?, Boolean) -> Unit) {
        this.mSplitListener = mSplitListener
    }

    // 保存按钮点击监听
    inner class SaveClickListener : View.OnClickListener {
        /**
         * Validates and saves the entered counts without printing a label.
         */
        override fun onClick(v: View?) {
            checkCountAndSavePrint(v, false)
        }
    }

    // 拆单按钮点击监听
    inner class SplitClickListener : View.OnClickListener {
        /**
         * Opens the select/stock-out menu anchored on the clicked split button.
         */
        override fun onClick(v: View?) {
            showStockoutWindow(v)
        }
    }

    // 切换称重模式点击监听
    inner class SwitchClickListener : View.OnClickListener {
        /**
         * The scale button's tag holds its row, so the row's count field becomes the weigh input
         * target again.
         */
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder
            changeToWeighMode(viewHolder.mEditCount!!)
        }
    }

    /**
     * One instance of each listener serves every cell, because each reads its row from the clicked
     * view's tag rather than holding a position.
     */
    var windowClickListener = WindowClickListener()
    private var noteClickListener = NoteClickListener()
    var saveAndPrintClickListener = SaveAndPrintClickListener()
    var saveClickListener = SaveClickListener()
    private var switchClickListener = SwitchClickListener()
    var splitClickListener = SplitClickListener()
    private var countClickListener = CountClickListener()

    private val onAttachStateChangeListener: View.OnAttachStateChangeListener

    init {
        onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                if (mWindowEditCount != null) {
                    val holder = mWindowEditCount?.tag as ViewHolder
                }
            }

            override fun onViewAttachedToWindow(v: View) {
            }

        }
    }




    // Creates or reuses a grid cell, binds the item's data to it and wires its click listeners.
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        // A recycled view already carries its holder in its tag, so the findViewById calls run
        // only when a new cell is inflated.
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
            // The three-column layout lacks the inline buttons and scale icons and has its own
            // aux-count fields instead. Holder fields for views the inflated layout does not
            // contain stay null, and every later use of them goes through a null-safe call.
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
            // The holder is stored in the tag so both recycling and findViewHolderByView can
            // recover it from the view.
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Even positions keep an invisible spacer on the left and drop the right one, and odd
        // positions do the reverse. For example, position 4 gets the left spacer and position 5
        // gets the right one. In three-column layouts both spacer fields are null, so nothing
        // changes.
        if(position%2==0){
            holder.leftPaddingView?.setVisibility(View.INVISIBLE)
            holder.rightPaddingView?.setVisibility(View.GONE)
        }else{
            holder.leftPaddingView?.setVisibility(View.GONE)
            holder.rightPaddingView?.setVisibility(View.INVISIBLE)
        }
        // The extra allowance that getCount adds only in three-column mode, subtracted here so the
        // blank tail is measured the same way.
        val isAuxText = if (columnNum == 3) columnNum else 0
        // A position beyond the real items is a blank filler. For example, with 10 items and 3
        // columns, count is 22 and the limit is 22 - 1 - 9 - 3 = 9, so positions 10 to 21 are
        // hidden and 0 to 9 are bound.
        if (position > count - 1 - columnNum*columnNum - isAuxText) {
            convertView!!.visibility = View.INVISIBLE
        } else {
            convertView!!.visibility = View.VISIBLE
            item = getItem(position)
            holder.item = item
            holder.position = position
            // Every clickable child gets the holder as its tag, because the shared listeners find
            // the row only through the tag.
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
            // Selection is decided at bind time, so any change to selectedItem needs a
            // notifyDataSetChanged before the cells show it.
            val isSelected = selectedItem == item
            val stockOverStatus=item?.stockOutStatus
            if(viewType!=3){
               selectItemView(holder, isSelected)
                val paramsCountry = holder?.mSortingCommodityGridItemName?.layoutParams as RelativeLayout.LayoutParams
                // A stockOutStatus of "1" means stock-out throughout this class. In that case the
                // name is laid out left of the stock-out badge; otherwise it sits left of the
                // split button, which only the selected row shows.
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
            // A stock-out row cannot take counts or be saved until the mark is cleared through the
            // repeal view or the menu.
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
           // updateStatus 1 marks a saved row; the save success handlers set it. In inline mode a
           // saved cell's background is marked selected only while the cell itself is not
           // selected. The three-column layout always marks a saved cell.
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
                val note = holder.mSortingCommodityGridItemNote!!
                val mSortingCommodityGridItemNoteLable = holder.mSortingCommodityGridItemNoteLable!!
                note.setText("备注：" + item?.productRemark)
                // The text includes the three-character prefix, so the more-icon and the note
                // click appear once the remark itself is longer than 12 characters.
                if (note.text.length > 15) {
                    holder?.mLlClickNote?.setOnClickListener(noteClickListener)
                    mSortingCommodityGridItemNoteLable.setVisibility(View.VISIBLE)
                } else {
                    mSortingCommodityGridItemNoteLable.setVisibility(View.GONE)
                }
            }else{
               // In three-column mode binding the selected cell is what opens the popup. This
               // happens after a click, a jump to the next item, or any other rebind.
               println("SortingWindow  ----: itemIsSelected:$isSelected")
               if (isSelected) {
                          println("onJumpNextItem  getView  position:$position" + ",isAutoScroll:"+isAutoScroll+",isScroll:"+activity.isScroll+",selectedItem:"+selectedItem)
                          Log.w("SortingWindow", "show: itemIsSelected:" +isSelected+",pos:"+ position+",isNeedToLockGoods:"+isNeedToLockGoods)
                         // While the grid is scrolling or an auto-scroll is pending, the cell's
                         // position is not final, so the holder is kept for showing later instead.
                         if (!activity.isScroll && isAutoScroll==false) {
                              showWindow(holder)
                             }else{
                                Log.e("SortingWindow", "show: itemIsSelected:" +isSelected+",pos:"+ position+",isAutoScroll:"+isAutoScroll+",viewHolder:"+holder)
                                saveViewHolder = holder
                         }
                 }
            }
            // item.count and previousCount must be non-null here, or the double-bang throws during
            // binding.
            holder?.mEditCount?.let {
                it.setText(NumberUtils.toIntString(item?.count!!))
            }
            holder?.mSortingCommodityGridItemPreviousCount?.let {
                it.setText(NumberUtils.toIntString(item?.previousCount!!))
            }

            // The description is wrapped in parentheses and appended to product names. For
            // example, "500g" becomes "(500g)", and a null or blank description adds nothing.
            var mulspec = item?.description
            if (mulspec != null && !mulspec.isBlank()) {
                mulspec = "(" + mulspec + ")"
            } else {
                mulspec = ""
            }

            holder?.unitNameTextView1?.let {
                it.setText(item?.unitName.toString())
            }

            holder?.unitNameTextView2?.let {
                it.setText(item?.unitName.toString())
            }

            holder?.unitNameTextView3?.let {
                it.setText(item?.auxUnitName.toString())
            }

            // A new click listener is made on each bind, carrying the view type so a click can
            // tell popup mode from inline mode.
            holder?.gridGroup?.let {
                it.setOnClickListener(ItemClickListener(viewType))
            }

            holder?.scalesButton?.let {
                it.setOnClickListener(switchClickListener)
            }

            holder?.mSplitPrint?.let {
                it.setOnClickListener(splitClickListener)
            }

            // The split button is drawn activated for items flagged as multi-sorting.
            holder?.mSplitPrint?.let {
                it.isActivated = item!!.isMultiSorting
            }
           // On the selected row the repeal view toggles stock-out through the confirm dialog. The
           // row then shows either the repeal button, when it is stock-out, or the save button
           // bar. On other rows the repeal view behaves like a click on the cell.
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

           // In inline mode the count and aux fields are edited directly in the cell. A first tap
           // selects the row, and a tap on the already selected row opens the keyboard.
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
                           // Selecting another row releases the previous row's lock, asks for this
                           // row's lock, scrolls the row to the top and rebinds.
                           if (selectedItem != item) {
                               unlockGoods(selectedItem)
                               lockGoods(holder)
                               selectedItem = item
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
                // In three-column mode counts are typed in the popup, so the cell's count field
                // does not react to taps.
                holder?.mEditCount?.let {
                    it.setOnClickListener(null)
                }
                holder?.unitNameText3?.let {
                    it.setText(item.auxUnitName.toString())
                }
            }
            // gift must be non-null. Aux quantities are shown only for non-gift items with an aux
            // unit id above zero; for example, an id of 0 or a gift item hides the aux inputs.
            val gift = item!!.gift!!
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
                holder?.auxLayout?.visibility = View.INVISIBLE
                holder?.previousAuxCountLayout?.visibility = View.GONE
                holder?.previousAuxCountLayout3?.visibility = View.GONE
            }

            // For gifts the first character of the name text is drawn as a coloured label through
            // LabelSpan, and the rest of the text follows it. The span covers only index 0 to 1.
            if (item!!.gift==true) {
                val textSize = mContext.getResources().getDimension(R.dimen.sp16)
                val bgColor = ActivityCompat.getColor(mContext, R.color.app_color_gift)
                val roundRadius = mContext.getResources().getDimension(R.dimen.dp1)
                val vTextPaddingTopDp = mContext.getResources().getDimension(R.dimen.dp7)
                val hTextPaddingDp = mContext.getResources().getDimension(R.dimen.dp4)
                val vlabelRadiuDp = mContext.getResources().getDimension(R.dimen.dp4)
                val labelSpan = LabelSpan(textSize, bgColor, roundRadius, bgColor, Color.TRANSPARENT)
                labelSpan.setPadding(hTextPaddingDp, roundRadius, hTextPaddingDp, 0f)
                labelSpan.setMargin(0f, vTextPaddingTopDp)
                        .setRadius(vlabelRadiuDp)
                labelSpan.setSelcet(isSelected)
                var labelText: String? = "赠"

                // The TYPE_SELECTED_SORTING preference defaults to true. When it is true the cell
                // is titled by customer name, otherwise by product name plus specification.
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



    /**
     * Three-column mode only. The popup opens over the selected cell, and only once that cell's
     * outer group sits exactly at the grid's top padding, meaning the row has scrolled to the top.
     * Otherwise the selection is dropped.
     */
    fun showWindow(viewHolder: ViewHolder?) {
        Log.d("SortingWindow", "showWindow viewHolder:" + viewHolder)
        println("onJumpNextItem  showWindow  selectedItem:" + selectedItem)
        if(columnNum!=3){
            return
        }

        // Reaching here means the pending auto-scroll has been handled, so later binds may open
        // the popup directly again.
        this.isAutoScroll = false
        val outGroup = viewHolder?.outGroup
        val top = outGroup?.top
        val paddingTop = outGroup?.paddingTop

        val top1 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).top
        val paddingTop1 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop

        Log.d("SortingWindow","showWindow top:"+top+",paddingTop:"+paddingTop+",top1:"+top1+"，paddingTop1："+paddingTop1)
        // A cell that is not at the top yet gives up the selection instead of opening a misplaced
        // popup.
        if (top==null || top != paddingTop1) {
            selectedItem = null
            return
        }
        var width = 0
        var height = 0
        // The popup is built once. Its content comes from a separate layout rather than from the
        // cell, and later shows only resize it.
        if (sortingWindow == null) {
            val screenWidth = mContext.resources.displayMetrics.widthPixels
            val columnSpace = mContext.resources.getDimensionPixelSize(R.dimen.dp18)
            // Default size; show() takes the anchor's width and lets the height wrap the popup's
            // content, which with its buttons is about twice a cell's. For example,
            // screenWidth 1000 and columnSpace 36 give ((800 - 72) / 3) = 242.
            width = ((screenWidth * 4 / 5) - (columnSpace * 2)) / 3
            height = mContext.resources.getDimensionPixelSize(R.dimen.dp176) * 2
            val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_sorting_commodity_grid_4, null)
            sortingWindow = PopupWindow(inflate, width, height, false)
        }

        // A popup that is already open is left as it is, so repeated binds of the selected cell do
        // not open it twice.
        if ((sortingWindow?.isShowing) != true && selectedItem != null ) {
            if (outGroup != null) {
                show(outGroup, selectedItem,viewHolder)
            }
        }
    }

    fun setTempHolder() {
        // The popup's count view carries the holder of the row it shows; before its first show it
        // carries none.
        mTempHolder = if (mWindowEditCount != null) mWindowEditCount?.tag as ViewHolder? else null
    }


    /**
     * Opens the popup over the anchor cell for the given item, after wiring the popup's views to
     * the row.
     */
    fun show(anchor: View, item: SortingCommodityCustomerList?,viewHolder: ViewHolder?) {
        // The work is posted so it runs after layout, when the anchor's width, left and
        // top hold real values. The item must be non-null, or the `!!` below throws.
        anchor.post {
            var paddingLeft = anchor.paddingLeft
            var paddingTop = anchor.paddingTop
            // The posted block runs later, so the selection is checked again; if another row was
            // selected in the meantime, nothing is shown.
            if (item!! == selectedItem) {
                var width = anchor.width
                var left = anchor.left + paddingLeft

                var top = anchor.top + paddingTop

                // The popup takes the cell's width, and its height wraps its content.
                sortingWindow?.width = width
                sortingWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT

                // The popup's count field and split button are kept in fields. The split button's
                // tag is set to the row holder so the split listener resolves the same row the
                // popup shows.
                val mEditCount = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)
                mWindowEditCount = mEditCount
                val mSplitPrint = sortingWindow?.contentView?.findViewById<View>(R.id.mSplitPrint)
                mWindowSplitPrint = mSplitPrint
                mSplitPrint?.tag = viewHolder
                setTempHolder()

                // Runs synchronously with the adapter, anchor, item and holder before the popup is
                // shown.
                SortingWindowRunnable(this, anchor, item, viewHolder).run()

                // Any dismissal of the popup, including a touch outside it, routes through
                // dismissWindow.
                sortingWindow?.setOnDismissListener {

                    dismissWindow()
                }
                // The anchor's left and top, padding included, are passed as the drop-down offsets
                // from the anchor.
                sortingWindow?.showAsDropDown(anchor, left, top)
            }
        }
    }

    /**
     * No-op outside three-column mode or when the popup is closed.
     */
    fun dismissWindow() {
        if (columnNum != 3) {
            return
        }
        if (sortingWindow != null && sortingWindow?.isShowing == true) {
            // The lock is released before selectedItem is cleared, because unlockGoods needs the
            // item to match goodsLock.
            unlockGoods(selectedItem)
            selectedItem = null
            sortingWindow?.dismiss()
        }
    }


    /**
     * Asks the server to lock the holder's item. Rows without an item are ignored. The request
     * runs on an io thread, and LockGoodsResultConsumer or LockGoodsErrorConsumer handle the
     * outcome on the main thread.
     */
    internal fun lockGoods(viewHolder: ViewHolder?) {
        val item = viewHolder?.item ?: return
        // 已持有该商品的锁时不再重复加锁
        if (item.id == lastGoodsLock.detailId && lastGoodsLock.lockState == 1) {
            return
        }
        isJumpToNext = false
        Observable.create(LockGoodsSubscribe(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LockGoodsResultConsumer(this, item, viewHolder), LockGoodsErrorConsumer)
    }

    /**
     * Releases the server lock only for the item goodsLock belongs to, and only while its
     * lockState is 1. For example, with goodsLock {detailId "A", lockState 1}, unlocking "A" sends
     * a request and a 200 reply sets the state to 0. Unlocking "B" returns at once.
     */
    private fun unlockGoods(item: SortingCommodityCustomerList?) {
        if (item == null) {
            return
        }
        val itemId = item.id
        if (itemId != goodsLock.detailId) {
            return
        }
        // After this assignment goodsLock and lastGoodsLock are the same object, so the state
        // change made in the reply handler shows in both.
        lastGoodsLock = goodsLock
        if (lastGoodsLock.lockState != 1) {
            return
        }


        println("goodsLock,id:" + itemId)
        Observable.create(UnlockGoodsSubscriber(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ApiResult<Any>> { result ->

                            lastGoodsLock.detailId = item.id

                            // Only code 200 clears the state; any other code, or an error, leaves
                            // it at 1.
                            when (result.code) {
                                200 -> {
                                    lastGoodsLock.lockState = 0
                                }

                                else -> {
                                    println("goodsLock  unlockGoods------------释放锁失败：" + item.id)
                                }
                            }
                        },
                        Consumer<Throwable> { t ->
                            println("goodsLock  unlockGoods------------释放锁失败：" + t.message)
                        })
    }



    /**
     * Makes the aux field the keyboard target and clears the weigh target, so scale readings stop
     * writing into the row.
     */
    fun changeToKeyboardModeAux(view: TextView) {
        this.activity.weighInputTextView = null
        this.activity.editorKeyboard = view

        val newFragment = NumberKeyboardDialogFragment()
        val fm: FragmentManager = this.activity.getSupportFragmentManager()
        newFragment.showKeyboard(fm)
        // Spans the whole trimmed value with a green background and white text to show what the
        // keyboard is editing. An empty field is left plain.
        val finalText = view.text.toString().trim()
        val finalTextLength = finalText.length
        if (finalTextLength > 0) {
            val style = SpannableStringBuilder(finalText)
            style.setSpan(
                BackgroundColorSpan(Color.parseColor("#74bd4c")),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            style.setSpan(
                ForegroundColorSpan(Color.WHITE),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            view.setText(style, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Switches the row to keyboard entry. The view's tag must be a ViewHolder whose item has a
     * non-null id, or the cast or the double-bang throws.
     */
    fun changeToKeyboardMode(view: TextView) {
        this.activity.weighInputTextView = null
        this.activity.editorKeyboard = view


        val tagViewHolder = view.tag as ViewHolder
        // Keyboard mode is remembered per item id, so later binds of this row keep showing it in
        // keyboard mode.
        if (this.stateMap != null) {
            this.stateMap!![tagViewHolder.item?.id!!] = KEYBOARD_STATE
        }
        // The visible scale button lets the user switch back to weigh mode; the second scale icon
        // stays INVISIBLE so it still takes up its space.
        tagViewHolder.scalesButton?.setVisibility(View.VISIBLE)
        tagViewHolder.scalesButton2?.setVisibility(View.INVISIBLE)

        val newFragment = NumberKeyboardDialogFragment()
        val fm: FragmentManager = this.activity.getSupportFragmentManager()
        newFragment.showKeyboard(fm)
        //数字键盘弹出时，高亮当前文本
        val finalText = view.text.toString().trim()
        val finalTextLength = finalText.length
        if (finalTextLength > 0) {
            val style = SpannableStringBuilder(finalText)
            style.setSpan(
                BackgroundColorSpan(Color.parseColor("#74bd4c")),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            style.setSpan(
                ForegroundColorSpan(Color.WHITE),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            view.setText(style, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Makes the row's count field the weigh input target, clears the keyboard target and records
     * WEIGH_STATE for the item. The rebind lets selectItemView apply that state.
     */
    fun changeToWeighMode(view: TextView) {
        this.activity.editorKeyboard = null
        this.activity.weighInputTextView = view

        val tagViewHolder = view.tag as ViewHolder
        if (this.stateMap != null) {
            this.stateMap!![tagViewHolder.item?.id!!] = WEIGH_STATE
        }
        tagViewHolder.scalesButton?.setVisibility(View.GONE)
        tagViewHolder.scalesButton2?.setVisibility(View.GONE)
        notifyDataSetChanged();
    }



    /**
     * Backs the rows of the stock-out menu; each row only shows the entry's sortName.
     */
    inner class SortAdapter(layoutResId: Int, sortList: List<SortName>?,
                            private val isSortCommodity: Boolean) :
            BaseQuickAdapter<SortName, BaseViewHolder>(layoutResId, sortList) {

        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
        }

    }
    /**
     *展示缺货/已选标记筛选列表
     */
    fun showStockoutWindow(mSplitPrint: View?) {
        // Builds a small menu under the row's name. Its first entry is "select", or "clear
        // stock-out" when the row is already stock-out, followed by the other stock-out actions.
        // The view's tag must be the row holder.
        if (mSplitPrint == null) return
        val viewHolder = mSplitPrint.tag as ViewHolder
        val item = viewHolder.item ?: return
        val stockOutStatus = item.stockOutStatus
        val buttonView = viewHolder.mSortingCommodityGridItemName
        val top = buttonView?.top
        val paddingTop = buttonView?.paddingTop
        val top1 = mSplitPrint.top
        val paddingTop1 = mSplitPrint.paddingTop
        val top11 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).top
        val paddingTop11 =
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop
        val width = buttonView?.width ?: 0
        Log.d("SortingWindow", "showWindow top:$top,paddingTop:$paddingTop,top1:$top11，paddingTop1：$paddingTop11,width=$width")
        val isStockOut = stockOutStatus == "1"
        // Two string arrays hold the entries for the two states: one for stock-out rows and one
        // for normal rows.
        val mCommodityName = if (isStockOut) {
            mContext.resources.getStringArray(R.array.list_stock_out2)
        }else {
            mContext.resources.getStringArray(R.array.list_stock_out)
        }
        val height = mContext.resources.getDimensionPixelSize(R.dimen.dp50)
        val margin = mContext.resources.getDimensionPixelSize(R.dimen.dp12)
        val sortList = ArrayList<SortName>()
        // Entry ids drive the click handling below. For a normal row with three entries the ids
        // are 0, 1 and 2; for a stock-out row they are 1, 1 and 2. Only id 0 selects, so every
        // entry of a stock-out row leads to the stock-out toggle.
        for ((index, name) in mCommodityName.withIndex()) {
            val sortName = SortName()
            sortName.sortName = name
            if (index == 0) {
                sortName.id = if (isStockOut) 1L else 0L//已缺货时首项为撤销缺货，否则首项为选中
            }else {
                sortName.id = index.toLong()
            }
            sortList.add(sortName)
        }
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_sorting_sum, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRvSorting)
        val sortAdapter1 = SortAdapter(R.layout.popupwindow_stock_out_item, sortList, false)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = sortAdapter1

        // The menu is one eighth of the screen wide and one row height per entry plus two margins
        // high. For example, a 1920 px screen gives 240 px; two entries of 75 px with an 18 px
        // margin give 186 px.
        val px: Int = mContext.resources.displayMetrics.widthPixels
        val width1 = px / 8
        val height1 = sortList.size * height + margin * 2
        val popupWindow = PopupWindow(contentView, width1, height1)
        // Focusable and outside-touchable, so a tap elsewhere closes the menu.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
        }
        // The popup's x offset is width - margin * columnNum. For example, a 300 px button with a
        // 36 px margin and 3 columns gives 300 - 108 = 192 px.
        popupWindow.showAsDropDown(buttonView, width - margin * columnNum, 0)

        // The menu is dismissed first, so every choice also closes it.
        sortAdapter1.setOnItemClickListener { adapter, view, position ->
            popupWindow.dismiss()
            val sortId = sortAdapter1.getItem(position)?.id ?: 0L
            if (sortId == 0L) {
                // Choosing "select" on another row selects it the same way a cell click does. On
                // the row already selected it opens the split entry, passing whether the server
                // lock on it is in state 2.
                if (selectedItem != viewHolder.item) {
                    unlockGoods(selectedItem)
                    lockGoods(viewHolder)
                    selectedItem = (viewHolder.item)
                    viewHolder.position?.let {
                        activity.findViewById<GridView>(R.id.mSortingCommodityGridView).apply {
                            smoothScrollToPositionFromTop(it, 0)
                        }
                    }
                    notifyDataSetChanged()
                } else {
                    var isLock = viewHolder.item?.id == goodsLock.detailId && goodsLock.lockState == 2
                    println("viewHolder---SplitClickListener:${viewHolder?.item?.toString()}")
                    mSplitListener?.invoke(viewHolder, isLock)
                }
            } else {
                // Any other entry toggles stock-out for this row through the confirm dialog.
                val item = viewHolder?.item ?: return@setOnItemClickListener
                saveStockOut(item)
            }
        }

    }

    /**
     * Asks the user to confirm toggling the row's stock-out mark. The dialog receives the new
     * state and a count of the other items a bulk change would touch; its answer comes back
     * through the public saveStockOut overload.
     */
    internal fun saveStockOut(item: SortingCommodityCustomerList) {
        val isSorted = item.updateStatus == 1
        val stockOutState = item.stockOutStatus
        val isStockOut = stockOutState == "1"
        // The dialog always offers the opposite of the current state: "1" becomes "0" and anything
        // else becomes "1".
        val newStockOutState = if (isStockOut) "0" else "1"
        val description = item.description
        var mulspec: String?
        if (description == null || description.isBlank()) {
            mulspec = ""
        } else {
            mulspec = "(" + description + ")"
        }

        val isGoodsSort = SPUtils.get(mContext, Contants.TYPE_SELECTED_SORTING, true) as Boolean//是否是按货分拣
        var size = 0
        // The count is filled only when sorting by goods; in the other mode it stays 0.
        if (isGoodsSort) {
            size = filterItems(isStockOut).size
            println("filterItems---size:$size")
        }
        // When clearing the mark, the count is the number of stock-out items minus this one. For
        // example, three stock-out rows give 2.
        if (isStockOut) {
            if (isGoodsSort) {
                size -= 1
            }
            val confirmDialogFragment = StockOutDialogFragment()
            item.stockOutStatus
            val message = SpannableString("确认撤销 ${item?.productName + mulspec} 缺货标记？")

            message?.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")),
                    message.indexOf("确认撤销", 0, false) + "确认撤销".length,
                    message.indexOf("缺货标记", 0, false),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            confirmDialogFragment.showConfirm(activity.supportFragmentManager,
                    "", message, "确认", "取消", "StockOut",
                    newStockOutState, size)
        } else {
            // When marking, the count is the number of unfinished, not stock-out items, minus this
            // row if it is itself unfinished. For example, with five such rows including this one
            // it gives 4.
            if (isGoodsSort && !isSorted) {
                size -= 1
            }
            val confirmDialogFragment = StockOutDialogFragment()
            //缺货确认
            val message = SpannableString("确认将 ${item?.productName + mulspec}  标记为缺货？")

            // Colours the product name that sits between the fixed prefix and the fixed suffix of
            // the message.
            message?.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")),
                    message.indexOf("确认将", 0, false)+ "确认将".length,
                    message.indexOf("标记", 0, false),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            confirmDialogFragment.showConfirm(activity.supportFragmentManager,
                    "", message, "确认", "取消", "StockOut",
                    newStockOutState, size)
        }
    }

    /**
     * Acts on selectedItem, not on the item the dialog was opened for, so the row must still be
     * selected when the confirm answer arrives.
     */
    fun saveStockOut(newStockOutState: String, isMultiOperation: Boolean) {
        saveStockOut(selectedItem, newStockOutState, isMultiOperation)
    }

    /**
     * Sends the stock-out change for one item, or for every affected item when isMultiOperation is
     * true. On success it updates the local list and moves the selection on.
     */
    private fun saveStockOut(item: SortingCommodityCustomerList?, newStockOutState: String, isMultiOperation: Boolean) {
        if (item == null) return
        var data: ArrayList<StockoutFilter>? = null
        val isStockOut = newStockOutState == "1"
        println("filterItems,isStockout=${isStockOut},isMultiOperation=${isMultiOperation}")
        if (isMultiOperation) {
            // When marking, this takes every unfinished row that is not stock-out; when clearing,
            // every stock-out row.
            val items = filterItems(!isStockOut)
            val list: ArrayList<StockoutFilter> = arrayListOf()
            val future = StockoutFilter()
            // filterItems skips saved rows, so a saved selected row that is being marked is added
            // on its own before the others.
            if (item.updateStatus == 1 && isStockOut) {
                future.run {
                    customerId = item.customerId
                    productId = item.lastProductId
                    orderNum = item.orderNums
                    detailId = item.id
                }
                list.add(future)
            }
            if (items.isNotEmpty()) {
                items.forEach {
                    // Each affected row gets its own copy of the filter, cloned from the first
                    // one, with its customer, product, order numbers and detail id.
                    future.clone().run {
                        customerId = it.customerId
                        productId = it.lastProductId
                        orderNum = it.orderNums
                        detailId = it.id
                        list.add(this)
                    }
                }
                data = list
            }
        } else {
            // A single change sends a one-element list for this item only.
            StockoutFilter().run {
                customerId = item.customerId
                productId = item.lastProductId
                orderNum = item.orderNums
                detailId = item.id
                data = arrayListOf(this)
            }
        }

        println("saveStockOut---------->" + data)
        Observable.create(SaveStockOutSubscriber(newStockOutState, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // On code 200 the local item takes the new state before the view is
                            // updated. Any other code shows the server's message and leaves the
                            // list untouched.
                            if (it.code == 200) {
                                item?.apply { stockOutStatus = newStockOutState }
                                if (isMultiOperation) {
                                    updateItemsState(item!!, newStockOutState)
                                } else {
                                    onJumpNextItem(item!!)
                                }
                            } else {
                                ToastUtil.showToast(activity, it.message)
                            }
                        },
                        Consumer<Throwable> {
                            it.printStackTrace()
                        }
                )
    }

    /**
     * 已分货完成的商品和缺货商品略过，只返回未分货完成的数据
     * 当(stockout)==true时，返回缺货的商品
     */
    fun filterItems(stockout: Boolean): List<SortingCommodityCustomerList> {
        // Example: with rows A saved, B stock-out and C neither, passing false returns [C] and
        // passing true returns [B].
        val newItems = ArrayList<SortingCommodityCustomerList>()
        if (stockout) {
            listData.forEach {
                if (it.stockOutStatus == "1") {
                    newItems.add(it)
                }
            }
        } else {
            listData.forEach {
                val isSortCompleted = it.updateStatus == 1
                val isLack = it.stockOutStatus == "1" // 缺货
                if (!isSortCompleted && !isLack) {
                    newItems.add(it)
                }
            }
        }
        println("filterItems,size:${newItems.size},stockout=" + stockout)
        return newItems
    }
    /**
     * 更新商品状态到本地adapter缓存数据
     * @param newStockOutState: "1":设为缺货；其他：正常
     */
    fun updateItemsState(item: SortingCommodityCustomerList, newStockOutState: String) {
        // Mirrors the server-side bulk change in listData so the grid can redraw without a reload;
        // the unfinished rows it changes match the set filterItems chose for the request.
        val isStockOut = newStockOutState == "1"
        if(isStockOut) {
            //全部设置为缺货：把所有未分货完成且未缺货的商品设置为缺货
             listData.forEach {
                 val isCompleted = it.updateStatus==1
                 val isLack = it.stockOutStatus == "1" // 缺货
                 if (!isCompleted && !isLack) {
                     it.stockOutStatus = "1"
                 }
             }
        } else {
            //取消缺货，把所有缺货商品设置为正常
            listData.forEach {
               if(it.stockOutStatus =="1"){
                   it.stockOutStatus =  "0"
               }
            }
        }
        //跳转到下一个商品
        onJumpNextItem(item)
    }
    /**
     * Reads, validates and rounds the entered counts, then hands them to the server status check.
     * A problem with the input shows a toast or dialog and stops here, before any request is sent.
     * The view's tag must be a ViewHolder.
     */
    fun checkCountAndSavePrint(view: View?, isPrint: Boolean) {
        val viewHolder = view?.tag as ViewHolder
        val item = viewHolder.item
        var mounteStr: String
        // In three-column mode the values come from the popup's fields, otherwise from the row's
        // own fields.
        if (columnNum == 3) {
            mounteStr = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)?.text.toString().trim()
        } else {
            mounteStr = viewHolder.mEditCount?.text.toString().trim()
        }
        if (!AndroidUtils.hasLength(mounteStr)) {
            ToastUtil.showToast(mContext, "请录入分配数")
            return
        }
        // A trailing decimal point left by the keyboard is removed before parsing; for example,
        // "12." becomes "12".
        if (mounteStr.endsWith(".")) {
            mounteStr = mounteStr.replace(".", "")
        }
        // Text that is not a number throws NumberFormatException here.
        var count = mounteStr.trim().toDouble()
        // A missing previous count is treated as 0, and then no warning limits apply.
        val previousCount: Double = if(item?.previousCount!=null){item.previousCount!!} else {0.0}
        //预警判断
        if(previousCount!=0.0){
            // The limits are percentages of previousCount, and -1 or a missing setting turns a
            // check off. Each check also needs its disable flag set to 1.
            val upperlimit  = activity.mSortingWarningSetting?.upperlimitValue?:-1//-1代表不预警
            val minimumlimit = activity.mSortingWarningSetting?.minimumlimitValue?:-1
            val disableSortingWhenOverUpperlimit = activity.mSortingWarningSetting?.disableSortingWhenOverUpperlimit?:0
            val disableSortingWhenOverMinimumlimit = activity.mSortingWarningSetting?.disableSortingWhenOverMinimumlimit?:0
            if(disableSortingWhenOverUpperlimit==1 && upperlimit != -1){
                // Upper bound = previousCount plus upperlimit percent of it, rounded to 2 places.
                // For example, previousCount 10 and upperlimit 20 give 12.0, so 12.5 is rejected.
                val value = NumberUtils.getDoubleForScale2(upperlimit * previousCount / 100 + previousCount, 2)
                if(count>value){
                    ConfirmDialogFragment().showConfirm(activity.supportFragmentManager, "", "分配数超上限值，不允许保存数据，请修改数据后再保存", "确定", "", "sortingWarningSetting")
                    return
                }
            }
            if(disableSortingWhenOverMinimumlimit==1 && minimumlimit != -1){
                // Lower bound = minimumlimit percent of previousCount. For example, previousCount
                // 10 and minimumlimit 80 give 8.0, so 7 is rejected.
                val value = NumberUtils.getDoubleForScale2(minimumlimit * previousCount / 100, 2)
                if(count < value){
                    ConfirmDialogFragment().showConfirm(activity.supportFragmentManager, "", "分配数低于下限值，不允许保存数据，请修改数据后再保存", "确定", "", "sortingWarningSetting")
                    return
                }
            }
        }
        //当前用户设置的保留小数位数（产品数量）
        val scale = AppConfig.currentUser?.productQuantityFractionalDigits
        // The user's quantity precision is applied only if it is set. A value between 0 and 1 with
        // precision 0 becomes 1 instead of rounding to 0; otherwise the value is rounded half-up.
        // For example, 2.36 at precision 1 becomes 2.4.
        if(scale!=null){
            BuglyLog.d(TAG, "系统设置的精度为：$scale")
            if (count > 0 && count < 1 && scale == 0) {
                //当且仅当原始数据在0-1之间，并且精度为0 时，直接取1。
                count = 1.0
            } else {
                val db = BigDecimal(count)
                val newCount = db.setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
                BuglyLog.d(TAG, "数字" + count + "被格式化成数字" + newCount)
                count = newCount
            }
        }
        // The zero check runs after rounding, so a negative or zero entry is caught here.
        if (count <= 0) {
            ToastUtil.showToast(mContext, "分配数必须大于0")
            return
        }
        // A count below what has already left the warehouse is refused; for example, 5 cannot be
        // saved when 6 are out.
        val outStorageCount = item?.outStorageCount
        if (outStorageCount!=null && outStorageCount > count) {
            ToastUtil.showToast(mContext, "分配数不能少于已出库数：" + outStorageCount)
            return
        }
        var countAux :Double?= null
        // Aux counts are required only for non-gift items with an aux unit, which matches where
        // getView shows the aux inputs.
        if(!item!!.gift!! && item.auxUnitId!=null && item.auxUnitId!!>0){//非赠品且有辅助单位时，要求输入辅数
            if (columnNum == 3) {
                mounteStr = sortingWindow?.contentView?.findViewById<TextView>(R.id.auxCountTextView)?.text.toString().trim()
            } else {
                mounteStr = viewHolder.auxCountTextView?.text.toString().trim()
            }
            if (!AndroidUtils.hasLength(mounteStr)) {
                ToastUtil.showToast(mContext, "请录入辅助分配数")
                return
            }
            if (mounteStr.endsWith(".")) {
                mounteStr = mounteStr.replace(".", "")
            }
            // The aux value is parsed and rounded the same way as the main count. For example, 0.3
            // at precision 0 becomes 1.0. The positive check below looks at the value before
            // rounding.
            val auxNumber = mounteStr.trim().toDouble()
            countAux = auxNumber
            //当前用户设置的保留小数位数（产品数量）
            val scaleAux = AppConfig.currentUser?.productQuantityFractionalDigits
            if(scaleAux!=null){
                if (auxNumber > 0 && auxNumber < 1 && scaleAux == 0) {
                    //当且仅当原始数据在0-1之间，并且精度为0 时，直接取1。
                    countAux = 1.0
                } else {
                    val db = BigDecimal(auxNumber)
                    val newCountAux = db.setScale(scaleAux, BigDecimal.ROUND_HALF_UP).toDouble()
                    BuglyLog.d(TAG, "数字" + auxNumber + "被格式化成数字" + newCountAux)
                    countAux = newCountAux
                }
            }
            if (auxNumber <= 0) {
                ToastUtil.showToast(mContext, "辅助分配数必须大于0")
                return
            }
        }
        val newNumber = count
        // Both counts go to the server status check, and the save itself happens only after that
        // check.
        onCheckSortingCommodityStatus(view, newNumber, countAux, isPrint)
    }

    /**
     * Stores the clicked button on the activity so the save and print can be resumed after a
     * printer is connected, then asks whether to connect.
     */
    fun showDialogConnectPrintDeviceAndSetCurrentPrintView(view: View?) {
        activity.saveAndPrintView = view
        ConfirmDialogFragment().showConfirm(activity.supportFragmentManager, "", "打印机未连接，是否连接？", "连接打印机", "不连接", "PrintConnectListener")
    }

    /**
     * 跳转到下一个商品
     */
    fun onJumpNextItem(item: SortingCommodityCustomerList) {
        // If the item is not in listData, indexOf returns -1 and the scan starts at position 0.
        val currentPos = listData.indexOf(item)
        // In three-column mode this also releases the lock and clears selectedItem; the unlock
        // below is only for inline mode, where selectedItem must still be non-null.
        dismissWindow() //关闭分货界面对话框
        // Visits every other position once, wrapping around. For example, with 6 items and the
        // current item at 4 it checks 5, 0, 1, 2 and 3. A list of one item has nothing to visit.
        val loop = listData.size-1//最多递进的次数：所有商品都遍历一遍
        val count = listData.size
        //查询出下一个商品
        for (i in 0 until loop) {
            val pos = (currentPos+i+1) % count
            val nextItem = getItem(pos)
            // Only the first row not yet saved is chosen.
            if(nextItem.updateStatus != 1){//分货未完成的才进行跳转
                if(columnNum!=3){
                    unlockGoods(selectedItem!!)
                }
                // The new row is locked when its cell is next bound, through selectItemView.
                isNeedToLockGoods = true
                // Rows are counted in groups of three. A target less than three positions ahead on
                // the same or an earlier row needs no auto-scroll; for example, going from 4 to 5
                // stays put, while going from 4 to 7 sets isAutoScroll.
                val currentLine = currentPos / 3
                val nextLine = pos / 3
                if( (pos - currentPos) < 3
                    && nextLine <= currentLine) {
                    println("SortingWindow  ========================: 不需要滚动:")
                }
                else {
                    isAutoScroll = true
                }
                // The selection is set before the rebind, so getView draws the new row as selected
                // and, in three-column mode, defers its popup while auto-scroll is pending.
                this.selectedItem = nextItem
                notifyDataSetChanged()
                //让界面自动滚动到新的商品位置
                val gridView = activity.findViewById<GridView>(R.id.mSortingCommodityGridView)
                gridView.smoothScrollToPositionFromTop(pos, 0)
                return
            }
        }
        //找不出可以跳转的商品了，界面重置
        this.selectedItem = null
        notifyDataSetChanged()
    }



    internal val activity: SortingCommodityMainActivity
        get() = mContext as SortingCommodityMainActivity

    private fun getScrollOffset(scrollToPos: Int, indexItem: Int): Float {
        val mVerticalSpacing = 0//上下设置的间距
        val mOffset = mVerticalSpacing
        val mSortingCommodityGridView = activity.findViewById<GridView>(R.id.mSortingCommodityGridView)
        val mScrollRows = (indexItem - scrollToPos) / 3
        println("SortingWindow  getScrollOffset  scrollToPos:" + scrollToPos + ",firstVisiblePosition:" + mSortingCommodityGridView.firstVisiblePosition + ",mScrollRows:" + mScrollRows)
        val mItemHeight = activity.resources.getDimension(R.dimen.dp176)
        return 1 * mItemHeight + mOffset
    }

    /**
     * Applies the selected or unselected look to a cell. For the selected cell it also runs the
     * pending lock request and restores keyboard or weigh mode from stateMap.
     */
    private fun selectItemView(viewHolder: ViewHolder?, isSelected: Boolean) {
        LoggerUtils.debug(this, "selectItemView：position=${viewHolder?.position},isSelected=$isSelected")
        if (viewHolder != null) {
            if (isSelected) {
                run {
                    (if (viewHolder.outGroup?.getTag(R.id.animator) == null) {
//                        选中状态：
                        val set = AnimatorSet()
                        // The scale-up animation is built once per cell and cached in the view's
                        // tag, so rebinding replays it instead of creating a new one. It grows the
                        // cell from 0.85 to full size over 500 ms.
                        val animator1 = ObjectAnimator.ofFloat(viewHolder.outGroup, "scaleX", 0.85f, 1f)
                        val animator2 = ObjectAnimator.ofFloat(viewHolder.outGroup, "scaleY", 0.85f, 1f)
                        set.play(animator1).with(animator2)
                        set.duration = 500
                        viewHolder.outGroup?.setTag(R.id.animator, set)
                        set
                    } else {
                        viewHolder.outGroup?.getTag(R.id.animator) as AnimatorSet?
                    })?.run {
                        start()
                    }
                }
                // Shows the locked look if the server lock on this row is in state 2.
                lockActivated(viewHolder)
                viewHolder.gridGroup?.isSelected = true
                viewHolder.mEditCount?.isSelected = true
                viewHolder.mBtnView?.visibility = View.VISIBLE
                // The flag is cleared before lockGoods runs, so only the first bind after a jump
                // sends a request.
                if (isNeedToLockGoods) {
                    isNeedToLockGoods = false
                    lockGoods(viewHolder)
                }
                val state = stateMap?.run { viewHolder.item?.id?.let { this.get(it) } }
                        ?: WEIGH_STATE
                if (state == WEIGH_STATE) {
//                    称重状态
                    viewHolder.scalesButton?.visibility = View.GONE
                    viewHolder.scalesButton2?.visibility = View.GONE
                    // Only the selected item in weigh state becomes the weigh input target; the
                    // deselect branch clears the target only if it still points at this item's
                    // field. GridView's measure binds position 0 to a view it does not show, so a
                    // target still shown for the same item is kept.
                    val target = activity.weighInputTextView
                    if (target?.isShown != true || (target.tag as? ViewHolder)?.item != viewHolder.item)
                        activity.weighInputTextView = viewHolder.mEditCount
                } else {
                    viewHolder.scalesButton?.visibility = View.VISIBLE
                    viewHolder.scalesButton2?.visibility = View.INVISIBLE
                }
            } else {
                // Unselected cells stop the animation and are left shrunk to 0.85, with inputs,
                // buttons and scale icons hidden.
                viewHolder.outGroup?.run {
                    (getTag(R.id.animator) as AnimatorSet?)?.run {
                        end()
                    }
                }
                viewHolder.outGroup?.scaleX = 0.85f
                viewHolder.outGroup?.scaleY = 0.85f
                viewHolder.gridGroup?.isHovered = false
                viewHolder.gridGroup?.isSelected = false
                viewHolder.mEditCount?.isSelected = false
                viewHolder.mEditCount?.isActivated = false
                viewHolder.mBtnView?.visibility = View.GONE
                viewHolder.mRepealButton?.visibility = View.GONE
                viewHolder.scalesButton?.visibility = View.GONE
                viewHolder.scalesButton2?.visibility = View.GONE
                // The weigh target is dropped only when it is this cell's field, so deselecting a
                // row does not disturb the selected row's target.
                if (activity.weighInputTextView == viewHolder.mEditCount)
                    activity.weighInputTextView = null
            }
        }
    }


    /**
     * Turns on the hovered look when goodsLock holds this row's item with lockState 2. In
     * three-column mode the popup's group shows it instead of the cell. A group that is already
     * hovered is left alone.
     */
    fun lockActivated(viewHolder: ViewHolder) {
        val isActivated = if (columnNum == 3)
            sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered
        else
            viewHolder.gridGroup?.isHovered

        Log.e("smoothScrollToPosition", "lockActivated  isActivated:$isActivated")
        if (isActivated != true && viewHolder.item?.id == goodsLock.detailId) {
            val lockState = goodsLock.lockState
            Log.e("smoothScrollToPosition", "lockActivated  lockState:$lockState")
            if (lockState == 2) {
                if (columnNum == 3) {
                    sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered = true
                } else {
                    viewHolder.gridGroup?.isHovered = true
                }
            }
        }
    }

    /**
     * The reverse of lockActivated: the hovered look is cleared for this row's item once its lock
     * state is no longer 2.
     */
    fun unlockActivated(viewHolder: ViewHolder) {
        val isActivated = if (columnNum == 3)
            sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered
        else
            viewHolder.gridGroup?.isHovered

        Log.e("smoothScrollToPosition", "unlockActivated  isActivated:$isActivated")
        if (isActivated == true && viewHolder.item?.id == goodsLock.detailId) {
            val lockState = goodsLock.lockState
            Log.e("smoothScrollToPosition", "unlockActivated  lockState:$lockState")
            if (lockState != 2) {
                if (columnNum == 3) {
                    sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered = false
                } else {
                    viewHolder.gridGroup?.isHovered = false
                }
            }
        }
    }

    /**
     * 保存全部数据
     */
    fun onSortingCommodityListSave(items: List<SortingCommodityCustomerList>, isPrint: Boolean) {
        // Scale readings are stopped while saving, and the previous target is put back on error
        // and on completion.
        val dataTextView = activity.weighInputTextView
        activity.weighInputTextView = null
        // Printing is started separately and does not wait for the save, so a print can go out
        // even if the save later fails.
        if (isPrint) {
            onPrintLabel(items, true, false)
        }
        Observable.fromCallable {
            // Runs on an io thread. A network check that fails ends the save through the error
            // handler.
            UIUtils.checkNetwork(activity)
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "正在批量提交分拣数据")
            val sortedItems = SortingCommodityCustomerItems()
            sortedItems.items = items
            // A JSON round-trip deep-copies the items, so setting count to previousCount changes
            // only the copies that are sent. The displayed rows change only on success.
            val customer: SortingCommodityCustomerItems = JsonEngineUtil.fromJson(
                    JsonEngineUtil.toJson(sortedItems), SortingCommodityCustomerItems::class.java)
            val customerItems = customer.items as List<SortingCommodityCustomerList>
            customerItems.forEach {
                it.count = it.previousCount
            }

            ApiManager.getApiService().toUpdateFreshOrder(
                    AppConfig.get().currentAccessToken!!,
                    activity.timeRange?.beginTime!!,
                    activity.timeRange?.endTime!!, JsonEngineUtil.toJson(customerItems)
            ).execute().run {
                body()
                // A non-null exception from the response analysis is thrown and reaches the error
                // handler.
                ApiException.analyzeResponse(this, ApiCode.TO_UPDATE_FRESH_ORDER)?.let {
                    BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "批量提交分拣数据异常")
                    throw it
                }
            }
            Unit
        }.compose(activity.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
        }, {
            activity.weighInputTextView = dataTextView
            loadingDialogFragment?.dismiss()
            it.printStackTrace()
            UIUtils.handleError(mContext, it)
        }, {
            activity.weighInputTextView = dataTextView
            loadingDialogFragment?.dismiss()
            // After success every saved row is marked finished with count set to its previous
            // count, and the listener is told whether the whole list is now finished.
            items.forEach {
                it.updateStatus = 1
                it.count = it.previousCount
            }
            mUpdateListener.invoke(toAllItemsFinish(), true,  false)
            ToastUtil.showToast(
                    mContext,
                    "数据保存成功"
            )
        }, {
            // This last handler runs on subscribe and shows the loading dialog before the request
            // starts.
            loadingDialogFragment = LoadingDialogFragment()
            val bundle = Bundle()
            bundle.putString("msg", "保存数据中")
            loadingDialogFragment?.arguments = bundle
            loadingDialogFragment?.show(activity.supportFragmentManager, "LoadingDialogFragment")

        })

    }


    /**
     * Asks the server whether the row's item can be saved now, then branches: save directly, defer
     * to the status listener, or show the lock held on the item.
     */
    private fun onCheckSortingCommodityStatus(v: View?, newCount: Double, newCountAux: Double?, isPrint: Boolean) {
        val viewHolder = (v?.tag as ViewHolder)
        val item = viewHolder.item ?: return
        // The gift flag is sent as "1" or "0".
        val isGift = if (item.gift == true) 0b1 else 0b0
        // The request needs a non-null access token, product id, order numbers, time range and
        // item id; a null among them throws, and the throw is passed to the error handler.
        Observable.create<ApiResult<SortingCommodityStatus>> { subscriber ->
            try {
                val execute = ApiManager.getApiService()
                        .toFreshSortingStatus(AppConfig.currentAccessToken!!,
                                item.lastProductId!!,
                                item.orderNums!!,
                                activity.timeRange?.beginTime!!,
                                activity.timeRange?.endTime!!,
                                isGift.toString(),
                                item.id!!).execute()
                // Any other error code is thrown to the error handler.
                val exception = ApiException.analyzeResponse(execute, ApiCode.TO_FRESH_SORTING_STATUS)
                // Code 525 is passed on so the locked state can be shown instead of an error
                if (exception != null && exception.apiErrorCode != 525) {
                    throw exception
                }
                subscriber.onNext(execute.body()!!)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // After onError the emitter is already terminated, so this onComplete is ignored
                // and only runs on the success path.
                subscriber.onComplete()
            }
        }
                .compose(activity.bindToLifecycle<ApiResult<SortingCommodityStatus>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ApiResult<SortingCommodityStatus>> { result ->
                    if (result.code != 525) {
                        // Any code other than 525 clears the locked look before the result is
                        // used.
                        unlockActivated(viewHolder)
                        val data = result.data
                        // sortingStatus true defers the save to the activity through the status
                        // listener with the stored values; otherwise the save goes ahead at once.
                        if (data != null && data.sortingStatus) {
                            mItem = item
                            mIsPrint = isPrint
                            mNewCount = newCount
                            mNewCountAux = newCountAux
                            if (mCheckSortingCommodityStatusListener == null) {
                                activity.checkSortingListener()
                            }
                            mCheckSortingCommodityStatusListener.invoke()
                        } else {
                            onSortingCommoditySave(item, newCount, newCountAux, isPrint, false)
                        }
                    } else {
                        // The 525 reply passes the server's message on and marks the row locked.
                        syncLockState(item.id, viewHolder, result.message)
                    }
                },
                        Consumer<Throwable> {
                            // The check's loading dialog is closed on both error and completion;
                            // it was opened on subscribe below.
                            checkLoadingDialogFragment?.dismiss()
                            it.printStackTrace()
                            UIUtils.handleError(mContext, it)
                        },
                        Action {
                            checkLoadingDialogFragment?.dismiss()
                        },
                        Consumer<Disposable> {
                            checkLoadingDialogFragment = LoadingDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("msg", "校验数据中")
                            checkLoadingDialogFragment?.arguments = bundle
                            checkLoadingDialogFragment
                                    ?.show(activity.supportFragmentManager, "checkLoadingDialogFragment")
                        })

    }

    /**
     * Records that the server reports this item locked with state 2, shows the locked look and
     * shows the server's message.
     */
    fun syncLockState(id: String?, viewHolder: ViewHolder, message: String?) {
        goodsLock.detailId = id
        goodsLock.lockState = 2
        lockActivated(viewHolder)
        ToastUtil.showToast(activity, message)
    }

    /**
     * Saves one row's counts and, when asked, prints its label first. On success it marks the row
     * finished, reports progress and moves to the next unfinished row.
     */
    fun onSortingCommoditySave(item: SortingCommodityCustomerList, newCount: Double, newCountAux: Double?, isPrint: Boolean, isSortingStatus: Boolean) {
        val weighInputTextView = activity.weighInputTextView
        activity.weighInputTextView = null
        if (isPrint) {
            // The label is printed from a clone that carries the new counts, so the row itself
            // changes only after a successful save.
            val printItem = item.clone()
            printItem.auxCount = newCountAux
            printItem.count = newCount
            onPrintLabel(arrayListOf(printItem), false, isSortingStatus)
        }
        Observable.fromCallable {
            UIUtils.checkNetwork(activity)
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "正在提交分拣数据")
            // The row is deep-copied through JSON, and the copy takes the new counts for the
            // request.
            val submitItem = JsonEngineUtil.fromJson(JsonEngineUtil.toJson(item),
                    SortingCommodityCustomerList::class.java)
            submitItem.count = newCount
            submitItem.auxCount = newCountAux
            val submitList = arrayListOf(
                    submitItem
            )
            val response = ApiManager.getApiService()
                    .toUpdateFreshOrder(AppConfig.get().currentAccessToken!!,
                            activity.timeRange?.beginTime!!,
                            activity.timeRange?.endTime!!,
                            JsonEngineUtil.toJson(submitList)).execute()
            response.body()
            // An error from the response analysis is thrown so the error handler restores the
            // weigh target and shows the problem.
            val e = ApiException.analyzeResponse(response, ApiCode.TO_UPDATE_FRESH_ORDER)
            if (e != null) {
                BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "提交分拣数据异常")
                throw e
            }
            return@fromCallable
        }
                .compose(activity.bindToLifecycle<Unit>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Unit>
                        {

                        },
                        Consumer
                        {
                            activity.weighInputTextView = weighInputTextView
                            loadingDialogFragment?.dismiss()
                            it.printStackTrace()
                            UIUtils.handleError(mContext, it)
                        },
                        Action {
                            // The weigh target is restored before the jump, so the next row's bind
                            // can replace it.
                            activity.weighInputTextView = weighInputTextView; loadingDialogFragment?.dismiss()
                            item.updateStatus = 1
                            item.count = newCount
                            item.auxCount = newCountAux
                            println("newCount:$newCount,newCountAux:$newCountAux")
                            // Reports progress before moving the selection on.
                            updateSortingStatus(isSortingStatus)
                            onJumpNextItem(item)
                        },
                        Consumer<Disposable>
                        {
                            // Runs on subscribe: opens the save's loading dialog, which the
                            // completion or error handler above closes.
                            loadingDialogFragment = LoadingDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("msg", "保存数据中")
                            loadingDialogFragment?.arguments = bundle
                            loadingDialogFragment
                                    ?.show(activity.supportFragmentManager, "LoadingDialogFragment")
                        })
    }

    /**
     * Batch save with printing. A USB printer connection goes straight to saving every item from
     * the activity. Otherwise a saved Bluetooth address is required and checked off the main
     * thread first.
     */
    fun onCheckPrint() {
        val printDeviceAddress = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
        val printBluetoothUtils = PrintBluetoothUtils.instance
        if (printBluetoothUtils.usbDeviceConnection != null) {
            onSortingCommodityListSave(activity.getItems(), true)
        } else {
            // With no saved address the user is sent to the connect flow through the listener.
            if (printDeviceAddress.isBlank()) {
                mPrintConnectListener.invoke()
                return
            }
            Observable.create(CheckPrintConnectSubscribe(printDeviceAddress))
                    .compose(activity.bindToLifecycle<Boolean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> { result ->
                        if (result) {
                            onSortingCommodityListSave(activity.getItems(), true)
                        } else {
                            // A failed check or a thrown error also leads to the connect flow
                            // instead of saving.
                            mPrintConnectListener.invoke()
                        }
                    },
                            Consumer<Throwable> {
                                it.printStackTrace()
                                mPrintConnectListener.invoke()
                            },
                            Action {
                            },
                            Consumer<Disposable> {
                            })
        }
    }


    /**
     * Prints one label per item, over USB when a USB connection exists and over Bluetooth
     * otherwise. The fetching and printing run on an io thread, separately from the save.
     */
    private fun onPrintLabel(items: List<SortingCommodityCustomerList>, isBatchSorting: Boolean, isSortingStatus: Boolean) {
        Observable.fromCallable {
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG,"正在打印分拣数据")

            val mCurrentLabelList: MutableList<CustomLabel>

            val instance = PrintBluetoothUtils.instance
            if (instance.usbDeviceConnection != null){//优先usb打印

                // The label style is fetched only while the stored font size is still -1, that is,
                // before a style has been stored. A 525 error is tolerated, and any other error
                // aborts the print.
                val savedLabelStyle = SPUtils.get(mContext, Contants.FONT_SIZE,-1)//已保存的字号，-1表示尚未获取标签样式
                if (savedLabelStyle == -1 ){
                    val getCustomLabelStyleResponse = ApiManager.getApiService().getCustomLabelStyle(AppConfig.currentAccessToken!!).execute()//获取标签样式
                    val e = ApiException.analyzeResponse(getCustomLabelStyleResponse,ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val errorCode = e?.apiErrorCode
                    if(e!=null && (errorCode == null || errorCode!= 525)){throw e}

                    val value = getCustomLabelStyleResponse.body()?.data
                    val style = value?.style
                    if (style != null) {
                        // The style arrives URL-encoded JSON. Once decoded and parsed, its size,
                        // font size, line spacing and bold flag are stored in preferences for
                        // later prints.
                        val decode = URLDecoder.decode(style, "UTF-8")
                        println("style------decode:$decode")
                        val customStyle = JsonEngineUtil.fromJson<CustomLabelStyle>(decode, CustomLabelStyle::class.java)
                        SPUtils.put(mContext, "labelSize", customStyle?.labelRule)
                        SPUtils.put(mContext, Contants.FONT_SIZE, customStyle?.textSize)
                        SPUtils.put(mContext, Contants.LINE_SPACE, customStyle?.lineSpace)
                        SPUtils.put(mContext, "isBold", customStyle?.isBold)
                    }
                }

                // The label list is fetched for every print and sorted by sortNum before printing.
                val label = ApiManager.getApiService().getCustomLabelList(AppConfig.currentAccessToken!!).execute()
                val labelException = ApiException.analyzeResponse(label,ApiCode.GET_CUSTOM_LABEL_LIST)
                if(labelException!=null){throw labelException}

                mCurrentLabelList = label.body()?.data as MutableList<CustomLabel>
                mCurrentLabelList.sortBy { it.sortNum }  //标签从小到大进行排序

                // The USB endpoint must be non-null as well as the connection, or the double-bang
                // throws.
                BluetoothUtils.onUsbPrint(mContext,instance.usbDeviceConnection!!,instance.endpoint!!
                        ,items,mCurrentLabelList)

            } else {//蓝牙打印
                // The Bluetooth path needs the saved device address and throws BluePrintException
                // when the device status check does not report auto-connect.
                val connectedDeviceAddress = SPUtils.get(mContext,Contants.PRINT_CONNECTED_DEVICE_ADDRESS,"").toString()
                //蓝牙设备连接
                val getBlueDeviceStatus = BluetoothUtils.getBlueDeviceStatus(connectedDeviceAddress)
                if (!getBlueDeviceStatus.isAutoConnect){
                    throw BluePrintException(getBlueDeviceStatus.exceptionStr)
                }

                val savedLabelStyle = SPUtils.get(mContext, Contants.FONT_SIZE,-1)//已保存的字号，-1表示尚未获取标签样式
                if (savedLabelStyle == -1 ){
                    val getCustomLabelStyleResponse = ApiManager.getApiService().getCustomLabelStyle(AppConfig.currentAccessToken!!).execute()//获取标签样式
                    val e = ApiException.analyzeResponse(getCustomLabelStyleResponse,ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val errorCode = e?.apiErrorCode
                    if(e!=null && (errorCode == null || errorCode!= 525)){throw e}

                    val value = getCustomLabelStyleResponse.body()?.data
                    val style = value?.style
                    if (style != null) {
                        val decode = URLDecoder.decode(style, "UTF-8")
                        println("style------decode:$decode")
                        val customStyle = JsonEngineUtil.fromJson<CustomLabelStyle>(decode, CustomLabelStyle::class.java)
                        SPUtils.put(mContext, "labelSize", customStyle?.labelRule)
                        SPUtils.put(mContext, Contants.FONT_SIZE, customStyle?.textSize)
                        SPUtils.put(mContext, Contants.LINE_SPACE, customStyle?.lineSpace)
                        SPUtils.put(mContext, "isBold", customStyle?.isBold)
                    }
                }

                val label = ApiManager.getApiService().getCustomLabelList(AppConfig.currentAccessToken!!).execute()
                val labelException = ApiException.analyzeResponse(label,ApiCode.GET_CUSTOM_LABEL_LIST)
                if(labelException!=null){throw labelException}

                mCurrentLabelList = label.body()?.data as MutableList<CustomLabel>
                mCurrentLabelList.sortBy { it.sortNum }  //标签从小到大进行排序
                //这里是蓝牙打印
                val mPrintSocket = BluetoothUtils.onConnectAndPrint(mContext,connectedDeviceAddress, items, mCurrentLabelList,mPrintConnectListener)
                // The socket result is only logged; failures reach the error handler below.
                println("=====================================.onNext(onPrintLabel,mPrintSocket=$mPrintSocket")

            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                { result ->
                    println("**************************PrintLabelConsumer*****************************$result")
                }
        ,{//打印出错，刷新列表
            // A print failure only rebinds the grid; it does not undo a save.
            it.printStackTrace()
            notifyDataSetChanged()
        }
        ,{//打印完成
            ToastUtil.showToast(mContext,"打印完成")
            if (isBatchSorting) {
                //批量分拣时暂无额外处理
            }
        }
        ,{
            ToastUtil.showToast(mContext,"打印开始")
        })
    }

    /**
     * Tells the listener whether every row is finished, with false for the batch flag, after a
     * single-row save.
     */
    fun updateSortingStatus(isSortingStatus: Boolean) {
        mUpdateListener(toAllItemsFinish(),false,isSortingStatus)
    }

    //所有条目的updateStatus都为1时才算全部完成
    private fun toAllItemsFinish():Boolean{
        // all returns true for an empty list, so an empty grid counts as finished.
        return listData.all { it.updateStatus == 1 }
    }

    /**
     * Has to be called before any save completes, because mUpdateListener has no default.
     */
    fun setUpdateListener(listener: (Boolean, Boolean, Boolean) -> Unit) {
        this.mUpdateListener = listener
    }

    /**
     * Has to be called before a status check can return sortingStatus true.
     */
    fun setCheckSortingCommodityStatusListener(listener: () -> Unit) {
        this.mCheckSortingCommodityStatusListener = listener
    }


    /**
     * Handles taps on a cell's count field in inline mode.
     */
    inner class CountClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder
            // A first tap on another row selects it: the old lock is released, the new row is
            // locked, scrolled to the top and redrawn.
            if (selectedItem != viewHolder.item) {
                //unlock the last one
                unlockGoods(selectedItem)

                //lock the current one
                lockGoods(viewHolder)

                //record the selectedItem
                selectedItem = viewHolder.item

                //scroll to the position
                viewHolder.position?.let {
                    activity.findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
                }
                notifyDataSetChanged()
            } else {
                // A tap on the selected multi-sorting row opens split entry. The flag passed says
                // whether goodsLock holds the item in state 2.
                if (viewHolder?.item?.isMultiSorting!!) {
                    println("viewHolder---CountClickListener:${viewHolder?.item}")
                    mSplitListener(viewHolder, goodsLock.detailId == viewHolder.item?.id && goodsLock.lockState == 2)
                } else {
                    // Otherwise the row switches to keyboard entry.
                    changeToKeyboardMode(v as TextView)
                    val appData = AppConfig.get()
                    // The hint about the scale icon is shown once. showWeighTip is cleared and the
                    // config saved straight after showing it, so later taps skip it.
                    if (appData.showWeighTip) {
                        val tooltip = Tooltip.make(
                                activity,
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

    /**
     * Handles clicks on the popup's views and branches on the clicked view's id; each view's tag
     * must be the row holder.
     */
    inner class WindowClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder
            if (v != null && v.id == R.id.mEditCount) {
                // A multi-sorting item opens split entry, the same as a tap on an inline count
                // field.
                if (viewHolder?.item?.isMultiSorting!!) {
                    //多次分拣的商品，弹出分货输入框
                    val isHold = goodsLock.detailId == viewHolder.item?.id && goodsLock.lockState == 2
                    println("viewHolder---WindowClickListener:${viewHolder?.item}")
                    mSplitListener(viewHolder, isHold)
                } else {
                    //1、切换电子秤图标显示/隐藏的状态
                    activity.weighInputTextView = null
                    // The popup's count field becomes the keyboard target and KEYBOARD_STATE is
                    // stored for the item. The popup's own scale buttons are toggled the way
                    // changeToKeyboardMode toggles a cell's.
                    activity.editorKeyboard = v as TextView
                    stateMap?.set(viewHolder.item?.id!!, KEYBOARD_STATE)
                    val scalesButton = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton)
                    val scalesButton2 = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton2)
                    scalesButton?.visibility = View.VISIBLE
                    scalesButton2?.visibility = View.INVISIBLE




                    //2、切换成键盘输入状态
                    val dialogFragment = NumberKeyboardDialogFragment()
                    dialogFragment.showKeyboard(activity.supportFragmentManager)

                    // The trimmed value is highlighted so it is clear what the keyboard edits.
                    var quantity = (v as TextView).text.toString()
                    quantity = quantity.trim()
                    val end = quantity.length
                    if (end > 0) {
                        val ss = SpannableStringBuilder(quantity)
                        ss.setSpan(BackgroundColorSpan(Color.parseColor("#74bd4c")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(ForegroundColorSpan(Color.WHITE), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        (v as TextView).setText(ss, TextView.BufferType.SPANNABLE)
                    }
                }
            } else if (v != null && v.id == R.id.scalesButton) {
                // Weigh mode points scale input at the popup's count field rather than the cell's,
                // then hides both scale icons.
                val mEditCount = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)
                val scalesButton2 = sortingWindow?.contentView?.findViewById<View>(R.id.scalesButton2)
                //1、取消键盘输入状态
                activity.editorKeyboard = null


                //2、将电子秤的输入内容显示在输入框中
                activity.weighInputTextView = mEditCount


                //3、更新电子秤图标状态
                val viewHolder = v.tag as ViewHolder
                stateMap?.set(viewHolder.item?.id!!, WEIGH_STATE)
                //隐藏电子秤图标
                v.visibility = View.GONE
                scalesButton2?.visibility = View.GONE

            } else if (v != null && v.id == R.id.auxCountTextView) {
                // The aux field takes keyboard input; scale readings only ever go to the main
                // count.
                activity.weighInputTextView = null
                activity.editorKeyboard = v as TextView


                val dialogFragment = NumberKeyboardDialogFragment()
                dialogFragment.showKeyboard(activity.supportFragmentManager)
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
                // The note view shows the selected row's remark, since the popup always belongs to
                // the selected row.
                selectedItem?.productRemark?.let {
                    ContentDetailDialogFragment().showContentDetailDialogFragment(activity.supportFragmentManager, "商品备注", it)
                }
            }
        }
    }


    /**
     * Handles taps on a cell and on unselected repeal views. itemViewType is the column count
     * passed by getView; 3 selects popup behaviour.
     */
    inner class ItemClickListener(private var itemViewType: Any?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val viewHolder = v?.tag as ViewHolder

            // A tap on the selected row changes no selection; in three-column mode it only reopens
            // a popup that is closed.
            if (selectedItem == viewHolder.item) {
                BuglyLog.d(TAG, "当前的item已被选中，忽略")

                if (itemViewType == 3 && sortingWindow?.isShowing != true) {
                    //如果当前正在显示分拣窗口，就不执行后面的操作
                    showWindow(viewHolder)
                }

                return
            }

            // dismissWindow releases the previous lock and clears the selection, so this branch
            // does not unlock again.
            if (itemViewType == 3) {
                //如果当前正在显示分拣窗口，就隐藏窗口
                dismissWindow()

                //lock the current one
                lockGoods(viewHolder)

                //record the selectedItem
                selectedItem = viewHolder.item

                //scroll to the position
                viewHolder.position?.let {
                    val paddingTop = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop
                    val topMarginTop = viewHolder.outGroup?.top
                    // If the cell is already at the top, the popup opens now. Otherwise the holder
                    // is kept and the popup waits for the scroll to bring the cell up.
                    if (topMarginTop != null && topMarginTop == paddingTop) {
                        saveViewHolder = null
                        showWindow(viewHolder)
                    } else {
                        saveViewHolder = viewHolder
                    }
                    Log.e("SortingWindow", "paddingTop:$paddingTop,top:$topMarginTop,saveViewHolder:${saveViewHolder}")
                    activity.findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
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
                    // Inline mode follows the same pattern as CountClickListener's first tap.
                    activity.findViewById<GridView>(R.id.mSortingCommodityGridView).smoothScrollToPositionFromTop(it, 0)
                }
                notifyDataSetChanged()
            }

        }
    }


    /**
     * 商品备注点击
     */
    inner class NoteClickListener : View.OnClickListener {
        /**
         * Handles taps on a cell's note area. On the selected row it opens the full remark, and on
         * any other row it selects that row the same way a cell tap does.
         */
        override fun onClick(v: View?) {
            val holder = (v?.tag as ViewHolder)

            if (selectedItem == holder.item) {
                //显示备注详情
                var content = selectedItem?.productRemark
                if (content != null) {
                    var contentDetailDialogFragment = ContentDetailDialogFragment()
                    contentDetailDialogFragment.showContentDetailDialogFragment(activity.supportFragmentManager,"商品备注",content)
                }
            } else {
                unlockGoods(selectedItem)
                lockGoods(holder)

                //设置选中项
                selectedItem = holder.item

                holder.position?.let {
                    val mSortingCommodityGridView = activity.findViewById<GridView>(R.id.mSortingCommodityGridView)
                    mSortingCommodityGridView.smoothScrollToPositionFromTop(it, 0)
                }

                //更新数据
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Save with printing. A USB connection saves at once, and with no saved Bluetooth address the
     * user is asked to connect. Otherwise the saved device is connected off the main thread and
     * the SaveAndPrint handlers deal with the outcome.
     */
    inner class SaveAndPrintClickListener : View.OnClickListener {
        /**
         * Gives the SaveAndPrint handlers, which receive this listener, a way to reach the outer
         * adapter.
         */
        val adapter get() = this@SortingCommodityGridAdapter

        override fun onClick(v: View?) {
            var address =
                SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()

            val printBluetoothUtils = PrintBluetoothUtils.instance
            if (printBluetoothUtils.usbDeviceConnection != null) {
                checkCountAndSavePrint(v, true)
            } else if (address.isBlank()) {
                showDialogConnectPrintDeviceAndSetCurrentPrintView(v)
            } else {
                //连接已保存的打印设备
                Observable.create(SaveAndPrintConnect(address))
                    .compose(activity.bindToLifecycle<Boolean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        SaveAndPrintSuccessConsumer(this, v!!),
                        SaveAndPrintErrorConsumer(this, v),
                        SaveAndPrintEmptyAction,
                        SaveAndPrintDisposableConsumer
                    )

            }
        }
    }


    /**
     * Per-cell view references plus the bound item and position, refreshed on every bind. Fields
     * for views missing from the inflated layout stay null.
     */
    inner class ViewHolder {
        var mLlClickNote: View? = null
        var contentGroup: ViewGroup? = null
        var leftPaddingView: View? = null
        var rightPaddingView: View? = null
        var outGroup: ViewGroup? = null
        var mStockout: View? = null
        var tvStockOut: TextView? = null
        var mSplitPrint: View? = null
        var mRepealView: View? = null
        var mRepealButton: View? = null
        var mBtnView: View? = null
        var gridGroup: ViewGroup? = null
        var mEditCount: TextView? = null
        var mSortingCommodityGridItemNote: TextView? = null
        var mGridItemSave: Button? = null
        var mGridItemSaveAndPrint: Button? = null
        var mSortingCommodityGridItemNoteLable: ImageView? = null

        var mSortingCommodityGridItemName: TextView? = null// 销售品名称：
        /**
         * Set only for real rows; blank filler cells keep the values of whatever row the view last
         * showed.
         */
        var position: Int? = null
        var item: SortingCommodityCustomerList? = null
        var gridBackground: ViewGroup? = null
        var mSortingCommodityGridItemPreviousCount: TextView? = null// 上次购买
        var mSortingCommodityGridItemLabel: View? = null// 标签
        //辅单位使用数量标签
        var auxCountTextView : TextView? = null
        var auxLayout: View? = null
        //辅单位数量textview
        var unitNameTextView1: TextView? = null
        //销售单位数量textview
        var unitNameTextView2: TextView? = null
        var unitNameTextView3: TextView? = null
        //辅单位上次购买标签
        var previousAuxCountTextView : TextView? = null
        var previousAuxCountTextView3 : TextView? = null
        //辅单位价格上次购买标签
        var previousAuxCountLayout: View? = null
        var previousAuxCountLayout3: View? = null

        var unitNameTextView4: TextView? = null

        var scalesButton: View? = null
        var scalesButton2: View? = null

        var unitNameText3: TextView? = null
    }


    /**
     * WEIGH_STATE and KEYBOARD_STATE are the values stored in stateMap.
     */
    companion object {
         // 重量模式
        const val WEIGH_STATE = 1
        //键盘模式
        const val KEYBOARD_STATE = 0
        var TAG: String = SortingCommodityGridAdapter::class.java.simpleName
        /**
         * Returns the rate of the row that contains v, or 1.0 when no row, item or rate is found.
         */
        fun getRateByView(v: View?): Double {
            var viewHolder = findViewHolderByView(v)
            if(viewHolder != null && viewHolder?.item != null && viewHolder?.item?.rate != null){
                return viewHolder?.item?.rate!!
            }
            return 1.0
        }
        /**
         * 向上查找item根view上的ViewHolder
         */
        private fun findViewHolderByView(v: View?): ViewHolder? {
            // Checks v's own tag first, then walks up through the parents until a tag holds a
            // ViewHolder.
            LoggerUtils.debug(this,"findViewHolderByView")
            if (v == null) {
                return null
            }
            var view = v
            var tag = view?.tag
            if (tag != null && tag is ViewHolder) {
                return tag
            }

            while (view?.parent != null) {
                // The top of the hierarchy has a parent that is not a View, so the safe cast ends
                // the walk with null.
                view = view?.parent as? View ?: return null
                tag = view?.tag
                if (tag != null && tag is ViewHolder) {
                    return tag
                }
            }
            return null
        }
    }

}
