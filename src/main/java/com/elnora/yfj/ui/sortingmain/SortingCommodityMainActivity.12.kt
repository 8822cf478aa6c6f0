/*
 * Loads the per-customer rows for a chosen sorting item and keeps the item list in step as items
 * are finished. updateSortingCommodityForPosition releases the previous selection and then fetches
 * rows on an IO thread. It overlays each row with multi-sorting progress kept in SPUtils storage
 * and then switches the grid page on the main thread. When every row is finished,
 * toUpdateSortingCommodityListStatus marks the item as updated. When the status value is 0 it also
 * drops updated items and loads the last remaining one, which re-enters the loader.
 */
package com.elnora.yfj.ui.sortingmain

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.AppRuntimeException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.model.SortingItemDataList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ShowPageUtil
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortingCommodityMainActivity : BaseActivity()
        , ConfirmDialogFragment.ConfirmListener
        , NumberKeyboardDialogFragment.EditorListener
        , NumberKeyboardDialogFragment.NumberKeyboardListener
        , OnInstallApkListener {

    private var groupType = 1
    var groupGoods = Group()
    var groupCustomer = Group()
    // status.value picks the list filter: 11 asks the API for stock-out rows, and 0 turns on
    // auto-advance to the next unfinished item.
    var status = Status()
    class Status {
        var name:String? = null
        var value:Int? = null
    }

    // Set only in the success callback, so an auto-advance reloads with the sort of the last
    // successful load.
    var mCommoditySummarySortType: Long = 0
    // Its id is what toUpdateSortingCommodityListStatus matches against the list entries.
    private var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null

    var currentGoodsType = GoodsType()
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    // Must be set before a load, because its begin and end times are asserted non-null inside the
    // request.
    var timeRange: SortingCommodityTimeRange? = null



    // Runs when an item is chosen, and again from toUpdateSortingCommodityListStatus. rightType is
    // the sort type sent to the API.
    internal fun updateSortingCommodityForPosition(sortingCommodityList: SortCommodityOrCustomerList, rightType: Long) {
        LoggerUtils.debug(this, "updateSortingCommodityForPosition：$sortingCommodityList")

        // The popup and the goods lock belong to the previous item, so both are released before
        // the new item is loaded.
        sortingCommodityGridAdapter?.dismissWindow()


        unlockGoods()

        mCurrentSortingCommodityList = sortingCommodityList

        val groupId = groupCustomer.id
        println("类型----》groupId:$groupId,groupType:$groupType,productType:${currentGoodsType.id}")
        println("类型----》groupCustomer:${groupCustomer.toString()},groupGoods:${groupGoods.toString()}")
        // Runs on the IO scheduler. Any exception thrown here, such as a missing token or a failed
        // response, reaches the error callback.
        Observable.fromCallable {
            UIUtils.checkNetwork(this)
            BuglyLog.d(Contants.SORTING_COMMODITY_RV_ADAPTER_TAG, "正在获取分拣汇总数据")

            val accessToken = AppConfig.currentAccessToken
            // For example, value 11 sends stockOutState "1". Any other value, or null, sends null.
            val isStockOut = status.value != null && status.value!! == 11
            var stockOutState: String? = null
            if (isStockOut) {
                stockOutState = "1"
            }
            if (accessToken == null) {
                throw AppRuntimeException("登录信息丢失")
            }
            // The mode flag defaults to true. In this mode the item id is the third request
            // argument with type "1". Otherwise it is the fifth argument with type "2" plus
            // currentGoodsType.id.
            if (SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) as Boolean) {

                val response = ApiManager.getApiService().getProductSortingCustomerList(accessToken, timeRange?.beginTime!!, timeRange?.endTime!!, sortingCommodityList.id!!, "", "1", timeRange?.payStatus, timeRange?.searchTimeType, rightType.toString(), groupId, null, timeRange?.customerType,stockOutState).execute()

                val body = response.body()
                // A non-null result means the response failed, and throwing it shows the error
                // page.
                ApiException.analyzeResponse(response, ApiCode.TO_UPDATE_FRESH_ORDER)?.let {
                    BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "获取分拣汇总数据异常")
                    throw it
                }
                val productSortingCustomerList = body?.data as List<SortingCommodityCustomerList>

                // Restore locally saved multi-sorting progress for each customer row
                val currentUserId = AppConfig.get().currentUserId
                for (item in productSortingCustomerList) {
                    val id = item.id
                    val sortingItemDataList = SortingItemDataList()
                    sortingItemDataList.items = ArrayList()
                    val defaultJson = JsonEngineUtil.toJson(sortingItemDataList)
                    // The key is row id + user id + "MultiSorting", so row "A1" for user "7" reads
                    // "A17MultiSorting". A missing key yields the JSON of an empty
                    // SortingItemDataList, and its null counts leave the server values as they
                    // are.
                    val oldSortingDataItemListStr = SPUtils.get(this, id + currentUserId + "MultiSorting", defaultJson)
                    val sortingItemDataList1 = JsonEngineUtil.fromJson(oldSortingDataItemListStr as String, SortingItemDataList::class.java)

                    item.isMultiSorting = sortingItemDataList1.isMultiSorting //是否多品名分拣
                    val count = sortingItemDataList1.count //多品名分拣已分拣数
                    val auxCount = sortingItemDataList1.auxCount //多品名分拣已分拣辅助单位数
                    // Saved counts replace the server counts only when they are present.
                    if (count != null) {
                        item.count = count
                    }
                    if (auxCount != null) {
                        item.auxCount = auxCount
                    }
                }
                return@fromCallable productSortingCustomerList
            }else {
                // Same request and overlay as the branch above, with the id and goods type placed
                // for the second mode.
                val response = ApiManager.getApiService().getProductSortingCustomerList(accessToken, timeRange?.beginTime!!, timeRange?.endTime!!, "", sortingCommodityList.id!!, "2", timeRange?.payStatus, timeRange?.searchTimeType, rightType.toString(), groupId, currentGoodsType.id, timeRange?.customerType,stockOutState).execute()

                val body = response.body()
                ApiException.analyzeResponse(response, ApiCode.TO_UPDATE_FRESH_ORDER)?.let {
                    BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "获取分拣汇总数据异常")
                    throw it
                }
                val productSortingCustomerList = body?.data as List<SortingCommodityCustomerList>

                val currentUserId = AppConfig.get().currentUserId
                for (item in productSortingCustomerList) {
                    val id = item.id
                    val sortingItemDataList = SortingItemDataList()
                    sortingItemDataList.items = ArrayList()
                    val defaultJson = JsonEngineUtil.toJson(sortingItemDataList)
                    val oldSortingDataItemListStr = SPUtils.get(this, id + currentUserId + "MultiSorting", defaultJson)
                    val sortingItemDataList1 = JsonEngineUtil.fromJson(oldSortingDataItemListStr as String, SortingItemDataList::class.java)

                    item.isMultiSorting = sortingItemDataList1.isMultiSorting //是否多品名分拣
                    val count = sortingItemDataList1.count //多品名分拣已分拣数
                    val auxCount = sortingItemDataList1.auxCount //多品名分拣已分拣辅助单位数
                    if (count != null) {
                        item.count = count
                    }
                    if (auxCount != null) {
                        item.auxCount = auxCount
                    }
                }

                return@fromCallable productSortingCustomerList
            }
        }.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty result shows the blank page rather than the grid.
                    if (it.isNotEmpty()) {
                        ShowPageUtil.showSortingCommodityGridPage(this,R.id.mSortingCommodityGridView)
                        toUpdateSortingCommodityCustomerList(it)

                        // Once toAllItemsFinish reports these rows complete, the item list is
                        // updated, which may chain to the next item.
                        if (toAllItemsFinish(it)) {
                            toUpdateSortingCommodityListStatus()
                        }
                    } else {
                        ShowPageUtil.showSortingCommodityGridPage(this,R.id.mBlank)
                    }
                    mCommoditySummarySortType = rightType
                    val mCommoditySummarySort = findViewById<TextView>(R.id.mCommoditySummarySort)
                    mCommoditySummarySort.text = mCommoditySummarySortTypeName
                }, {
                    // Failures show the error page and hand the error to UIUtils.handleError.
                    it.printStackTrace()
                    ShowPageUtil.showSortingCommodityGridPage(this,R.id.mError)
                    UIUtils.handleError(this, it)
                }, {
                }, {
                    // This fourth callback runs on subscription, so the empty page shows until
                    // data or an error arrives.
                    ShowPageUtil.showSortingCommodityGridPage(this,R.id.mEmpty)
                })
    }

    // Called after every row of the current item is finished.
    private fun toUpdateSortingCommodityListStatus() {
        LoggerUtils.debug(this, "toUpdateSortingCommodityListStatus")

        val sortingCommodityRvSortingCommodityList = findViewById<RecyclerView>(R.id.mSortingCommodityListView)
        val adapter = sortingCommodityRvSortingCommodityList.adapter as SortingCommodityRVAdapter

        val currentId = mCurrentSortingCommodityList?.id
        // Entries are matched by id, so every entry sharing the current id is flagged.
        adapter.getData().filter {
            it.id == currentId
        }.forEach {
            it.updateStatus = 1
        }
        val integer = status.value
        // Auto-advance and pruning happen only when the status value is exactly 0. Otherwise the
        // list keeps all entries and is just refreshed.
        if (integer != null && integer == 0) {
            val filter = adapter.getData().filter {
                it.updateStatus != 1
            }
            println("toUpdateSortingCommodityListStatus,filter:$filter")
            if (filter.size > 0) {
                // For example, with [a, b, c] where b is updated, the filter gives [a, c], so c is
                // loaded and flagged as clicked.
                updateSortingCommodityForPosition(filter[filter.size-1],mCommoditySummarySortType)
                filter[filter.size-1].isClicked = true
            }else {
                // With nothing left to sort, a page is shown and the header name is cleared.
                ShowPageUtil.showPage(this, 2131231006)
                val mSortingCommodityHeadView = findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView)
                val mSortingCommodityName = mSortingCommodityHeadView.findViewById<TextView>(R.id.mSortingCommodityName)
                mSortingCommodityName.text=""
            }
            // Updated items are removed from the adapter only in this status-0 path.
            adapter.setData(filter)
        }


        // Refreshes the list so the status flags show, then recounts from the adapter's current
        // data.
        adapter.notifyDataSetChanged()
        toUpdateCommodityCountView(adapter.getData())
    }
}
