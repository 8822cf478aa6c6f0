/*
 * Drives the commodity-sorting screen: it fills a vertical list of commodities or customers, shows
 * the picked item's name and a pie-chart progress in the header, and keeps a sorted/total counter.
 * toUpdateSortingCommodityList builds the list adapter and then refreshes the counter through
 * toUpdateCommodityCountView. mCurrentSortingCommodityList holds the highlighted item, so later
 * list updates keep the same item marked. sortingCommodityGridAdapter is shared by
 * checkSortingListener and unlockGoods, and both do nothing while it is null.
 */
package com.elnora.yfj.ui.sortingmain

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.PieView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {
    /**
     * Stays null until the first list arrives; after that it is matched by id to mark the same
     * item in each new list.
     */
    private var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null

    /**
     * Has effect only once sortingCommodityGridAdapter is set; each status check then opens a
     * confirm dialog with the tag "CheckSortingCommodityStatus" as its last argument.
     */
    fun checkSortingListener() {
        sortingCommodityGridAdapter?.setCheckSortingCommodityStatusListener {
            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "该客户的商品已经分拣完成，请确认是否再次提交分拣数据？", "确认", "取消", "CheckSortingCommodityStatus")
        }
    }

    private fun toUpdateSortingCommodityList(productSortingListData: List<SortCommodityOrCustomerList>) {
        println("客户模式-->mCurrentSortingCommodityList:$mCurrentSortingCommodityList")
        // On the first load the list must be non-empty, since index 0 is read directly and becomes
        // both the current and the highlighted item.
        if (mCurrentSortingCommodityList == null) {
            mCurrentSortingCommodityList = productSortingListData[0]
            productSortingListData[0].clicked = true
            // The stored flag defaults to true; when it is true, mulspec is appended to the name,
            // and a null mulspec adds nothing.
            if (SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) as Boolean) {
                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).findViewById<TextView>(R.id.mSortingCommodityName).text = mCurrentSortingCommodityList!!.name + (mCurrentSortingCommodityList!!.mulspec ?: "")
            } else {
                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).findViewById<TextView>(R.id.mSortingCommodityName).text = mCurrentSortingCommodityList!!.name.toString()
            }
        } else {
            // On later loads, only items whose id equals the current item's id are marked clicked;
            // the header text is left as it is.
            productSortingListData.filter { mCurrentSortingCommodityList!!.id == it.id }.forEach { it.clicked = true }
        }
        val sortingListAdapter = SortingCommodityRVAdapter(this, productSortingListData)
        sortingListAdapter.setListener {
            if (SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) as Boolean) {
                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).findViewById<TextView>(R.id.mSortingCommodityName).text = it.name + (it.mulspec ?: "")
            } else {
                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).findViewById<TextView>(R.id.mSortingCommodityName).text = it.name.toString()
            }
            val totalCount = it.totalCount
            var degree = 0f
            // With totalCount 12 and updatedCount 3 the angle is 3 * 360 / 12 = 90; with
            // updatedCount 15 it is capped at 360; a negative count gives 0; totalCount 0 leaves 0
            // and avoids dividing by zero.
            if (totalCount > 0) {
                val updatedCount = Math.max(it.updatedCount, 0)
                degree = Math.min(updatedCount * 360f / totalCount, 360f)
            }
            // The pie and its count label stay hidden until the first item is picked.
            if (findViewById<PieView>(R.id.pieView).visibility != View.VISIBLE) {
                findViewById<PieView>(R.id.pieView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textNum).visibility = View.VISIBLE
            }
            findViewById<PieView>(R.id.pieView).updateProgress(degree)
            // Negative counts are shown as 0, so -1 of 12 reads "0/12".
            findViewById<TextView>(R.id.textNum).text = Math.max(it.updatedCount, 0).toString() + "/" + Math.max(totalCount, 0)
            updateSortingCommodityForPosition(it, mCommoditySummarySortType)
        }
        findViewById<RecyclerView>(R.id.mSortingCommodityListView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.mSortingCommodityListView).adapter = sortingListAdapter
        toUpdateCommodityCountView(productSortingListData)
    }

    @SuppressLint("SetTextI18n")
    private fun toUpdateCommodityCountView(productSortingListData: List<SortCommodityOrCustomerList>) {
        LoggerUtils.debug(this, "toUpdateCommodityCountView：$productSortingListData")
        // Only updateStatus 1 counts as sorted, so 2 such items in a list of 5 show "2/5".
        val sortedCommodityCount = productSortingListData.count { it.updateStatus == 1 }
        findViewById<TextView>(R.id.mSortedCommodityCount).text = sortedCommodityCount.toString() + "/" + productSortingListData.size
    }

    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null

    /**
     * 解锁商品
     */
    private fun unlockGoods() {
        // Returns early without any work unless an adapter and its goodsLock exist and lockState
        // equals 1.
        val adapter = sortingCommodityGridAdapter ?: return
        val goodsLock = adapter.goodsLock ?: return

        if (goodsLock.lockState != 1) return

        var detailId = goodsLock.detailId
        // The emission runs on the io scheduler, and the debug log is written on the main thread;
        // errors are swallowed by the empty handler.
        Observable.create<Boolean> { emitter ->
            emitter.onNext(detailId != null)
            emitter.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ LoggerUtils.debug(this, "unlockGoods:$detailId -> $it") }, { })
    }
}
