package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.model.GoodsLock
import com.elnora.yfj.model.SortingCommodityCustomerList
import io.reactivex.disposables.Disposable

class SortingCommodityGridAdapter(
        private val mContext: Context,
        val columnNum: Int,
        private val layoutId: Int
) : MyBaseAdapter<SortingCommodityCustomerList>() {
    companion object {
        private val WEIGH_STATE = 0
        private var KEYBOARD_STATE = 1
        private var TAG = "SortingCommodityGridAdapter"
    }
    private var itemWidth: Int = 0
    private var itemWidth2: Int = 0
    var sortingWindow: PopupWindow? = null
    /**
     * The lateinit listeners throw UninitializedPropertyAccessException if they are invoked before
     * their setters run.
     */
    lateinit var mPrintConnectListener: () -> Unit
    var mWindowEditCount: TextView? = null
    lateinit var mSplitListener: (ViewHolder?, Boolean) -> Unit
    private var mWindowSplitPrint: View? = null
    lateinit var mCheckSortingCommodityStatusListener: () -> Unit
    private var mTempHolder: ViewHolder? = null
    lateinit var mUpdateListener: (Boolean, Boolean, Boolean) -> Unit
    var mIsPrint: Boolean? = null
    var mNewCount: Double? = null
    var mNewCountAux: Double? = null
    var mItem: SortingCommodityCustomerList? = null
    private var isJumpToNext = false
    private var isNeedToLockGoods: Boolean = false
    private var checkLoadingDialogFragment: LoadingDialogFragment? = null
    private var loadingDialogFragment: LoadingDialogFragment? = null
    var goodsLock = GoodsLock()
    var lastGoodsLock = GoodsLock()
    var selectedItem: SortingCommodityCustomerList? = null
    private var isTimeout: Disposable? = null
    private var scrollTimer: Disposable? = null
    private var isAutoScroll: Boolean = false
    var saveViewHolder: ViewHolder? = null
    private var stateMap: MutableMap<String, Int>? = mutableMapOf()

    init {
        val padding = mContext.resources.getDimension(R.dimen.dp40).toInt()
        val line = mContext.resources.getDimension(R.dimen.dp9).toInt()
        val padding2 = mContext.resources.getDimension(R.dimen.dp47).toInt()
        val outMetrics = mContext.resources.displayMetrics
        // Items are laid out within two fifths of the screen width. If displayMetrics is null, the
        // width falls back to 0, which makes itemWidth negative.
        val windowWidth = (outMetrics?.widthPixels ?: 0) * 2 / 5
        // A padding is taken off each side. For a 1000 px wide screen with dp40 resolving to 40
        // px, this gives 400 - 80 = 320.
        itemWidth = windowWidth - 2 * padding
        // This is a narrower width inside itemWidth, with dp47 padding removed from each side.
        itemWidth2 = itemWidth - 2 * padding2
    }

    override fun getCount(): Int {

        // Reports columnNum * columnNum extra positions beyond the data rows, plus columnNum more
        // when columnNum is 3. For example, 5 data items with columnNum 3 give 5 + 9 + 3 = 17
        // positions.
        return super.getCount() + columnNum * columnNum + if (columnNum == 3) columnNum else 0
    }


    override fun getItemViewType(position: Int): Int {
        // Every position shares one view type, equal to columnNum, so all rows use the same kind
        // of view.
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
        override fun onClick(v: View?) {
            checkCountAndSavePrint(v, false)
        }
    }

    // 拆单按钮点击监听
    inner class SplitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            showStockoutWindow(v)
        }
    }

    // 切换称重模式点击监听
    inner class SwitchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The clicked view's tag must be a ViewHolder whose mEditCount is set. Otherwise the
            // cast or the !! throws.
            val viewHolder = v?.tag as ViewHolder
            changeToWeighMode(viewHolder.mEditCount!!)
        }
    }

    /**
     * These listeners are created once and shared by all rows, so per-row state has to come from
     * the clicked view rather than from the listener.
     */
    private var windowClickListener = WindowClickListener()
    private var noteClickListener = NoteClickListener()
    private var saveAndPrintClickListener = SaveAndPrintClickListener()
    private var saveClickListener = SaveClickListener()
    private var switchClickListener = SwitchClickListener()
    private var splitClickListener = SplitClickListener()
    private var countClickListener = CountClickListener()

    private val onAttachStateChangeListener: View.OnAttachStateChangeListener

    init {
        onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                if (mWindowEditCount != null) {
                    // The tag of mWindowEditCount must be a ViewHolder, or the cast throws when
                    // the view detaches.
                    val holder = mWindowEditCount?.tag as ViewHolder
                }
            }

            override fun onViewAttachedToWindow(v: View) {
            }

        }
    }


}
