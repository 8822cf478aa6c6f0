/*
 * Drives the sorting screen for one commodity, showing its progress as a pie chart and an
 * "updated/total" counter, and fills a grid with that commodity's customer rows. The current
 * commodity is shared through mCurrentSortingCommodityList, which must be set before
 * toUpdateSortingCommodityCustomerList runs because it is dereferenced with !!. The grid adapter
 * reports confirmations back through an update listener, which advances the counter and redraws
 * the commodity's row in the RecyclerView. Scroll states of the grid hide the adapter's window and
 * show it again once scrolling stops. Confirm dialogs carry a tag so the ConfirmListener answers
 * can be told apart.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.view.PieView
import kotlin.jvm.internal.Ref

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {

    /**
     * True while the grid is touch-scrolled or flung, false again once it goes idle.
     */
    var isScroll: Boolean = false
    /**
     * Replaced on every call to toUpdateSortingCommodityCustomerList, so the batch button always
     * works on the latest grid.
     */
    var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    /**
     * The update listener changes updatedCount on this object in place, and the same object is
     * looked up with indexOf in the RecyclerView adapter's data.
     */
    var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null


    /**
     * Each call builds a new grid adapter and wires its listeners, dropping the previous adapter.
     */
    private fun toUpdateSortingCommodityCustomerList(list: List<SortingCommodityCustomerList>) {
        println("toUpdateSortingCommodityCustomerList：$list")

        val total = mCurrentSortingCommodityList!!.totalCount
        // Progress is a share of 360 degrees. For example, updatedCount 12 with total 48 gives
        // 90f. A negative updatedCount counts as 0, counts above total cap at 360f, and a total of
        // 0 gives 0f so there is no division by zero.
        val angle = if (total > 0) {
            (Math.max(mCurrentSortingCommodityList!!.updatedCount, 0) * 360f / total).coerceAtMost(360f)
        } else 0f
        // Only the pie's visibility is checked, but the pie and the counter are shown together.
        if (findViewById<PieView>(R.id.pieView).visibility != View.VISIBLE) {
            findViewById<PieView>(R.id.pieView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textNum).visibility = View.VISIBLE
        }

        findViewById<PieView>(R.id.pieView).updateProgress(angle)
        // Both numbers are clamped at zero, so 12 of 48 reads "12/48".
        findViewById<TextView>(R.id.textNum).text = StringBuilder().append(Math.max(mCurrentSortingCommodityList!!.updatedCount, 0)).append("/").append(Math.max(total, 0)).toString()

        // The toggleLayout tag must hold a Boolean, because a null or non-Boolean tag makes the
        // cast throw. True selects three columns and the matching item layout.
        val columnNum = if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) 3 else 2
        val gridAdapter = SortingCommodityGridAdapter(this@SortingCommodityMainActivity, columnNum, if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) {
            R.layout.item_sorting_commodity_grid_3
        } else R.layout.item_sorting_commodity_grid_2)
        sortingCommodityGridAdapter = gridAdapter
        gridAdapter.listData = list

        // The first row whose updateStatus is not 1. It is null when the list is empty or every
        // row has status 1.
        val selectedItem = list.firstOrNull { it.updateStatus != 1 }

        gridAdapter.setNeedToLockGoods(true)

        // A sorting-status change is ignored here. isFinish marks the whole commodity done, and
        // otherwise a single row or a batch was confirmed.
        gridAdapter.setUpdateListener { isFinish, isBatch, isSortingStatus ->
            if (isSortingStatus) {
                return@setUpdateListener
            }

            if (isFinish) {

                // On finish, updatedCount jumps straight to totalCount, so with total > 0 the pie
                // reaches 360 degrees.
                val newUpdateNum = mCurrentSortingCommodityList!!.totalCount
                // 商品的更新，全部确认分拣成功了
                mCurrentSortingCommodityList?.updatedCount = newUpdateNum


                val total = mCurrentSortingCommodityList!!.totalCount
                val angle = if (total > 0) {
                    (Math.max(newUpdateNum, 0) * 360f / total).coerceAtMost(360f)
                } else 0f

                if (findViewById<PieView>(R.id.pieView).visibility != View.VISIBLE) {
                    findViewById<PieView>(R.id.pieView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textNum).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.textNum).text = "${Math.max(newUpdateNum, 0)}/${Math.max(total, 0)}"

                findViewById<PieView>(R.id.pieView).updateProgress(angle)

                // Progress is drawn before jumpNextItem runs. toUpdateCommodityCountView then
                // receives the whole commodity list from the RecyclerView adapter.
                jumpNextItem()

                (findViewById<RecyclerView>(R.id.mSortingCommodityListView).adapter as SortingCommodityRVAdapter).data.apply {
                    toUpdateCommodityCountView(this)
                }
            } else {
                val adapter = findViewById<RecyclerView>(R.id.mSortingCommodityListView).adapter as SortingCommodityRVAdapter
                adapter.data.indexOf(mCurrentSortingCommodityList!!).apply {
                    // If the current commodity is not in the adapter's data, nothing is updated at
                    // all, not even the counter.
                    if (this == -1) return@setUpdateListener
                    // A batch adds 30 per callback, matching the 30-row limit in the batch dialog
                    // text. For example, 50 of 100 plus a batch gives 80 and an angle of 288f.
                    val newUpdateNum = mCurrentSortingCommodityList!!.updatedCount + if (isBatch) {//批量确认一次要增加30个
                        30
                    } else 1
                    mCurrentSortingCommodityList?.updatedCount = newUpdateNum

                    val total = mCurrentSortingCommodityList!!.totalCount
                    val angle = if (total > 0) {
                        (Math.max(newUpdateNum, 0) * 360f / total).coerceAtMost(360f)
                    } else 0f

                    if (findViewById<PieView>(R.id.pieView).visibility != View.VISIBLE) {
                        findViewById<PieView>(R.id.pieView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textNum).visibility = View.VISIBLE
                    }

                    findViewById<TextView>(R.id.textNum).text = StringBuilder().append(Math.max(mCurrentSortingCommodityList!!.updatedCount, 0)).append("/").append(Math.max(total, 0)).toString()

                    findViewById<PieView>(R.id.pieView).updateProgress(angle)

                    // Only the current commodity's row is redrawn, at the index found above.
                    adapter.notifyItemChanged(this)
                }
            }
        }

        gridAdapter.setPrintConnectListener {
            // The "PrintConnectListener" tag tells the ConfirmListener this answer is about
            // connecting the printer.
            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "打印机未连接，是否连接？", "连接打印机", "不连接", "PrintConnectListener")
        }
        gridAdapter.setSplitListener(SplitListener(this))
        findViewById<GridView>(R.id.mSortingCommodityGridView).numColumns = if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) 3 else 2

        // Ref.BooleanRef gives the anonymous scroll listener a mutable flag it shares with this
        // method.
        val isFirst = Ref.BooleanRef()
        isFirst.element = false

        // In three-column mode no row is preselected. In two-column mode the first row that is not
        // yet at status 1 is.
        if (columnNum == 3) {
            gridAdapter.selectedItem = null
        } else {
            gridAdapter.selectedItem = selectedItem
        }
        findViewById<GridView>(R.id.mSortingCommodityGridView).adapter = gridAdapter

        findViewById<GridView>(R.id.mSortingCommodityGridView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {

            }

            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                println("SortingWindow  show: scrollState:" + scrollState)

                when (scrollState) {
                    // When the grid goes idle, the adapter's saved holder has its window shown
                    // again. If isFirst is set, the temp holder is the fallback. Both holders are
                    // then cleared so a later idle does not reopen an old window.
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                        println("SortingWindow  -----------------: isScroll:" + isScroll)

                        isScroll = false

                        var holder: SortingCommodityGridAdapter.ViewHolder? = gridAdapter.saveViewHolder

                        if (isFirst.element) {
                            isFirst.element = false
                            if (holder == null) {
                                holder = gridAdapter.mTempHolder
                            }
                        }
                        println("SortingWindow  -----------------: holder:" + holder)
                        if (holder != null) {
                            gridAdapter.showWindow(holder!!)
                        }
                        gridAdapter.saveViewHolder = null
                        gridAdapter.mTempHolder = null
                    }
                    // Touch scrolling and flinging are handled alike: mark scrolling, optionally
                    // store a temp holder, and hide the window while the grid moves.
                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                        isScroll = true
                        if (isFirst.element) {
                            gridAdapter.setTempHolder()
                        }
                        gridAdapter.dismissWindow()
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
                        isScroll = true

                        if (isFirst.element) {
                            gridAdapter.setTempHolder()
                        }

                        gridAdapter.dismissWindow()
                    }
                }
            }
        })

        findViewById<ImageButton>(R.id.btnBatchSorting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sortingCommodityGridAdapter?.dismissWindow()

                // More than 30 grid rows adds a smaller, recoloured note that at most 30 rows go
                // per batch. The first colour span covers just the count between "，共" and "条数".
                val text = (if (sortingCommodityGridAdapter?.listData!!.size > 30) {
                    SpannableString("" + mCurrentSortingCommodityList?.name + "，共" + items.size.toString() + "条数据\n点击确认后分配数将按订购数显示" + "\n(每次最多提交" + "30" + "条数据，大于" + "30" + "需要再次点击批量操作)").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")), indexOf("，共") + 2, indexOf("条数"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(RelativeSizeSpan(0.8f), indexOf("(每"), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        setSpan(ForegroundColorSpan(Color.parseColor("#747474")), indexOf("(每"), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                } else {
                    SpannableString("" + mCurrentSortingCommodityList?.name + "，共" + items.size.toString() + "条数据\n点击确认后分配数将按订购数显示").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")), indexOf("，共") + 2, indexOf("条数"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                })

                // With no items a toast is shown instead of the dialog.
                if (items.isEmpty()) {
                    ToastUtil.showToast(this@SortingCommodityMainActivity, "无待分拣的商品，无需批量分拣")
                    return
                }
                // The "ButtonBatchSorting" tag routes the answer to the batch-confirm handling in
                // ConfirmListener.
                ConfirmDialogFragment().showConfirm(supportFragmentManager, "批量确认分拣", text, "确认", "取消", "ButtonBatchSorting")
            }
        })

        // checkSortingListener is called only after the grid adapter and its listeners are in
        // place.
        checkSortingListener()
    }


}
