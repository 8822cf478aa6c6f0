/*
 * Loads the commodity sorting screen. A background stream first settles on a sorting time range,
 * either from a JSON copy saved in preferences or from a blocking server query. It emits that
 * range and then hands its emitter to SortingTypeUtil, which pushes the list results. Every item
 * is a CallResult tagged by type, and the main-thread handler uses the tag to update the head
 * view, the grid, the customer list or the status pages. Each new load disposes the previous one
 * and is bound to the lifecycle. Error buttons start the loads again, and detaching from the
 * window closes the grid's popup.
 */
package com.elnora.yfj.ui.sortingmain

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ShowPageUtil
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

// This file is one excerpt of the class SortingCommodityMainActivity. It covers the loading of the
// commodity sorting lists and time range, the error-page click handlers, and the window lifecycle hooks.
// Members used here but declared in other parts of the class:
//   private val TAG: String
//   var mCommoditySortType: Long
//   val mCommoditySummarySortType: Long
//   val mCommoditySortTypeName: String
//   private fun toUpdateSortingCommodityCustomerList(list: List<SortingCommodityCustomerList>)
//   private fun toUpdateSortingCommodityList(productSortingListData: List<SortCommodityOrCustomerList>)
//   fun updateSortingCommodityForPosition(list: SortCommodityOrCustomerList, rightType: Long)
//   private fun checkTimeRange()
//   class Status
class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {
    /**
     * Subscription of the latest load, disposed before each new load so that only one stream
     * delivers results.
     */
    var initThread: Disposable? = null
    var isScroll = false
    /**
     * Row whose customers are shown. It is cleared when a non-empty commodity list arrives, and
     * the customer retry button reads it with a non-null assertion.
     */
    var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null
    var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    /**
     * The local branch fills this only while it is null, so a stored copy never replaces a range
     * that is already set. Every emitted range overwrites it on the main thread.
     */
    var timeRange: SortingCommodityTimeRange? = null
    var viewHolder: SortingCommodityGridAdapter.ViewHolder? = null
    @JvmField
    var groupGoods = Group()
    @JvmField
    var groupCustomer = Group()
    @JvmField
    var status = Status()
    @JvmField
    var currentGoodsType = GoodsType()
    @JvmField
    var goodsTypeChilds = ArrayList<GoodsType>()
    @JvmField
    var customerType = CustomerType()
    /**
     * Chooses which group goes out as the goods group. The value 1 sends groupGoods first, and any
     * other value swaps the two groups.
     */
    private var groupType = 1

    // Item emitted by the loading stream: the type tells which of the results the data holds.
    class CallResult<T>(var type: String? = null, var data: T? = null)

    /**
     * Reads the search text and group ids on the calling thread, then starts a load. leftType
     * becomes mCommoditySortType once a commodity list arrives, and rightType is only passed on.
     */
    @SuppressLint("CheckResult")
    internal fun initSortingCommodityView(leftType: Long, rightType: Long) {
        println("initSortingCommodityView-->groupGoods:" + groupGoods.id + ",groupCustomer:" + groupCustomer.id + ",groupType:" + groupType)
        sortingCommodityGridAdapter?.dismissWindow()
        val searchText = findViewById<EditText>(R.id.searchEditText).text.toString()
        /**
         * With groupType 2, groupGoods id 5 and groupCustomer id 7, the goods id sent is 7 and the
         * customer id sent is 5.
         */
        val groupGoodsId = if (groupType == 1) groupGoods.id else groupCustomer.id
        val groupCustomerId = if (groupType == 1) groupCustomer.id else groupGoods.id
        /**
         * Cancelling the old stream first keeps a slower earlier load from overwriting newer
         * results.
         */
        initThread?.dispose()
        initThread = Observable.create(ObservableOnSubscribe<CallResult<Any?>> { subscriber ->
            try {
                // A non-empty stored range skips the network request entirely.
                val timerangeLocal = SPUtils.get(this, Contants.LOCAL_TIME_RANGE, "") as String
                if (timerangeLocal.isNotEmpty()){
                    val localServerTime = JsonEngineUtil.fromJson(timerangeLocal, SortingCommodityTimeRange::class.java)
                    if (this.timeRange == null) {
                        this.timeRange = localServerTime
                    }
                    // The range is emitted before any list, so the handler sets timeRange and the
                    // head view ahead of the list results.
                    subscriber.onNext(CallResult(Contants.SORTING_COMMODITY_TIME_RANGE, this.timeRange))
                    // Inside this block, payStatus, searchTimeType and the last customerType are
                    // read from the time range. The customerType.id is qualified so that it comes
                    // from the activity.
                    with(timeRange!!) {
                        SortingTypeUtil.getCommodityOrCustomerList(this@SortingCommodityMainActivity,  subscriber,
                                this.beginTime!!, this.endTime!!, groupGoodsId, groupCustomerId, status.value, currentGoodsType.id, goodsTypeChilds,
                                this@SortingCommodityMainActivity.customerType.id, searchText, payStatus, searchTimeType, leftType, rightType,this.customerType)
                    }
                }else{
                    // A blocking call is acceptable here because the stream subscribes on the io
                    // scheduler. The access token is asserted non-null.
                    val response = ApiManager.getApiService().toQueryTimeRange(AppConfig.getCurrentAccessToken()!!).execute()
                    val result  =  response.body()
                    // A non-null result means the response failed. Throwing it sends it through
                    // the catch block to the error consumer.
                    val e = ApiException.analyzeResponse(response, ApiCode.TO_QUERY_TIME_RANGE)
                    if (e != null){
                        BuglyLog.d(Contants.TAG,"获取分拣时间区间异常")
                        throw e
                    }else{
                        BuglyLog.d(Contants.TAG,"获取分拣时间区间正常")
                        val timeRange = result?.data as SortingCommodityTimeRange
                        // Stores the fetched range as JSON under the SERVER_TIME_RANGE key.
                        SPUtils.put(this, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(timeRange))
                        subscriber.onNext(CallResult(Contants.SORTING_COMMODITY_TIME_RANGE, result.data))
                        SortingTypeUtil.getCommodityOrCustomerList(this@SortingCommodityMainActivity,  subscriber,
                                timeRange.beginTime!!, timeRange.endTime!!, groupGoodsId, groupCustomerId, status.value, currentGoodsType.id, goodsTypeChilds,
                                customerType.id, searchText, timeRange.payStatus, timeRange.searchTimeType, leftType, rightType,timeRange.customerType)
                    }
                }
            } catch (e: Exception) {
                // tryOnError delivers the error only while the stream is still subscribed, so a
                // load disposed in the meantime raises no undeliverable error.
                subscriber.tryOnError(e)
            } finally {
                // Ends the stream once SortingTypeUtil has pushed its results. The completion
                // Action below is empty.
                subscriber.onComplete()
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Dispatches on the tag set by the producer, and items with any other tag are
                    // ignored.
                    when (it?.type) {
                        Contants.SORTING_COMMODITY_TIME_RANGE -> {
                            this@SortingCommodityMainActivity.timeRange = it.data as SortingCommodityTimeRange
                            // Builds the head view from the range just stored, then runs
                            // checkTimeRange against it.
                            findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).initData(timeRange!!)
                            checkTimeRange()
                        }
                        Contants.SORTING_COMMODITY_LIST -> {

                            val productSortingListData = it.data as List<SortCommodityOrCustomerList>
                            println("客户模式-->---:"+productSortingListData.toString())
                            // An empty list shows a status page and blanks the commodity name in
                            // the head. A non-empty list resets the selected row and refreshes the
                            // grid.
                            if (productSortingListData.size==0) {
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, 2131231006)
                                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).findViewById<TextView>(R.id.mSortingCommodityName).text =""
                            } else {
                                mCurrentSortingCommodityList = null
                                toUpdateSortingCommodityList(productSortingListData)
                            }
                            // The sort type and its label are updated whether or not the list was
                            // empty.
                            mCommoditySortType = leftType
                            findViewById<TextView>(R.id.mCommoditySort).text = mCommoditySortTypeName
                        }
                        Contants.SORTING_COMMODITY_CUSTOMER_LIST -> {

                            val productSortingCustomerListData = it.data as List<SortingCommodityCustomerList>
                            println("客户模式-->onNext:"+productSortingCustomerListData.toString())
                            // The status page depends on emptiness, but the list is passed on in
                            // both cases, including an empty list.
                            if (productSortingCustomerListData.isEmpty()) {
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, 2131230997)
                            } else {
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, 2131230987)
                            }
                            toUpdateSortingCommodityCustomerList(productSortingCustomerListData)
                        }
                    }

                }, Consumer<Throwable> {
                    // Failures from the time-range query and from list loading both end here. This
                    // shows the error page whose buttons onClickErrorPage wires up.
                    UIUtils.handleError(this@SortingCommodityMainActivity, it)
                    it.printStackTrace()
                    ShowPageUtil.showPage(this@SortingCommodityMainActivity, 2131230988)
                }, Action {

                }, Consumer<Disposable> {
                    // Runs at subscription time, showing a page before any result arrives.
                    ShowPageUtil.showPage(this@SortingCommodityMainActivity, 2131231003)
                })
    }

    /**
     * 商品的点击加载
     */
    private fun onClickErrorPage() {

        // Retries the commodity list with the current sort type for the left side and the summary
        // sort type for the right.
        findViewById<Button>(R.id.mSortingCommodityClickError).setOnClickListener {
            initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)
        }
        findViewById<Button>(R.id.mmSortingCommodityCustomerClickError).setOnClickListener {
            // Retries the customer list for the current row, which must have been set by then.
            updateSortingCommodityForPosition(mCurrentSortingCommodityList!!, mCommoditySummarySortType)
        }

    }

    /**
     * Only delegates to the superclass.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dismisses the grid adapter's popup if it is still showing when the activity's window
        // detaches.
        val sortingWindow = sortingCommodityGridAdapter?.sortingWindow
        if (sortingWindow != null && sortingWindow.isShowing){
            sortingWindow.dismiss()
        }
    }
}
