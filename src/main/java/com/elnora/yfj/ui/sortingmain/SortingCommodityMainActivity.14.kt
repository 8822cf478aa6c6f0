/*
 * Runs the commodity sorting screen: it builds and opens an order filter menu and tracks a
 * Bluetooth weighing scale. loadCustomerType checks the permission flag in timeRange, then fetches
 * customer groups on an IO thread. It puts fixed rows for order time, date range and payment
 * status ahead of those groups and marks them selected from timeRange, and it saves the list to
 * SPUtils. Back on the main thread it opens MenuDialogFragment. Scale readings arrive as EventBus
 * events and go into btDataCache, and the Bluetooth icon shows connection state by switching
 * AnimationDrawable frames.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.widget.ImageView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.MenuDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.event.WeighDataEvent
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.Cache
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.CustomerType2
import com.elnora.yfj.model.CustomerTypeList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.DateUtils
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.UIUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SortingCommodityMainActivity : BaseActivity(),
    ConfirmDialogFragment.ConfirmListener,
    NumberKeyboardDialogFragment.EditorListener,
    NumberKeyboardDialogFragment.NumberKeyboardListener,
    OnInstallApkListener {

    /**
     * Only used here to close its popup before a dialog opens.
     */
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    /**
     * Holds the latest scale reading, stored with 2000 as the second argument to set.
     */
    private val btDataCache = Cache<Double>()
    /**
     * Handle of the customer-group request in flight, disposed before each new request so only the
     * newest result reaches the menu.
     */
    private var getCustomerTypeThread: Disposable? = null
    /**
     * Filter state holding the permission flag, begin and end time, search time type, payment
     * status and customer type selection; loadCustomerType dereferences it with !!, so it must be
     * set before a non-empty customer list comes back.
     */
    var timeRange: SortingCommodityTimeRange? = null
    var customerType = CustomerType()

    /**
     * Kept so a second menu is not shown while one is already resumed.
     */
    var mMenuDialogFragment: MenuDialogFragment?=null

    /**
     *加载客户分类，并显示筛选菜单
     */
    fun loadCustomerType() {
        sortingCommodityGridAdapter?.dismissWindow()
        System.out.println("hasOrderSearchRight:" + timeRange?.hasOrderSearchRight)
        // Only the exact string "1" passes; a null timeRange also leads to the permission prompt.
        if (timeRange?.hasOrderSearchRight!="1"){
            ConfirmDialogFragment().showConfirm(supportFragmentManager,"","请联系管理员开通\"订单筛选\"权限！","确定","","orderPermission")
            return
        }
        getCustomerTypeThread?.dispose()
        val observable = Observable.create(ObservableOnSubscribe<CustomerTypeList> { emitter ->
            try {
                val accessToken = AppConfig.getCurrentAccessToken()
                // Without an access token nothing is emitted and the stream just completes, so no
                // menu appears.
                if (accessToken != null) {
                    // 查询客户分组
                    val customerTypeResponse = ApiManager.getApiService().getCustomerType(accessToken).execute()
                    // A non-null result is thrown so the error callback can handle it, including
                    // the 403 check there.
                    val apiResponseError = ApiException.analyzeResponse(customerTypeResponse, ApiCode.SORTING_CUSTOMER_TYPE)
                    if (apiResponseError != null) {
                        throw apiResponseError
                    }
                    val customerTypeResult = customerTypeResponse.body()
                    val customerTypeList = customerTypeResult?.getData()
                    // Extra rows are added only when the server returned at least one group; an
                    // empty but non-null list is still emitted unchanged.
                    if ((customerTypeList?.getItems()?.size ?: 0) > 0) {
                        System.out.println("timeRange------->$timeRange")
                        val startTime = DateUtils.getDateStrFormatStr2(timeRange!!.beginTime)
                        val endTime = DateUtils.getDateStrFormatStr2(timeRange!!.endTime)
                        val searchTimeType = timeRange!!.searchTimeType
                        val payStatus = timeRange?.payStatus
                        val customerType = timeRange?.customerType
                        System.out.println("遍历-->payStatus:$payStatus--->customerType1:$customerType,--->${timeRange?.toString()}")
                        // Selection is a case-insensitive substring test of each group id against
                        // the stored customerType string.
                        if (!TextUtils.isEmpty(customerType)){
                            customerTypeList?.getItems()?.forEach{
                                val id = it.id.toString()
                                System.out.println("遍历--->id:$id,customerType1:$customerType")
                                if (customerType!!.contains(id,true)){
                                    it.selected = true
                                }
                            }
                        }

                        // searchType is 1 for "deliveryTime" and 0 otherwise, and it picks which
                        // label the time header row shows.
                        var searchType:Long = 0
                        if ("deliveryTime" == searchTimeType){
                            searchType = 1
                        }

                        // Every extra row is cloned from this one template, so flags set on one
                        // row stay off the others.
                        val customerType2 = CustomerType2()
                        val temp = customerType2.clone() as CustomerType2
                        temp.label = true
                        temp.time = true
                        if (searchType == 1.toLong()){
                            temp.name = "交货日期"
                        }else{
                            temp.name = "下单时间"
                        }
                        // Rows go in at fixed indices: 0 is the time header, 1 the date range, 2
                        // the payment header, 3 to 6 payment statuses 1 to 4, and 7 the
                        // customer-level header, so server groups start at index 8.
                        customerTypeList?.getItems()?.add(0,temp)

                        val temp22 = customerType2.clone() as CustomerType2
                        temp22.date = true
                        // Drops the first five characters of each formatted time; if either is
                        // five characters or shorter, the date row keeps no name.
                        if (startTime!!.length>5 && endTime!!.length>5){
                            temp22.name = "${startTime.substring(5)} — ${endTime.substring(5)}"
                        }
                        customerTypeList?.getItems()?.add(1,temp22)

                        val temp2 = customerType2.clone() as CustomerType2
                        temp2.label = true
                        temp2.name = "订单付款状态"
                        customerTypeList?.getItems()?.add(2,temp2)

                        val temp3 = customerType2.clone() as CustomerType2
                        temp3.name = "未付款"
                        temp3.payStatus =1
                        // Payment rows are matched by substring, so a payStatus of "1,4" selects
                        // the rows with payStatus 1 and 4.
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("1",true)){
                                temp3.selected = true
                            }
                        }
                        customerTypeList?.getItems()?.add(3,temp3)
                        val temp4 = customerType2.clone() as CustomerType2
                        temp4.name = "收款待审核"
                        temp4.payStatus =2
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("2",true)){
                                temp4.selected = true
                            }
                        }
                        customerTypeList?.getItems()?.add(4,temp4)
                        val temp5 = customerType2.clone() as CustomerType2
                        temp5.name = "部分收款"
                        temp5.payStatus = 3
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("3",true)){
                                temp5.selected = true
                            }
                        }
                        customerTypeList?.getItems()?.add(5,temp5)
                        val temp6 = customerType2.clone() as CustomerType2
                        temp6.name = "已付款"
                        temp6.payStatus = 4
                        if (!TextUtils.isEmpty(payStatus)) {
                            if (payStatus!!.contains("4", true)) {
                                temp6.selected = true
                            }
                        }
                        customerTypeList?.getItems()?.add(6,temp6)

                        val temp7 = customerType2.clone() as CustomerType2
                        temp7.label = true
                        temp7.name = "客户级别"
                        customerTypeList?.getItems()?.add(7,temp7)
                        // 写入缓存文件
                        SPUtils.put(this@SortingCommodityMainActivity, Contants.CUSTOMER_TYPE, JsonEngineUtil.toJson(customerTypeList?.getItems()))
                    }
                    // A null data payload emits nothing, so the subscriber never opens the menu.
                    if (customerTypeList != null) {
                        emitter.onNext(customerTypeList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.tryOnError(e)
            } finally {
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // bindToLifecycle ends the subscription with the activity lifecycle, so callbacks do not
        // touch a finished screen.
        getCustomerTypeThread = observable.bindToLifecycle(this).subscribe({
            // Recomputes the same 0/1 searchType as the background step for the menu dialog.
            val searchTimeType = timeRange!!.searchTimeType
            var searchType:Long = 0
            if ("deliveryTime" == searchTimeType){
                searchType = 1
            }

            // A resumed menu means one is already on screen, so the new result is dropped instead
            // of stacking another dialog.
            val isResumed =   mMenuDialogFragment?.isResumed ?: false
            if (isResumed){
                return@subscribe
            }
            mMenuDialogFragment = MenuDialogFragment()
            mMenuDialogFragment?.showConfirm(supportFragmentManager,searchType, timeRange!!.beginTime
                ,timeRange!!.endTime,"menuType")
        }, {
            it.printStackTrace()
            // 如果没有客户查看权限，则给出提示
            if (it is ApiException && it.getHttpErrorCode()!=null && it.getHttpErrorCode()!!.toInt() == 403) {
                ConfirmDialogFragment().showConfirm(supportFragmentManager,"","请联系管理员开通\"客户查看\"权限！","确定","","orderPermission")
                return@subscribe
            }

            UIUtils.handleError(this@SortingCommodityMainActivity, it)
        })
    }

    /**
     * 停止蓝牙图标动画
     */
    private fun stopBluetoothIconAnimation(): SortingCommodityMainActivity {
        LoggerUtils.debug(this,"stopBluetoothIconAnimation")
        // The cast needs the icon's drawable to be an AnimationDrawable; frame 0 is shown as the
        // stopped state and frame 1 as the active one, without running the animation.
        val bluetoothIcon = findViewById<ImageView>(R.id.bluetoothIcon)
        val frameAnimation = bluetoothIcon.drawable as AnimationDrawable
        frameAnimation.selectDrawable(0)
        // Returns the activity so calls can be chained.
        return this
    }

    /**
     * 启动蓝牙图标动画
     */
    private fun startBluetoothIconAnimation(): SortingCommodityMainActivity {
        LoggerUtils.debug(this,"startBluetoothIconAnimation")
        val bluetoothIcon = findViewById<ImageView>(R.id.bluetoothIcon)
        val frameAnimation = bluetoothIcon.drawable as AnimationDrawable
        frameAnimation.selectDrawable(1)
        return this
    }

    private fun showConfirmNoWeigh(): SortingCommodityMainActivity {
        LoggerUtils.debug(this,"showConfirmNoWeigh")
        // The tag "weighDisconnect" is passed so the confirm callback can tell this dialog apart
        // from others.
        ConfirmDialogFragment().showConfirm(supportFragmentManager,"","电子秤断开连接，请确认是否连接？","连接","不连接","weighDisconnect")
        return this
    }

    /**
     * 如果绑定了电子秤，则返回蓝牙设备地址，否则返回空值
     */
    private fun getWeighAddress(): String? {
        LoggerUtils.debug(this,"getWeighAddress")
        // Reads the bound scale address with "" as the default; a blank value turns into null,
        // meaning no scale is bound.
        val address = SPUtils.get(this, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
        LoggerUtils.debug(this,"address=$address")
        return address.run {if (isNotBlank()) address else null }
    }

     /**
      * Delivered on the main thread; an event with null weighData leaves the cache unchanged.
      */
     @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeighDataEvent(dataEvent: WeighDataEvent){
         System.out.println("--------- onResult  onWeighDataEvent.dataEvent=$dataEvent")
         dataEvent.weighData?.let { btDataCache.set(it,2000) }
     }

    companion object {
        val TAG = "SortingCommodityMainActivity"
    }
}
