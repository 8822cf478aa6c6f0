/*
 * Hosts the commodity sorting screen and reacts to confirm-dialog results by switching on the tag
 * in the first string argument. The "menuType" tag starts the main data path: the filter is
 * rebuilt into a new time range and saved to preferences. A background observable then emits typed
 * CallResult items, which the main-thread subscriber turns into header, list or empty-state pages.
 * Other tags hand work to the grid adapter, the split dialog or the Bluetooth setting screens, or
 * log the user out.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.LoginActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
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
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Registers itself as the listener for confirm and number-keyboard dialogs, and for APK install
 * events.
 */
class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener ,
    NumberKeyboardDialogFragment.EditorListener,
    NumberKeyboardDialogFragment.NumberKeyboardListener,OnInstallApkListener {

    companion object {
        val TAG: String = SortingCommodityMainActivity::class.java.simpleName
    }

    /**
     * 后台加载结果：type 标识结果种类，data 为对应数据
     */
    class CallResult<T>(var type: String? = null, var data: T? = null)

    /**
     * Sort order passed to both initSortingCommodityView and the list query, together with the
     * summary sort type below.
     */
    var mCommoditySortType : Long = 0
    var mCommoditySummarySortType : Long = 0

    private var mSplitDialogFragment : SplitDialogFragment ?= null
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter?= null
    /**
     * Holds the current filter window; the "menuType" branch replaces it, saves it as JSON and
     * passes it to the header view.
     */
    var timeRange : SortingCommodityTimeRange?= null
    private var viewHolder : SortingCommodityGridAdapter.ViewHolder?= null

    /**
     * string[0] is the dialog tag, and a tag not matched here is ignored. An empty vararg would
     * throw before any branch runs.
     */
    override fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg string: String) {
        when (string[0]) {
            "checkTimeRange" -> {
                confirmDialogFragment.dismiss()
                initSortingCommodityView(mCommoditySortType,mCommoditySummarySortType)
            }
            "CheckSortingCommodityStatus" -> {
                confirmDialogFragment.dismiss()
                sortingCommodityGridAdapter?.apply {
                    // Resubmits the save through the adapter using its stored item and counts; the
                    // !! operators throw if any of these were never set.
                    onSortingCommoditySave(mItem!!,mNewCount!!,mNewCountAux,mIsPrint!!,true)
                }
            }
            "ButtonBatchSorting" -> {
                confirmDialogFragment.dismiss()
                // Opens a second dialog whose tag "SortingPrint" comes back through this method to
                // the batch print branch below.
                ConfirmDialogFragment().showConfirm(
                    supportFragmentManager,"是否批量打印标签？","",
                    "打印","不打印","SortingPrint")
            }
            "SortingPrintListener" ->{
                confirmDialogFragment.dismiss()
                startPrintBluetoothSettingActivity()
            }
            "CheckSortingListener" ->{
                confirmDialogFragment.dismiss()
                // Only commits when a split dialog is currently referenced; otherwise the tap just
                // closes the confirm dialog.
                if (mSplitDialogFragment != null) mSplitDialogFragment!!.saveAndCommit()
            }
            "weighDisconnect" ->{
                confirmDialogFragment.dismiss()
                startWeighBluetoothSettingActivity()
            }
            "PrintConnectListener" ->{
                confirmDialogFragment.dismiss()
                startPrintBluetoothSettingActivity()
            }
            "orderPermission" ->{
                confirmDialogFragment.dismiss()
            }
            "sortingWarningSetting" ->{
                confirmDialogFragment.dismiss()
            }
            "menuType" -> {
                confirmDialogFragment.dismiss()
                // The search text is read here on the main thread, because the observable body
                // below runs on an io thread where views should not be touched.
                val searchEditText = findViewById<EditText>(R.id.searchEditText)
                val searchText = searchEditText.text.toString()
                // Emits the time range marker first, then whatever list results SortingTypeUtil
                // pushes into the same subscriber.
                Observable.create(ObservableOnSubscribe<CallResult<Any>> { subscriber ->
                    try {
                        // Expects positions 1 to 5 to be filled; a shorter array throws, and that
                        // exception is caught below and routed to the error page.
                        val beginTime = string[1]
                        val endTime = string[2]
                        val searchTimeType = string[3]
                        val payStatus = string[4]
                        val mCustomerType = string[5]

                        // initFlag and hasOrderSearchRight carry over from the previous range,
                        // because the new object would otherwise lose them; initFlag falls back to
                        // false when no range existed.
                        val initFlag = timeRange?.initFlag ?: false
                        val hasOrderSearchRight = timeRange?.hasOrderSearchRight

                        timeRange = SortingCommodityTimeRange()
                        timeRange?.initFlag = initFlag
                        timeRange?.beginTime = beginTime
                        timeRange?.endTime = endTime
                        timeRange?.payStatus = payStatus
                        timeRange?.searchTimeType = searchTimeType
                        timeRange?.customerType = mCustomerType
                        timeRange?.hasOrderSearchRight = hasOrderSearchRight

                        // timeRange was assigned just above, so the null check always passes and
                        // the JSON is always stored under LOCAL_TIME_RANGE.
                        if (timeRange != null) SPUtils.put(
                            this@SortingCommodityMainActivity,
                            Contants.LOCAL_TIME_RANGE, JsonEngineUtil.toJson(timeRange!!)
                        )


                        // Sent before the list query so the header refreshes even if the query
                        // later fails.
                        subscriber.onNext(CallResult(Contants.SORTING_COMMODITY_TIME_RANGE,""))

                        // Defaults to true when nothing is stored. When false, the goods and
                        // customer group ids swap roles; for example groupGoods.id is then sent as
                        // customerId.
                        val sortingModel = SPUtils.get(
                            this@SortingCommodityMainActivity,
                            Contants.TYPE_SELECTED_SORTING,
                            true) as Boolean
                        val goodsId = if (sortingModel) groupGoods.id else groupCustomer.id
                        val customerId = if (sortingModel) groupCustomer.id else groupGoods.id
                        SortingTypeUtil.getCommodityOrCustomerList(
                            this@SortingCommodityMainActivity, subscriber, beginTime, endTime,goodsId, customerId,
                            status.value, currentGoodsType.id, goodsTypeChilds, customerType.id,
                            searchText, payStatus, searchTimeType,
                            mCommoditySortType,mCommoditySummarySortType,mCustomerType
                        )
                    } catch (e: Exception) {
                        // tryOnError avoids throwing if the stream was already disposed; the
                        // onComplete in finally is ignored after an error, since the stream has
                        // already terminated.
                        subscriber.tryOnError(e)
                    } finally {
                        subscriber.onComplete()
                    }
                }).compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<CallResult<Any>> { result ->
                        val type = result?.type
                        when (type) {
                            Contants.SORTING_COMMODITY_TIME_RANGE ->{
                                // timeRange is always non-null here because it was set before this
                                // marker was emitted.
                                findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView).initData(timeRange!!)
                                checkTimeRange()
                            }

                            Contants.SORTING_COMMODITY_LIST ->{
                                val productSortingListData =
                                    result.data as List<SortCommodityOrCustomerList>
                                // An empty result shows the no-commodity page and blanks the
                                // commodity name in the header.
                                if(productSortingListData.isEmpty()){
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.layout_no_commodity_list)
                                    findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView)
                                        .findViewById<TextView>(R.id.mSortingCommodityName).text = ""
                                }else{
                                    mCurrentSortingCommodityList = null
                                    toUpdateSortingCommodityList(productSortingListData)
                                }
                                // The sort label is refreshed for both empty and non-empty
                                // results.
                                findViewById<TextView>(R.id.mCommoditySort).text = mCommoditySortTypeName
                            }

                            Contants.SORTING_COMMODITY_CUSTOMER_LIST ->{
                                val customerList = result.data as List<SortingCommodityCustomerList>
                                if (customerList.isEmpty()){
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.layout_no_customer_list_week)
                                }else{
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.layout_people)
                                }

                                // The adapter is updated even when the list is empty, so stale
                                // customers are not left behind.
                                toUpdateSortingCommodityCustomerList(customerList)
                            }
                        }
                    }, Consumer<Throwable> { error ->
                        UIUtils.handleError(this@SortingCommodityMainActivity,error)
                        error.printStackTrace()
                        // Any failure, including a bad argument array, ends on the error page.
                        ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.layout_no_commodity_list_error)
                    }, Action {
                    }, Consumer<Disposable> {
                        // Runs on subscription, so the loading page appears before the io work
                        // starts.
                        ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.layout_loading_sorting_commodity_list)

                    })
            }
            "logout" -> {
                // Clearing the token, opening the login screen and calling onBackPressed removes
                // this screen from view; the dialog is not dismissed explicitly here.
                AppConfig.clearCurrentAccessToken()
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                Toast.makeText(this,"已退出登录",Toast.LENGTH_LONG).show()
                onBackPressed()
            }
            "StockOut" -> {
                // Needs the value in string[1] and the multi-select flag in string[2]; with fewer
                // arguments the dialog only closes.
                if (string.size >= 3){
                    println("StockOut  ${string[1]},isMultiSelect=${string[2]}")
                    if (sortingCommodityGridAdapter != null){
                        sortingCommodityGridAdapter!!.saveStockOut(string[1],string[2].toBoolean())
                    }
                }
                confirmDialogFragment.dismiss()
            }
            "SplitListener" -> {
                confirmDialogFragment.dismiss()
                // viewHolder and its item are dereferenced before the size check, so a null holder
                // throws even when no arguments follow.
                val item = viewHolder?.item!!
                if (string.size >= 2){
                    println("SplitListener  ${string[1].toBoolean()}")
                    if (sortingCommodityGridAdapter != null){
                        sortingCommodityGridAdapter!!.updateSortingStatus(string[1].toBoolean())
                    }

                    if (sortingCommodityGridAdapter != null){
                        // Moves on from the item captured before the status update, not from the
                        // one the adapter may show afterwards.
                        sortingCommodityGridAdapter!!.onJumpNextItem(item)
                    }
                }
            }
            "SortingPrint" -> {
                confirmDialogFragment.dismiss()
                if (sortingCommodityGridAdapter != null){
                    // The batch print check runs only when an adapter exists.
                    sortingCommodityGridAdapter!!.onCheckPrint()
                }
            }
        }
    }

    /**
     * 当前商品情况
     */
    internal var groupGoods = Group()
    /**
     * These filter fields are read by the background query in the "menuType" branch.
     */
    internal var groupCustomer = Group()
    internal var status = Status()
    internal var currentGoodsType = GoodsType()
    internal var goodsTypeChilds = ArrayList<GoodsType>()
    internal var customerType = CustomerType()
}
