package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.GoodsLock
import com.elnora.yfj.model.SortingCommodityCustomerList
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SortingCommodityGridAdapter(internal val mContext: Context, private val columnNum: Int) : MyBaseAdapter<SortingCommodityCustomerList>() {
    private var selectedItem: SortingCommodityCustomerList? = null

    companion object {
        private val WEIGH_STATE = 0
        private var KEYBOARD_STATE = 1
    }

    internal var stateMap: MutableMap<String, Int>? = null

    private var sortingWindow: PopupWindow? = null
    private var isAutoScroll = false
    var mTempHolder: SortingCommodityGridAdapter.ViewHolder? = null
    var mWindowEditCount: TextView? = null
    var mWindowSplitPrint: View? = null

    var isJumpToNext = false

    fun showWindow(viewHolder: ViewHolder?) {
        Log.d("SortingWindow", "showWindow viewHolder:" + viewHolder)
        println("onJumpNextItem  showWindow  selectedItem:" + selectedItem)
        // The popup is only used in the three-column layout; every other layout returns here with
        // nothing shown.
        if(columnNum!=3){
            return
        }

        this.isAutoScroll = false
        val outGroup = viewHolder?.outGroup
        val top = outGroup?.top
        val paddingTop = outGroup?.paddingTop

        val top1 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).top
        val paddingTop1 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop

        Log.d("SortingWindow","showWindow top:"+top+",paddingTop:"+paddingTop+",top1:"+top1+"，paddingTop1："+paddingTop1)
        // The popup opens only when the holder's group sits at the grid's top padding, i.e. in the
        // first visible row. Otherwise the selection is cleared so a later call will not show a
        // stale item.
        if (top==null || top != paddingTop1) {
            selectedItem = null
            return
        }
        var width = 0
        var height = 0
        if (sortingWindow == null) {
            val screenWidth = mContext.resources.displayMetrics.widthPixels
            val columnSpace = mContext.resources.getDimensionPixelSize(R.dimen.dp18)
            // Default size, replaced in show() by the anchor's measured size. For example,
            // screenWidth 1000 and columnSpace 36 give ((800 - 72) / 3) = 242.
            width = ((screenWidth * 4 / 5) - (columnSpace * 2)) / 3
            height = mContext.resources.getDimensionPixelSize(R.dimen.dp176) * 2
            val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_sorting_commodity_grid_4, null)
            sortingWindow = PopupWindow(inflate, width, height, false)
        }

        // This guard keeps the popup from being opened twice, or opened with no selected item.
        if ((sortingWindow?.isShowing) != true && selectedItem != null ) {
            if (outGroup != null) {
                show(outGroup, selectedItem,viewHolder)
            }
        }
    }

    fun setTempHolder() {
        // The tag of the popup's count view has to be a ViewHolder whenever that view exists, or
        // this cast throws.
        mTempHolder = if (mWindowEditCount != null) mWindowEditCount?.tag as ViewHolder else null
    }


    fun show(anchor: View, item: SortingCommodityCustomerList?,viewHolder: ViewHolder?) {
        // The work is posted so it runs after layout, when the anchor's width, height, left and
        // top hold real values. The item must be non-null, or the `!!` below throws.
        anchor.post {
            var paddingLeft = anchor.paddingLeft
            var paddingTop = anchor.paddingTop
            // An item that was deselected before the post ran gets no popup.
            if (item!!.isSelected) {
                var width = anchor.width
                var height = anchor.height
                var left = anchor.left + paddingLeft

                var top = anchor.top + paddingTop

                sortingWindow?.width = width
                sortingWindow?.height = height

                val mEditCount = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)
                mWindowEditCount = mEditCount
                val mSplitPrint = sortingWindow?.contentView?.findViewById<View>(R.id.mSplitPrint)
                mWindowSplitPrint = mSplitPrint
                // The popup's views carry the grid row's holder as a tag, so that handlers inside
                // the popup act on the row they mirror.
                mSplitPrint?.tag = viewHolder
                setTempHolder()

                var convertListener = object : GridViewHolder.ConvertListener() {
                    override fun convert(viewHolder: SortingCommodityGridAdapter.ViewHolder?, item: SortingCommodityCustomerList?, position: Int) {
                        viewHolder?.bindListener()

                    }
                }
                var bindLister = object : GridViewHolder.BindListener() {
                    override fun bind(viewHolder: SortingCommodityGridAdapter.ViewHolder?, group: ViewGroup?, item: SortingCommodityCustomerList?) {
                        viewHolder?.mWindowEditLayout()
                    }
                }
                var grisViewHolder = GridViewHolder(sortingWindow?.contentView, item, convertListener, bindLister)
                grisViewHolder.bind(anchor, item)

                // Dismissing by any route, including a touch outside the popup, goes through
                // dismissWindow(), so the goods lock is released.
                sortingWindow?.setOnDismissListener {

                    dismissWindow()
                }
                sortingWindow?.showAsDropDown(anchor, left, top)
            }
        }
    }

    fun dismissWindow() {
        if (columnNum != 3) {
            return
        }
        if (sortingWindow != null && sortingWindow?.isShowing == true) {
            // The lock is released before selectedItem is cleared, because unlockGoods() needs the
            // item to match the lock's detailId.
            unlockGoods(selectedItem)
            selectedItem = null
            sortingWindow?.dismiss()
        }
    }

    private var goodsLock: GoodsLock = GoodsLock()

    var lastGoodsLock: GoodsLock = GoodsLock()
    var isTimeout: Disposable? = null

    internal fun lockGoods(viewHolder: ViewHolder?) {
        val item = viewHolder?.item ?: return
        // 已持有该商品的锁时不再重复加锁
        if (item.id == lastGoodsLock.detailId && lastGoodsLock.lockState == 1) {
            return
        }
        isJumpToNext = false
        Observable.create(ObservableOnSubscribe<ApiResult<Any>> { emitter ->
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ApiResult<Any>> { result ->
                            if (result.code == 200) {
                                // goodsLock changes only when the server answers 200. On a failure
                                // or any other code it keeps its earlier value.
                                goodsLock.detailId = item.id
                                goodsLock.lockState = 1
                            }
                        },
                        Consumer<Throwable> { t ->
                            println("goodsLock  lockGoods------------" + t.message)
                        })
    }

    private fun unlockGoods(item: SortingCommodityCustomerList?) {
        if (item == null) {
            return
        }
        val itemId = item.id
        // Only the item that currently owns goodsLock can be released. Any other id is ignored.
        if (itemId != goodsLock.detailId) {
            return
        }
        // Both names now refer to the same GoodsLock object, so setting lockState to 0 below also
        // marks goodsLock as released.
        lastGoodsLock = goodsLock
        if (lastGoodsLock.lockState != 1) {
            return
        }


        println("goodsLock,id:" + itemId)
        Observable.create(ObservableOnSubscribe<ApiResult<Any>> { emitter ->
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ApiResult<Any>> { result ->

                            lastGoodsLock.detailId = item.id

                            when (result.code) {
                                200 -> {
                                    // On any other code lockState stays 1, and lockGoods() will
                                    // then skip re-locking this same id.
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

    val onAttachStateChangeListener: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }


    fun changeToKeyboardModeAux(view: TextView) {
        // The weigh input and the keyboard target are kept exclusive: only one of the two is set
        // on the activity at a time.
        this.activity.weighInputTextView = null
        this.activity.editorKeyboard = view

        val newFragment = NumberKeyboardDialogFragment()
        val fm: FragmentManager = this.activity.getSupportFragmentManager()
        newFragment.showKeyboard(fm)
        // The text is written back trimmed. Whitespace at either end is dropped before it is
        // highlighted.
        val finalText = view.text.toString().trim()
        val finalTextLength = finalText.length
        // An empty field is left alone, since a span over a zero-length range would highlight
        // nothing.
        if (finalTextLength > 0) {
            val style = SpannableStringBuilder(finalText)
            style.setSpan(
                BackgroundColorSpan(Color.parseColor("#74bd4c")),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // With an inclusive end, characters typed after the text also get the white colour.
            // The background span, being exclusive, does not grow over them.
            style.setSpan(
                ForegroundColorSpan(Color.WHITE),
                0,
                finalTextLength,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            view.setText(style, TextView.BufferType.SPANNABLE)
        }
    }

    fun changeToKeyboardMode(view: TextView) {
        this.activity.weighInputTextView = null
        this.activity.editorKeyboard = view


        // The view's tag must be the row's ViewHolder, and its item must have a non-null id.
        // Otherwise the cast or the `!!` throws.
        val tagHolder = view.getTag()
        val tagViewHolder = tagHolder as ViewHolder
        if (this.stateMap != null) {
            // The mode is recorded per item id, so a row that is rebound for the same item can
            // restore keyboard mode.
            this.stateMap!![tagViewHolder.item?.id!!] = KEYBOARD_STATE
        }
        // In keyboard mode the first scales button is shown and the second is kept invisible, so
        // it still takes up its space.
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

    fun changeToWeighMode(view: TextView) {
        this.activity.editorKeyboard = null
        this.activity.weighInputTextView = view

        val tagHolder = view.getTag()
        val tagViewHolder = tagHolder as ViewHolder
        if (this.stateMap != null) {
            // The map entry is reset to weighing, which undoes the KEYBOARD_STATE written by
            // changeToKeyboardMode.
            this.stateMap!![tagViewHolder.item?.id!!] = WEIGH_STATE
        }
        tagViewHolder.scalesButton?.setVisibility(View.GONE)
        tagViewHolder.scalesButton2?.setVisibility(View.GONE)
        // Every row is rebound so that rows read the updated stateMap and clear any keyboard
        // highlight.
        notifyDataSetChanged();
    }


}
