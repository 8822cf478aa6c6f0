/*
 * The commodity sorting screen. Its left list holds the day's goods (or customers, in customer
 * mode) and its grid the lines of the chosen one; the group, customer, status, goods-type and level
 * buttons, the sort popups, the search box and the order filter menu narrow both. onCreate restores
 * the saved groups from shared preferences, starts WeighService and registers with EventBus. Every
 * filter, sort and search change ends in initSortingCommodityView(leftSort, rightSort): its
 * background stream settles the sorting time range (a saved copy or a server query) and emits
 * CallResult items, which the main thread turns into the head view, the lists or the status pages.
 *
 * Weighing: WeightConnection stores the service binder and then calls connectWeighAndReadData,
 * which opens the stored scale's Bluetooth link. Readings arrive as WeighDataEvents (btDataCache) or
 * from a USB serial reader (usbDataCache); readWeighDataTiming writes the newest, scaled by the
 * selected line's rate, into weighInputTextView. Number-keyboard input goes to the split dialog
 * when it is showing, otherwise to warningTip, which checks the count against the warning limits
 * polled every minute and keeps its state in the view's activated flag and warningType, so a toast
 * is not repeated while the same limit stays broken. Timed checks refresh the scale and printer
 * icons and poll the server's time range, offering a refresh when it changes; the Bluetooth and USB
 * receivers keep the printer state in step. Confirm-dialog answers come back to onConfirmOK and
 * onConfirmCancel, told apart by their tag.
 */
package com.elnora.yfj.ui.sortingmain

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.LoginActivity
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.MenuDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
import com.elnora.yfj.event.LogoutEvent
import com.elnora.yfj.event.SwitchSortingTypeEvent
import com.elnora.yfj.event.WeighDataEvent
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.AppRuntimeException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.Cache
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.CustomerType2
import com.elnora.yfj.model.CustomerTypeList
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.GuideStatus
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortName
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.model.SortingItemDataList
import com.elnora.yfj.model.SortingWarningSetting
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.ui.pbs.PrintBluetoothSettingActivity
import com.elnora.yfj.ui.wbs.WeighBluetoothSettingActivity
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.DateUtils
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ShowPageUtil
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.elnora.yfj.view.PieView
import com.facebook.drawee.view.SimpleDraweeView
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface
import com.soldevel.upgrade.DownloadManager
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.soldevel.upgrade.util.ApkUtil
import com.tencent.bugly.crashreport.BuglyLog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.android.synthetic.main.activity_sorting_commodity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener,
        NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {

    /**
     * Opens the goods-type popup. The popup has up to three linked category columns, and each
     * column's items come from one fetched type list. typeThread is shared and holds the current
     * fetch subscription.
     */
    private class TypeButtonClickListener(private val activity: SortingCommodityMainActivity) : View.OnClickListener {
        private var typeThread: Disposable? = null

        /**
         * The sorting popup is dismissed first, so the two popups are never open at the same time.
         */
        override fun onClick(it: View) {

            // 关闭排序气泡窗口
            this.activity.sortingCommodityGridAdapter?.dismissWindow()

            // A previous fetch is disposed before a new one starts. Without this, repeated taps
            // would each open their own popup when their results arrive.
            if (null != this.typeThread) {
                this.typeThread!!.dispose()
            }

            // 获取商品分类的数据
            this.typeThread = Observable.create<List<GoodsType>>(GoodsTypeLoader)
                    .compose(this.activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ goodsTypeList ->
                        println("查到数据")

                        // Only entries with typeLevel 1 go in the first column. Entries with a
                        // null level never appear here.
                        val rootList = ArrayList<GoodsType>()
                        for (goodsType in goodsTypeList) {
                            val typeLevel = goodsType.typeLevel
                            if (typeLevel != null && typeLevel == 1) {
                                rootList.add(goodsType)
                            }
                        }

                        // The inflated layout has four RecyclerViews, one a level; the fourth is
                        // filled by ThirdLevelItemClickListener.
                        val view = LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_goods_type, null)
                        val recyclerView1 = view.findViewById<RecyclerView>(R.id.recyclerView)
                        val recyclerView2 = view.findViewById<RecyclerView>(R.id.recyclerView1)
                        val recyclerView3 = view.findViewById<RecyclerView>(R.id.recyclerView2)
                        val recyclerView4 = view.findViewById<RecyclerView>(R.id.recyclerView3)


                        // This synthetic "全部分类" entry is placed at index 0. Only its name is set.
                        // Tapping it goes to the branch that closes the popup and makes it the
                        // current type, unless its leafTypeFlag is "0".
                        val goodsType = GoodsType()
                        goodsType.name = "全部分类"
                        rootList.add(0, goodsType)

                        // 分类气泡窗口的列表适配器
                        val goodsTypeAdapter = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList)
                        recyclerView1!!.layoutManager = LinearLayoutManager(activity)
                        recyclerView1.adapter = goodsTypeAdapter

                        // 创建分类气泡窗口，参数：内容布局元素，宽度，高度
                        val popupWindow = PopupWindow(view, activity.resources.displayMetrics.widthPixels, activity.resources.displayMetrics.heightPixels / 2)
                        // Focusable plus outside-touchable lets a tap outside the popup or the
                        // back key dismiss it. Each dismissal fires the listener below.
                        popupWindow.isFocusable = true // 使其聚集
                        popupWindow.isOutsideTouchable = true // 设置允许在外点击消失
                        popupWindow.showAsDropDown(activity.findViewById(R.id.groupButton))
                        // The listener restores the default grey colour and drop-down arrow. The
                        // lines after it switch the button to green with a triangle while the
                        // popup is open.
                        popupWindow.setOnDismissListener {
                            // 气泡窗口消失时的回调方法
                            activity.findViewById<TextView>(R.id.typeButton).setTextColor(Color.parseColor("#444444"))
                            val drawable = activity.resources.getDrawable(R.drawable.ic_arrow_drop_down)
                            activity.findViewById<TextView>(R.id.typeButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                        }
                        activity.findViewById<TextView>(R.id.typeButton).setTextColor(Color.parseColor("#74bd4c"))
                        val drawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
                        activity.findViewById<TextView>(R.id.typeButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

                        // 给适配器添加单击事件
                        goodsTypeAdapter.setOnItemClickListener { adapter, view, position ->
                            println("被点击了" + position)
                            val oneGoodsType = goodsTypeAdapter.getItem(position)


                            // A leafTypeFlag of "0" marks a type that has children. Such a tap
                            // opens the next column and keeps the popup open. Any other flag, or a
                            // null item, goes to the else branch and selects the type.
                            if (oneGoodsType != null && oneGoodsType.leafTypeFlag == "0") {
                                // 如果获取的是非底层数据，即leafTypeFlag == "0"
                                val rootList1 = ArrayList<GoodsType>()
                                for (goodsType3 in goodsTypeList) {
                                    val typeLevel = goodsType3.typeLevel
                                    // Children are entries exactly one level deeper whose
                                    // parentTypeId equals the tapped id. For example, tapping a
                                    // level-1 type with id 7 lists the level-2 entries that have
                                    // parentTypeId 7.
                                    if (typeLevel == oneGoodsType.typeLevel!! + 1) {
                                        if (goodsType3.parentTypeId == oneGoodsType.id) {
                                            rootList1.add(goodsType3)
                                        }
                                    }
                                }
                                // The header row copies only the parent's name and id. Choosing it
                                // selects the whole parent category rather than a specific child.
                                val goodsType1 = GoodsType()
                                goodsType1.name = oneGoodsType.name
                                goodsType1.id = oneGoodsType.id
                                rootList1.add(0, goodsType1)
                                val goodsTypeAdapter1 = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList1)
                                recyclerView2!!.layoutManager = LinearLayoutManager(activity)
                                recyclerView2.adapter = goodsTypeAdapter1
                                // Deeper columns are cleared so they don't keep lists from an
                                // earlier, different selection.
                                recyclerView3!!.adapter = null
                                recyclerView4!!.adapter = null
                                // 给适配器添加单击事件
                                goodsTypeAdapter1.setOnItemClickListener { adapter, view, position ->
                                    println("被点击了" + position)
                                    val twoSelectedGoodsType = goodsTypeAdapter1.getItem(position)
                                    if (twoSelectedGoodsType != null && twoSelectedGoodsType.leafTypeFlag == "0") {
                                        val rootList2 = ArrayList<GoodsType>()
                                        for (goodsType in goodsTypeList) {
                                            val typeLevel = goodsType.typeLevel
                                            if (typeLevel == twoSelectedGoodsType.typeLevel!! + 1) {
                                                if (goodsType.parentTypeId == twoSelectedGoodsType.id) {
                                                    rootList2.add(goodsType)
                                                }
                                            }
                                        }
                                        val goodsType2 = GoodsType()
                                        goodsType2.name = twoSelectedGoodsType.name
                                        goodsType2.id = twoSelectedGoodsType.id
                                        rootList2.add(0, goodsType2)
                                        val goodsTypeAdapter2 = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList2)
                                        recyclerView3!!.layoutManager = LinearLayoutManager(activity)
                                        recyclerView3.adapter = goodsTypeAdapter2
                                        // The fourth column is cleared each time the third column
                                        // is refilled.
                                        recyclerView4!!.adapter = null
                                        // 给适配器添加单击事件
                                        // A third-column pick: a type with children opens the fourth column.
                                        goodsTypeAdapter2.setOnItemClickListener(ThirdLevelItemClickListener(
                                                GoodsTypePopup(activity, goodsTypeList, recyclerView4!!, popupWindow), goodsTypeAdapter2))
                                    } else {
                                        // This branch handles a second-column item that is a leaf,
                                        // or a null item. It selects the item and closes the
                                        // popup, the same as in the other columns.
                                        popupWindow.dismiss()

                                        // 遍历商品分类，并获取选择分类下的所有分类
                                        activity.currentGoodsType = twoSelectedGoodsType!!
                                        activity.goodsTypeChilds.clear()
                                        activity.pickGoodsTypes(activity.goodsTypeChilds, goodsTypeList, activity.currentGoodsType)

                                        val typeButton = activity.findViewById<TextView>(R.id.typeButton)
                                        typeButton.text = activity.currentGoodsType.name
                                        println("点击---第2层-->" + activity.currentGoodsType.id)

                                        if (activity.groupType == 1) {
                                            activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                                        } else {
                                            if (null != activity.mCurrentSortingCommodityList) {
                                                activity.updateSortingCommodityForPosition(activity.mCurrentSortingCommodityList!!, activity.mCommoditySummarySortType)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This branch handles a first-column item that is a leaf,
                                // including the synthetic "全部分类" entry when its flag is not "0".
                                popupWindow.dismiss()

                                // 遍历商品分类，并获取选择分类下的所有分类
                                activity.currentGoodsType = oneGoodsType!!
                                activity.goodsTypeChilds.clear()
                                activity.pickGoodsTypes(activity.goodsTypeChilds, goodsTypeList, activity.currentGoodsType)

                                val typeButton = activity.findViewById<TextView>(R.id.typeButton)
                                typeButton.text = activity.currentGoodsType.name
                                println("点击---第2层-->" + activity.currentGoodsType.id)

                                if (activity.groupType == 1) {
                                    activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                                } else {
                                    if (null != activity.mCurrentSortingCommodityList) {
                                        activity.updateSortingCommodityForPosition(activity.mCurrentSortingCommodityList!!, activity.mCommoditySummarySortType)
                                    }
                                }
                            }
                        }

                    }, { error ->
                        UIUtils.handleError(activity, error)
                        error.printStackTrace()
                    }, {
                        // finish
                    }) {
                    }
        }
    }

    /**
     * Runs on the subscribing thread and makes a blocking call to fetch the customer types. Values
     * are emitted only when an access token exists and the response has data.items. In any other
     * case the stream completes without emitting.
     */
    internal object CustomerTypeListSubscriber : ObservableOnSubscribe<List<CustomerType>> {
        override fun subscribe(emitter: ObservableEmitter<List<CustomerType>>) {
            try {
                val accessToken = AppConfig.currentAccessToken
                if (null != accessToken) {
                    // execute() is synchronous. It relies on subscribeOn placing this call off the
                    // main thread.
                    val response = ApiManager.getApiService().getCustomerTypeList(accessToken).execute()
                    val result = response.body()
                    var items: List<CustomerType>? = null
                    if (null != result) {
                        // A non-successful HTTP response has a null body, so it ends up here as
                        // "no items" rather than as an error.
                        val apiData = result!!.data
                        if (null != apiData) {
                            items = apiData!!.items
                        }
                    }
                    if (null != items) {
                        emitter.onNext(items)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // tryOnError is used so that a failure after the downstream has been disposed is
                // dropped, not thrown as an undeliverable error.
                emitter.tryOnError(ex)
            } finally {
                // onComplete runs after every path, including the error path. Once onError has
                // been delivered, the Rx contract makes this call a no-op.
                emitter.onComplete()
            }
        }
    }

    /**
     * Pairs a filter value with its display name. Both start null, and the activity's instance
     * gets only the name "全部状态" from the init block, so its value stays null.
     */
    class Status {
        var value:Int? = null
        var name:String? = null
    }

    /**
     * onServiceConnected casts the binder to WeighService.MyBinder, so the bound service must
     * return that type or the cast throws ClassCastException. onServiceDisconnected only logs and
     * leaves mWeighServiceBinder unchanged.
     */
    inner class WeightConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            BuglyLog.d(TAG, "onServiceDisconnected：name=${name}")
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            BuglyLog.d(TAG, "onServiceConnected：name=${name},binder=${binder}")
            mWeighServiceBinder = binder as WeighService.MyBinder
            // The binder is stored first, so mWeighServiceBinder is already set when
            // connectWeighAndReadData runs.
            connectWeighAndReadData()
        }
    }

    companion object {
        /**
         * The Bluetooth receiver below matches on BluetoothDevice.ACTION_ACL_CONNECTED and
         * ACTION_ACL_DISCONNECTED, not on this string or the one after it.
         */
        const val ACTION_ACL_CONNECTED = "android.bluetooth.device.action.BLE_ACL_CONNECTED"
        const val ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.BLE_ACL_DISCONNECTED"
        const val ACTION_TYPE_CHECK_TIME_RANGE = "checkTimeRange"
        const val ACTION_TYPE_WEIGH_DISCONNECT = "weighDisconnect"
        /**
         * mUsbPermissionReceiver handles a broadcast only when its action equals this string.
         */
        const val ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION"
        const val BATCH_NUM = 30
        const val CHECK_WEIGH_STATE_INTERVAL = 3000L
        const val DATA_CACHE_EXPIRE = 2000L
        const val LAYOUT_COLUMN_2 = 2
        const val LAYOUT_COLUMN_3 = 3
        const val TYPE_DEFUALT = 0
        const val TYPE_MAX = 1
        const val TYPE_MIN = 2

        /**
         * Readable from outside but set only in this class; every BuglyLog call here uses it as
         * the tag.
         */
        var TAG = "SortingCommodityMainActivity"
            private set
    }

    var groupType = 1
    private var getCustomerTypeThread:Disposable? = null
    var timeThread:Disposable? = null
    private var checkTimeRangeThread:Disposable? = null
    var initThread:Disposable? = null
    var mMenuDialogFragment: MenuDialogFragment? = null
    var mSplitDialogFragment: SplitDialogFragment? = null
    var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    var viewHolder: SortingCommodityGridAdapter.ViewHolder? = null
    /**
     * Set only in WeightConnection.onServiceConnected, so it stays null until the weighing service
     * has bound.
     */
    var mWeighServiceBinder: WeighService.MyBinder? = null
    private var serial: UsbSerialDevice? = null
    var usbDevice: UsbDevice? = null
    var manager: UsbManager? = null
    var mSortingWarningSetting:SortingWarningSetting? = null
    var isScroll = false
    var timeRange:SortingCommodityTimeRange? = null
    var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null

    var lastWeighInputTextView: TextView? = null
    var weighInputTextView: TextView? = null
    var saveAndPrintView: View? = null
    var printConnect = false
    var weightConnect = false
    var warningType = TYPE_DEFUALT
    private lateinit var weighServiceIntent: Intent
    /**
     * One WeightConnection instance is made per activity, so binding and unbinding can use the
     * same connection object.
     */
    private var mWeightConnection = WeightConnection()
    /**
     * Bluetooth and USB readings go into separate Double caches, so values from the two sources
     * are never mixed.
     */
    private val btDataCache = Cache<Double>()
    val usbDataCache = Cache<Double>()

    var groupGoods = Group()
    var groupCustomer = Group()
    var status = Status()
    var currentGoodsType = GoodsType()
    var goodsTypeChilds = ArrayList<GoodsType>()
    var customerType = CustomerType()

    /**
     * Both sort types start at 0, matching the default sort names below.
     */
    var mCommoditySortType = 0L
    var mCommoditySummarySortType = 0L

    var mCommoditySortTypeName: String? = "默认排序"
    // 商品排序类型名称
    var mCommoditySummarySortTypeName: String? = "默认排序"
    // 商品汇总排序类型名称

    init {
        // Property initializers run before this block, so these Group, Status and type objects
        // already exist when their display names are set here.
        groupGoods.groupName = "全部商品"
        groupCustomer.groupName = "全部客户"
        status.name = "全部状态"
        currentGoodsType.name = "全部分类"
        customerType.name = "全部级别"
    }

    /**
     * When the USB permission broadcast arrives, it reads the device and the "permission" extra. A
     * printer is created only after permission is granted and the device matches the vendor and
     * product id checked below.
     */
    private val mUsbPermissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (ACTION_USB_PERMISSION == action) {
                // This locks the receiver object, not the activity.
                synchronized(this) {
                    val device: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        Toast.makeText(context, "授权成功:" + device?.vendorId!!, Toast.LENGTH_SHORT).show()
                        // Only this exact vendor and product id pair leads to createUsbPrint. That
                        // call is given the activity's manager and usbDevice fields, not the
                        // device from the intent, and the !! operators throw if either field is
                        // null.
                        if (device != null && device.vendorId == 26728 && device.productId == 1280) {
                            createUsbPrint(manager!!, usbDevice!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called through OnInstallApkListener when installing needs permission; it opens the
     * unknown-sources settings through ApkUtil.
     */
    override fun requestInstallPermission() {
        ApkUtil.openUnknownAppSourcesActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        println("onActivityResult-->requestCode:${requestCode}")

        // Only this request code is handled. The APK is installed only if DownloadManager still
        // holds upgrade info and reports a download status of 1; otherwise nothing happens.
        if (requestCode == ApkUtil.REQUEST_CODE_INSTALL_PERMISSION) {
            var downloadManager = DownloadManager.with(applicationContext)
            var upgradeInfo = downloadManager.upgradeInfo

            if (upgradeInfo != null && downloadManager.getDownloadStatus() == 1) {
                ApkUtil.installApk(ApkUtil.getApkPath(upgradeInfo.apkUrl, applicationContext), this, false)
            }
        }
    }

    /**
     * Keeps the printer state in step with Bluetooth events. The saved connected flag changes only
     * when the event's device has the last saved printer address. The icon update, and the printer
     * close on link loss, happen for any device.
     */
    private var mPrintBluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            println("PrintBluetoothReceiver.action：${action}")

            when(action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val remoteDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    when(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                        BluetoothDevice.BOND_NONE -> {
                            println("PrintBluetoothReceiver,BOND_NONE 删除配对")

                            // On BOND_NONE, the flag is cleared only for the saved printer. The
                            // printer connection is closed and the icon turned off whichever
                            // device lost its bond.
                            var lashTimeMacAddre = SPUtils.get(this@SortingCommodityMainActivity, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
                            if (remoteDevice == null)
                                throw NullPointerException()
                            if (remoteDevice.getAddress().equals(lashTimeMacAddre))
                                SPUtils.put(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                            PrintBluetoothUtils.instance.close()
                            togglePrintBluetoothIcon(false)
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            println("PrintBluetoothReceiver,BOND_BONDING 正在配对")
                        }
                        BluetoothDevice.BOND_BONDED -> {
                            println("PrintBluetoothReceiver,BOND_BONDED 配对成功")
                        }
                    }
                }
                // The icon turns on when any device connects, but the saved flag becomes true only
                // for the saved printer address.
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    var lashTimeMacAddre = SPUtils.get(this@SortingCommodityMainActivity, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()

                    val device:BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    if (device == null)
                        throw NullPointerException()

                    if (device.getAddress().equals(lashTimeMacAddre))
                        SPUtils.put(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, true)
                    togglePrintBluetoothIcon(true)

                    println("PrintBluetoothReceiver  手机蓝牙连接上：" + device.getName() + ",address:" + device.getAddress())
                }
                // Adapter STATE_OFF clears the flag without checking any address, because every
                // link drops. Other states, including ERROR when the extra is missing, only log or
                // do nothing.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state:Int = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    when(state) {
                        BluetoothAdapter.STATE_OFF -> {
                            println("PrintBluetoothReceiver  手机蓝牙关闭")
                            SPUtils.put(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                            PrintBluetoothUtils.instance.close()
                            togglePrintBluetoothIcon(false)
                        }

                        BluetoothAdapter.STATE_ON -> {
                            println("PrintBluetoothReceiver  手机蓝牙开启")
                        }
                    }
                }
                // Mirrors the ACL-connected case: the flag is cleared only for the saved printer,
                // while close and the icon-off update run for any device.
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    var lashTimeMacAddre = SPUtils.get(this@SortingCommodityMainActivity, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()

                    val device:BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    if (device == null)
                        throw NullPointerException()

                    if (device.getAddress().equals(lashTimeMacAddre))
                        SPUtils.put(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                    PrintBluetoothUtils.instance.close()
                    togglePrintBluetoothIcon(false)

                    println("PrintBluetoothReceiver  手机蓝牙断开：" + device.getName() + ",address:" + device.getAddress())
                }
            }

        }
    }

    /**
     * 判断悬浮窗口是否显示出来
     */
    private fun isSplitResume():Boolean {
        // Returns false when no split dialog exists. If one exists, the result is its isResumed
        // state, with null treated as false.
        if (mSplitDialogFragment != null) {
            var resumed = mSplitDialogFragment?.isResumed() ?: false
            println("isSplitResume  isResumed:${resumed}")
            return resumed
        }
        return false
    }

    /**
     * The text argument is only logged. What gets acted on is editorKeyboard: if the split dialog
     * is resumed it goes to saveData, and otherwise to warningTip.
     */
    override fun onKeyboardNumber(text: String) {
        BuglyLog.d(TAG, "onKeyboardNumber=${text}")
        println("fragment:${mSplitDialogFragment},text:${text}")
        if (isSplitResume()) {
            mSplitDialogFragment!!.saveData(editorKeyboard)
        } else {
            warningTip(editorKeyboard)
        }
    }



    /**
     * Only the mEditCount view is checked, and only when the selected item has a non-zero
     * previousCount and the text is non-empty.
     */
    private fun warningTip(textView: TextView?) {
         textView?.apply {
             when (id) {
                 R.id.mEditCount -> {
                     val upperlimitValue =mSortingWarningSetting?.upperlimitValue ?: -1
                     val minimumlimitValue = mSortingWarningSetting?.minimumlimitValue?: -1
                     val previousCount = sortingCommodityGridAdapter?.selectedItem?.previousCount?.toDouble() ?: 0.0
                     println("warning  upperlimitValue:$upperlimitValue,minimumlimitValue:$minimumlimitValue,count：$previousCount")
                     if (previousCount == 0.0) {
                         return
                     }
                     // A limit of -1 means that limit is not configured, so its check is skipped.
                     var isOverMax = upperlimitValue != -1
                     var isLessMin = minimumlimitValue != -1
                     val trimmedText=textView.text.toString().trim()
                     if (!AndroidUtils.hasLength(trimmedText)) return

                     val count = if (trimmedText.endsWith(".")) {
                            trimmedText.replace(".","")
                     } else {
                         trimmedText
                     }
                     if (TextUtils.isEmpty(count)) return
                     val typedCount = count.toDouble()
                     println("warning   isOverMax:$isOverMax,isLessMin:$isLessMin,upperlimitValue:$upperlimitValue,minimumlimitValue:$minimumlimitValue,typedCount:$typedCount")

                     var  isShowMax = false
                     var isShowMin = false
                     // The activated state is read once, before either check, so both checks
                     // compare against the state from the previous keystroke.
                     val activated=textView.isActivated
                     //计算
                     if (isOverMax ) {
                         //上限
                         val maxValue = NumberUtils.getDoubleForScale2(previousCount + previousCount*upperlimitValue/100,2)
                         println("warning   上限:$maxValue")
                         if (typedCount > maxValue) {
                             isShowMax=true
                             // The toast shows when no warning was active or the active one is a
                             // different type, so the same warning is not repeated on each key.
                             if (!activated || warningType != TYPE_MAX) {
                                 ToastUtil.showToast(this@SortingCommodityMainActivity, "分配数大于上限值")
                             }
                             // warningType is set only when switching from unwarned to warned; if
                             // the view is already activated, the earlier type is kept.
                             if (!activated) {
                                 warningType = TYPE_MAX
                                 textView.isActivated = true
                             }
                         }
                     }

                     //计算
                     if (isLessMin) {
                         //下限
                        val minValue = NumberUtils.getDoubleForScale2(previousCount*minimumlimitValue/100,2)

                         println("warning   ,下限:$minValue")
                         if (typedCount < minValue) {
                             isShowMin=true
                             if (!activated || warningType != TYPE_MIN) {
                                 ToastUtil.showToast(this@SortingCommodityMainActivity, "分配数小于下限值")
                             }
                             if (!activated) {
                                 warningType = TYPE_MIN
                                 textView.isActivated = true
                             }
                         }
                     }
                     // Clears the warning state only when neither limit is broken and a warning
                     // was active before.
                     if ((!isShowMax) and (!isShowMin) and  activated){
                         warningType = TYPE_DEFUALT
                         textView.isActivated = false
                     }

                 }
             }
         }

    }

    override fun onKeyboardPoint(text: String) {
        BuglyLog.d(TAG, "onKeyboardPoint=${text}")

    }


    override fun onClickKeyboardDelete() {
        BuglyLog.d(TAG, "onClickKeyboardDelete")
        // While the split dialog is in front the shortened text goes to its parcel instead of the
        // limit check.
        if (isSplitResume()) {
            mSplitDialogFragment!!.saveData(editorKeyboard)
        } else {
            warningTip(editorKeyboard)
        }
    }

    override fun onClickKeyboardClear() {
        BuglyLog.d(TAG, "onClickKeyboardClear")
        if (isSplitResume()) {
            mSplitDialogFragment!!.saveData(editorKeyboard)
        }
    }

    override fun onKeyboardClose() {
        BuglyLog.d(TAG, "onKeyboardClose")
        editorKeyboard?.apply {
            // Trims the edited text in place, so later reads see no surrounding spaces.
            text = editorKeyboard?.text.toString().trim()
        }
        // The close event is forwarded only while the split dialog is resumed, because the dialog
        // handles its own input.
        if (mSplitDialogFragment != null) {
            val resumed: Boolean? = mSplitDialogFragment?.isResumed
            println("fragment  isResumed:$resumed")
            if (resumed!!){
                mSplitDialogFragment!!.onKeyboardClose()
            }
        }


    }

    /**
     * Getter and setter are synchronized, so a reference set by one thread is seen whole by a
     * reader on another.
     */
    @get:Synchronized
    @set:Synchronized
    override var editorKeyboard: TextView? = null
        get() = field
        set(value) {
            field=value
        }


    /**
     * string[0] is the dialog tag, and a tag not matched here is ignored. An empty vararg would
     * throw before any branch runs.
     */
    override fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg string: String) {
        when (string[0]) {
            ACTION_TYPE_CHECK_TIME_RANGE -> {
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
            ACTION_TYPE_WEIGH_DISCONNECT ->{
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
                Observable.create(ObservableOnSubscribe<CallResult<Any?>> { subscriber ->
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
                    .subscribe(Consumer<CallResult<Any?>> { result ->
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
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.mSortingCommodityNoDataPage)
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
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.mSortingCommodityGridNoDataPage)
                                }else{
                                    ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.mSortingCommodityLoadingPage)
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
                        ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.mSortingCommodityLoadErrorPage)
                    }, Action {
                    }, Consumer<Disposable> {
                        // Runs on subscription, so the loading page appears before the io work
                        // starts.
                        ShowPageUtil.showPage(this@SortingCommodityMainActivity,R.id.mSortingCommodityLoadingGif)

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


    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        when (actionType) {
            "SortingPrint" -> sortingCommodityGridAdapter?.onSortingCommodityListSave(
                getItems(),
                isPrint = false
            )
            "CheckSortingCommodityStatus" -> sortingCommodityGridAdapter?.onJumpNextItem(sortingCommodityGridAdapter!!.mItem
                ?: throw NullPointerException())
            "PrintConnectListener" -> {
                // A parcel's print button from the split dialog carries a SortingItem, not a cell.
                saveAndPrintView?.takeIf { it.tag is SortingCommodityGridAdapter.ViewHolder }?.apply {
                    sortingCommodityGridAdapter?.checkCountAndSavePrint(this, isPrint = false)
                } ?: run {
                    // Skips the save call when no item is pending.
                    if (getItems().isNotEmpty()) {
                        sortingCommodityGridAdapter?.onSortingCommodityListSave(getItems(), isPrint = false)
                    }
                }
            }
        }
        confirmDialogFragment.dismiss()
    }

    // Collects at most the first 30 items whose update status is not 1.
    fun getItems(): MutableList<SortingCommodityCustomerList> {
        val toSaveList: MutableList<SortingCommodityCustomerList> = ArrayList()
        val optimizeList: MutableList<SortingCommodityCustomerList> = ArrayList()
        // Throws when the adapter or its list data is null; the loop reads a new list, so the
        // adapter's list is not changed here.
        val temp = sortingCommodityGridAdapter?.listData?.toMutableList() ?: throw NullPointerException()
        for (item in temp) {
            // A null update status counts as not updated, so the item is kept.
            item.updateStatus?.apply {
                if (this != 1) optimizeList.add(item)
            }?:optimizeList.add(item)
        }
        // For example, 45 items with 5 at status 1 leave 40 candidates, capped to 30; an empty
        // list gives 0.
        val saveCount = when {
            optimizeList.size > BATCH_NUM -> BATCH_NUM
            optimizeList.isNullOrEmpty() -> 0
            else -> optimizeList.size
        }
        val saveIndex = mutableListOf<Int>()
        // Walks indices in order, so the batch keeps the candidates' original order.
        for (index in 0 until saveCount) {
            optimizeList[index].updateStatus?.apply {
                if (this != 1) saveIndex.add(index)
            }?:saveIndex.add(index)
        }
        saveIndex.iterator().forEach {
            toSaveList.add(optimizeList[it])
        }
        return toSaveList
    }



    /**
     * Wires every control on the screen and loads the first page of the grid with both sort
     * indexes at their initial 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sorting_commodity_main)

        // The stored value defaults to the JSON of the current empty Group, so fromJson always
        // gets a string. The cast is needed because SPUtils.get returns Any.
        groupGoods = JsonEngineUtil.fromJson(SPUtils.get(this, Contants.TYPE_GROUP_GOODS, JsonEngineUtil.toJson(groupGoods)) as String, Group::class.java)
        groupCustomer = JsonEngineUtil.fromJson(SPUtils.get(this, Contants.TYPE_GROUP_CUSTOMER, JsonEngineUtil.toJson(groupCustomer)) as String, Group::class.java)
        // Kept in a field so the same Intent can be reused after the service is started here on
        // every onCreate.
        weighServiceIntent = Intent(this@SortingCommodityMainActivity, WeighService::class.java)
        this@SortingCommodityMainActivity.startService(weighServiceIntent)

        // Defaults to true (goods) when nothing is stored. It is compared with == true below
        // because the value comes back untyped.
        val isGoods = SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true)
        statusButton.text = status.name
        typeButton.text = currentGoodsType!!.name
        println("ThreadMode  isGoods:" + isGoods + ",groupGoods:" + groupGoods.toString())
        println("ThreadMode  groupCustomer:" + groupCustomer!!.toString())
        groupButton.text = groupGoods!!.groupName
        customerButton.text = groupCustomer!!.groupName

        // Both branches hide levelButton; only groupType and the search hint differ.
        if (isGoods == true) {
            groupType = 1
            levelButton.visibility = View.GONE
            searchEditText.hint = "请输入商品名称"
        } else {
            groupType = 2
            levelButton.visibility = View.GONE
            searchEditText.hint = "请输入客户名称"
        }

        //加载引导页
        initGuidePage()
        // The view tag holds the current layout mode as a Boolean, so the click handler can read
        // it without a field.
        var isNineItem = SPUtils.get(this@SortingCommodityMainActivity, Contants.IS_NINE_ITEM, false) as Boolean
        toggleLayout.tag = isNineItem
        // The icon shows the mode you can switch to: in nine-item mode the four-grid icon is
        // shown, and the other way round.
        if (isNineItem)
            toggleLayout.setImageResource(R.drawable.ic_four_grid)
        else
            toggleLayout.setImageResource(R.drawable.ic_nine_grid)
        // Flips the mode, saves it and re-lays out the grid from the adapter's current data
        // without querying again. The adapter's popup is closed first so it is not left over the
        // rebuilt cells.
        toggleLayout.setOnClickListener {
            val isNine = toggleLayout.tag as Boolean
            if (isNine)
                toggleLayout.setImageResource(R.drawable.ic_nine_grid)
            else
                toggleLayout.setImageResource(R.drawable.ic_four_grid)
            toggleLayout.tag = !isNine
            SPUtils.put(this@SortingCommodityMainActivity, Contants.IS_NINE_ITEM, !isNine)
            val adapter = (mSortingCommodityGridView.adapter)
            if (adapter is SortingCommodityGridAdapter) {
                val listData = adapter.listData
                if (listData != null) {
                    sortingCommodityGridAdapter?.dismissWindow()
                    toUpdateSortingCommodityCustomerList(listData)
                }
            }
        }

        // First load, using the sort indexes 0L and 0L.
        initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)

        onClickErrorPage()
        EventBus.getDefault().register(this)
        checkUpdateDelayed()
        // Sorting by goods uses list_sort_name and list_sort_summary_name2, sorting by customers
        // list_sort_name2 and list_sort_summary_name; each popup row is sized by these.
        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp50)
        val padding = resources.getDimensionPixelSize(R.dimen.dp12)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.dp6)
        mCommoditySort.setOnClickListener(CommoditySortClickListener(this,
                resources.getStringArray(R.array.list_sort_name),
                resources.getStringArray(R.array.list_sort_name2),
                padding, itemHeight, verticalPadding))
        mCommoditySummarySort.setOnClickListener(CommoditySummarySortClickListener(this,
                resources.getStringArray(R.array.list_sort_summary_name2),
                resources.getStringArray(R.array.list_sort_summary_name),
                itemHeight, verticalPadding))
        // Each filter loads its choices from the server; a tap disposes the previous load.
        groupButton.setOnClickListener(GroupClickListener(this))
        customerButton.setOnClickListener(CustomerClickListener(this))
        statusButton.setOnClickListener(StatusButtonClickListener(this))
        typeButton.setOnClickListener(TypeButtonClickListener(this))
        levelButton.setOnClickListener(SortingLevelClickListener(this))
        //清空选项
        clearCateButton.setOnClickListener {

            sortingCommodityGridAdapter?.dismissWindow()
            // Resets and reloads only when at least one filter holds a value. With nothing
            // selected, the tap only closes the adapter popup.
            if (groupGoods.id != null
                    || groupCustomer.id != null
                    || status.value != null
                    || currentGoodsType.id != null
                    || customerType.id != null) {
                // The labels depend on groupType: with type 1, groupGoods reads "全部商品" and
                // groupCustomer reads "全部客户"; with type 2 the two labels swap.
                groupGoods = Group().apply {
                    groupName = if (this@SortingCommodityMainActivity.groupType == 1) "全部商品" else "全部客户"
                }
                groupCustomer = Group().apply {
                    groupName = if (this@SortingCommodityMainActivity.groupType == 1) "全部客户" else "全部商品"
                }
                groupButton.text = groupGoods!!.groupName
                customerButton.text = groupCustomer!!.groupName
                status = Status().apply {
                    name = "全部状态"
                }
                statusButton.text = "全部状态"
                // A new GoodsType and an empty child list drop any chosen type along with its
                // sub-types before the label is set.
                currentGoodsType = GoodsType()
                goodsTypeChilds = ArrayList()
                currentGoodsType!!.name = "全部分类"
                typeButton.text = "全部分类"
                customerType = CustomerType().apply {
                    name = "全部级别"
                }
                initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)
            }
        }


        // Closes the adapter popup first, then hides the keyboard and runs the search.
        searchButton.setOnClickListener {

            sortingCommodityGridAdapter?.dismissWindow()
            hideSoftInputAndSearch()
        }

        // These three images belong to the guide shown by initGuidePage; each hides itself when
        // tapped.
        simpleDraweeView3.setOnClickListener {

            simpleDraweeView3.visibility = View.GONE
        }
        simpleDraweeView2.setOnClickListener {

            simpleDraweeView2.visibility = View.GONE
        }
        simpleDraweeView.setOnClickListener {
            simpleDraweeView.visibility = View.GONE
        }

        UIUtils.attatchClearButton(searchEditText = searchEditText, clearButton = clearButton)

        // Hides the cursor and the keyboard, resets the search state with initSearchInfo, and
        // reloads the grid with the current sort indexes.
        clearButton.setOnClickListener {
            searchEditText.isCursorVisible = false
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchEditText.windowToken, 0)
            initSearchInfo()
            initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)
        }
        // The cursor stays hidden until the field is tapped, so the box does not look active
        // before the user chooses it.
        searchEditText.isCursorVisible = false
        searchEditText.setOnClickListener {
            sortingCommodityGridAdapter?.dismissWindow()
            searchEditText.isCursorVisible = true
        }
        // Returning true consumes the keyboard's search action. Other actions return false and get
        // the default handling.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInputAndSearch()

                return@setOnEditorActionListener true
            }
            false
        }
        // Called last, once every view listener is in place.
        registerBluetoothReceiver()
    }



    /**
     * Listens for adapter state changes, ACL connect and disconnect, and bond state changes.
     * mPrintBluetoothReceiver must already be assigned, because it is registered exactly as it is.
     */
    private fun registerBluetoothReceiver() {
        System.out.println("PrintBluetoothReceiver  注册")
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)

        registerReceiver(mPrintBluetoothReceiver, intentFilter)
    }

    private fun unregisterBluetoothReceiver() {
        // unregisterReceiver throws if this receiver was never registered, so this call must
        // follow registerBluetoothReceiver.
        unregisterReceiver(mPrintBluetoothReceiver!!)
    }

    /**
     * Runs one blocking request on an io thread and emits at most one GuideStatus. That value
     * drives the guide display on the main thread.
     */
    private fun initGuidePage() {
        //查询是否看过引导页
        Observable.create(ObservableOnSubscribe<GuideStatus> { subscriber ->
            try {
                val accessToken = AppConfig.currentAccessToken
                // Without an access token nothing is emitted and the stream only completes, so no
                // guide appears.
                if (accessToken != null) {
                    val response = ApiManager.getApiService()
                            .getGuideStatus(accessToken, this@SortingCommodityMainActivity.resources.getString(R.string.main_page)).execute()
                    println("execute:" + response)
                    println("execute=" + JsonEngineUtil.toJson(response))
                    println("body=" + response.body())
                    // A failed response becomes an exception. It is thrown into the catch below
                    // and delivered with tryOnError.
                    val exception = ApiException.analyzeResponse(response, ApiCode.GET_GUIDE_STATUS)
                    if (exception != null) {
                        throw exception
                    }
                    val result = response.body()
                    val guideStatus = result?.data as GuideStatus
                    subscriber.onNext(guideStatus)
                }
            } catch (e: Exception) {
                subscriber.tryOnError(e)
            } finally {
                // After tryOnError the emitter is already terminated, so this completion only has
                // effect on the success or no-token paths.
                subscriber.onComplete()
            }
        })
                .compose(this@SortingCommodityMainActivity.bindToLifecycle<GuideStatus>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GuideStatus> { result ->
                    val readStatus = result!!.readStatus
                    // Only an unread guide is shown, and only then is the read state saved.
                    if (!readStatus) {
                        val uri = Uri.parse("res://com.elnora.yfj/" + R.drawable.guide_main)
                        findViewById<SimpleDraweeView>(R.id.simpleDraweeView).setImageURI(uri.toString())
                        findViewById<SimpleDraweeView>(R.id.simpleDraweeView).visibility = View.VISIBLE
                        //保存引导状态
                        saveGuideState()
                    }
                }, Consumer<Throwable> { error ->
                    error.printStackTrace()
                    // Request and parse failures are reported to the user through
                    // UIUtils.handleError on the main thread.
                    UIUtils.handleError(this@SortingCommodityMainActivity, error)
                }, Action {
                    System.out.println("Action:")
                }, Consumer<Disposable> {
                    System.out.println("Consumer:")
                })
    }

    /**
     * @Description 保存引导状态  , 只记录引导状态 不弹对话框
     */
    private fun saveGuideState() {
        // The callable's last expression is an if without else, so it yields Unit. The consumer
        // below just prints that value, and failures are only printed, never shown to the user.
        Observable.fromCallable {

            val accessToken = AppConfig.currentAccessToken
            if (accessToken != null) {
                val response = ApiManager.getApiService()
                        .saveGuideStatus(accessToken, this@SortingCommodityMainActivity.resources.getString(R.string.main_page)).execute()
                println("execute:" + response)
                println("execute=" + JsonEngineUtil.toJson(response))
                println("body=" + response.body())
                val exception = ApiException.analyzeResponse(response, ApiCode.GET_GUIDE_STATUS)
                if (exception != null) {
                    throw exception
                }
                System.out.println("保存引导状态成功:")
            }

        }
                .compose(bindToLifecycle<Any>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { result ->
                    System.out.println("Consumer:$result")
                }, Consumer<Throwable> { error -> error.printStackTrace() },
                        Action { },
                        Consumer<Disposable> { })
    }

    private fun initSearchInfo() {

        // When groupType is 1, the search and the first group button work on goods and the second
        // button on customers. Any other value swaps them.
        if (groupType == 1) {
            findViewById<EditText>(R.id.searchEditText).hint = "请输入商品名称"
        } else {
            findViewById<EditText>(R.id.searchEditText).hint = "请输入客户名称"
        }
        findViewById<EditText>(R.id.searchEditText).setText("")


        groupGoods = Group()
        println("ThreadMode  initSearchInfo:" + groupType)
        groupGoods.groupName = if (groupType == 1) "全部商品" else "全部客户"

        groupCustomer = Group()
        groupCustomer.groupName = if (groupType == 1) "全部客户" else "全部商品"
        findViewById<TextView>(R.id.groupButton).text = groupGoods.groupName
        findViewById<TextView>(R.id.customerButton).text = groupCustomer.groupName

        status = Status()
        status.name = "全部状态"
        findViewById<TextView>(R.id.statusButton).text = status.name
        currentGoodsType = GoodsType()
        // A new empty list clears any subcategories picked for an earlier type filter.
        goodsTypeChilds = ArrayList<GoodsType>()
        currentGoodsType.name = "全部分类"
        findViewById<TextView>(R.id.typeButton).text = currentGoodsType.name

        customerType = CustomerType()
        customerType.name = "全部级别"
    }

    /**
     * The cursor and keyboard are hidden first. The list is then reloaded with the current sort
     * keys, which also pick up the search text.
     */
    private fun hideSoftInputAndSearch() {
        //隐藏软键盘 并 搜索
        findViewById<EditText>(R.id.searchEditText).isCursorVisible = false
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchEditText).windowToken, 0)
        initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)


    }

    /**
     * 递归选出 [goodsType] 的所有下级分类，放入 [pickContainer]
     */
    fun pickGoodsTypes(pickContainer: MutableList<GoodsType>, list: List<GoodsType>, goodsType: GoodsType) {

        // Example: with A(id 1), B(parent 1, id 2), C(parent 2, id 3) and D(parent 1, id 4),
        // picking for A adds B and D, then recurses into B to add C, giving [B, D, C]. The given
        // type itself is never added, and parent links must not form a cycle or the recursion
        // never ends.
        val childGoodsTypes = list.filter { it.parentTypeId == goodsType.id }
        if (!childGoodsTypes.isEmpty()) {

            pickContainer.addAll(childGoodsTypes)
            for (childGoodsType in childGoodsTypes) {
                pickGoodsTypes(pickContainer, list, childGoodsType)
            }
        }

    }


    private fun readSortingWarningTiming() {
        LoggerUtils.debug(this, "readSortingWarningTiming")

        timeThread?.dispose()
        // An initial delay of 0 makes the first request run immediately, then every 60 seconds.
        // The stream is bound until DESTROY, not STOP, so it keeps polling while the activity is
        // stopped until the next onStart replaces it.
        timeThread = Flowable.interval(0, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { ApiManager.getApiService().getSortingWarningSetting(AppConfig.currentAccessToken) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(Consumer<ApiResult<SortingWarningSetting>> { result ->

                    val code = result.code
                    // Only code 200 updates the setting. Any error from a request terminates the
                    // Flowable, which stops polling until this method runs again.
                    if (code != null && code == 200) {
                        mSortingWarningSetting = result.data
                        println("setting   " + mSortingWarningSetting)
                    }
                }, Consumer<Throwable> { e -> e.printStackTrace() })
    }

    /**
     * Each start restarts the weighing reads, the state check and the warning poll, binds the
     * weigh service, and writes the current group names back into the two buttons.
     */
    override fun onStart() {
        super.onStart()

        LoggerUtils.debug(this, "onStart")

        readWeighDataTiming()
        readDataFromUsb()

        checkWeighStateAndUpdateViewTiming()

        readSortingWarningTiming()

        bindService(weighServiceIntent, mWeightConnection, Context.BIND_AUTO_CREATE)

        println("ThreadMode  onStart  groupGoods:" + groupGoods.toString())
        println("ThreadMode  onStart  groupCustomer:" + groupCustomer.toString())
        findViewById<TextView>(R.id.groupButton).text = groupGoods.groupName
        findViewById<TextView>(R.id.customerButton).text = groupCustomer.groupName

    }


    //检测并更新UI
    private fun checkWeighStateAndUpdateViewTiming() {
        LoggerUtils.debug(this, "checkWeighStateAndUpdateViewTiming")
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                // The loop runs until the lifecycle binding disposes the subscription. Disposal
                // can interrupt the sleep, which lands in the catch below.
                while (!emitter.isDisposed) {
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "3000毫秒后再检查秤重数据状态")
                    Thread.sleep(CHECK_WEIGH_STATE_INTERVAL)
                    val usbData = usbDataCache.get()
                    val btData = btDataCache.get()
                    emitter.onNext(usbData != null || btData != null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The error is passed on only while the subscriber still listens, so nothing is
                // emitted after teardown.
                emitter.takeUnless { emitter.isDisposed }?.onError(e)
            } finally {
                emitter.takeUnless { emitter.isDisposed }?.onComplete()
            }
        })
                .compose(this.bindToLifecycle<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each value arrives on the main thread, so the view changes below run on the
                    // UI thread.
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "checkWeighStateAndUpdateViewTiming.onNext(result=$it)")
                    println("==========================================.onNext(result=$it)")
                    if (it) {
                        //已连接
                        if (findViewById<ImageView>(R.id.bluetoothIcon).visibility != View.VISIBLE) {
                            findViewById<ImageView>(R.id.bluetoothIcon).visibility = View.VISIBLE
                            //提示图标信息
                            findViewById<ImageView>(R.id.bluetoothIcon).setImageResource(R.drawable.ic_bluetooth_connect)
                        }
                        // Change from disconnected to connected. For example, with weightConnect
                        // false and a true result, the icon switches once, and later true results
                        // leave it alone.
                        if (!weightConnect) {//之前未连接
                            findViewById<ImageView>(R.id.bluetoothIcon).setImageResource(R.drawable.ic_bluetooth_connect)
                        }
                        weightConnect = true
                    } else {
                        //断开
                        if (findViewById<ImageView>(R.id.bluetoothIcon).visibility != View.VISIBLE) {
                            findViewById<ImageView>(R.id.bluetoothIcon).visibility = View.VISIBLE
                            //提示图标信息
                            findViewById<ImageView>(R.id.bluetoothIcon).setImageResource(R.drawable.ic_bluetooth_disconnect)
                            showConfirmNoWeigh()
                        }
                        // Change from connected to disconnected: warn the user once and swap the
                        // icon. Later false results do nothing until a connection is seen again.
                        if (weightConnect)//之前已连接
                        {
                            showConfirmNoWeigh()
                            findViewById<ImageView>(R.id.bluetoothIcon).setImageResource(R.drawable.ic_bluetooth_disconnect)
                        }
                        weightConnect = false
                    }
                    // The printer icon is refreshed on every tick, using the saved
                    // Bluetooth-printer flag and false when no flag is stored.
                    togglePrintBluetoothIcon(SPUtils.get(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, false) as Boolean)
                }
                        , {
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "checkWeighStateAndUpdateViewTiming.onError")
                    it.printStackTrace()
                }, {
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "checkWeighStateAndUpdateViewTiming.onComplete")
                }, {
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "checkWeighStateAndUpdateViewTiming.onSubscribe")
                })
    }

    /**
     * Decides whether the printer is connected. Bluetooth counts only if the saved flag is true
     * and the socket exists and is connected. Any USB connection counts even when the flag is
     * false. For example, flag false with a non-null usbDeviceConnection gives true.
     */
    private fun togglePrintBluetoothIcon(printBluetoothConnected: Boolean) {
        val printBluetoothUtils = PrintBluetoothUtils.instance
        val bluetoothSocket: BluetoothSocket? = printBluetoothUtils.bluetoothSocket
        val isConnected = if (printBluetoothConnected && bluetoothSocket != null && bluetoothSocket.isConnected
                                || printBluetoothUtils.usbDeviceConnection != null)
        //已连接
            true
        else
            false
        println("==========================================.onNext(isConnected=$isConnected)")
        if (!isConnected) {
            //断开
            if (findViewById<ImageView>(R.id.printBluetoothIcon).visibility != View.VISIBLE) {
                findViewById<ImageView>(R.id.printBluetoothIcon).visibility = View.VISIBLE
                //提示图标信息
                findViewById<ImageView>(R.id.printBluetoothIcon).setImageResource(R.drawable.ic_bluetooth_disconnect)
            }
            // The icon is swapped only on a connected-to-disconnected change, matching the scale
            // logic.
            if (printConnect)//之前已连接
            {
                findViewById<ImageView>(R.id.printBluetoothIcon).setImageResource(R.drawable.ic_bluetooth_disconnect)
            }
            printConnect = false
        } else {
            if (findViewById<ImageView>(R.id.printBluetoothIcon).visibility != View.VISIBLE) {
                findViewById<ImageView>(R.id.printBluetoothIcon).visibility = View.VISIBLE
                //提示图标信息
                findViewById<ImageView>(R.id.printBluetoothIcon).setImageResource(R.drawable.ic_bluetooth_connect)
            }
            if (!printConnect)//之前未连接
            {
                findViewById<ImageView>(R.id.printBluetoothIcon).setImageResource(R.drawable.ic_bluetooth_connect)
            }
            printConnect = true
        }
    }


    //读取数据
    private fun connectWeighAndReadData() {
        LoggerUtils.debug(this, "connectWeighAndReadData")
        // With no stored address, the method does nothing.
        val address = getWeighAddress()
        if (address != null) {
            val isConnected = mWeighServiceBinder?.isConnected(address)
            val isConnecting = mWeighServiceBinder?.isConnecting(address)
            LoggerUtils.debug(this, "是否已连接：$isConnected")
            LoggerUtils.debug(this, "是否正在连接：$isConnecting")
            // Both answers must be exactly false. A null binder yields null and skips the connect,
            // and a link that is already open or still opening is not started twice.
            if (isConnected == false && isConnecting == false) {
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                mWeighServiceBinder?.connectBluetoothDevice(remoteDevice)
            }
        }
    }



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
                    val response = ApiManager.getApiService().toQueryTimeRange(AppConfig.currentAccessToken!!).execute()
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
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, R.id.mSortingCommodityNoDataPage)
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
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, R.id.mSortingCommodityGridNoDataPage)
                            } else {
                                ShowPageUtil.showPage(this@SortingCommodityMainActivity, R.id.mSortingCommodityLoadingPage)
                            }
                            toUpdateSortingCommodityCustomerList(productSortingCustomerListData)
                        }
                    }

                }, Consumer<Throwable> {
                    // Failures from the time-range query and from list loading both end here. This
                    // shows the error page whose buttons onClickErrorPage wires up.
                    UIUtils.handleError(this@SortingCommodityMainActivity, it)
                    it.printStackTrace()
                    ShowPageUtil.showPage(this@SortingCommodityMainActivity, R.id.mSortingCommodityLoadErrorPage)
                }, Action {

                }, Consumer<Disposable> {
                    // Runs at subscription time, showing a page before any result arrives.
                    ShowPageUtil.showPage(this@SortingCommodityMainActivity, R.id.mSortingCommodityLoadingGif)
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
        val columnNum = if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) LAYOUT_COLUMN_3 else LAYOUT_COLUMN_2
        val gridAdapter = SortingCommodityGridAdapter(this@SortingCommodityMainActivity, columnNum, if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) {
            R.layout.item_sorting_commodity_grid_3
        } else R.layout.item_sorting_commodity_grid_2)
        sortingCommodityGridAdapter = gridAdapter
        gridAdapter.listData = list

        // The first row whose updateStatus is not 1. It is null when the list is empty or every
        // row has status 1.
        val selectedItem = list.firstOrNull { it.updateStatus != 1 }

        gridAdapter.isNeedToLockGoods = true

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
                        BATCH_NUM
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
        gridAdapter.setSplitListener(SplitDialogShower(this))
        findViewById<GridView>(R.id.mSortingCommodityGridView).numColumns = if (findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) LAYOUT_COLUMN_3 else LAYOUT_COLUMN_2

        // The anonymous scroll listener shares this mutable flag with the method.
        var isFirst = false

        // In three-column mode no row is preselected. In two-column mode the first row that is not
        // yet at status 1 is.
        if (columnNum == LAYOUT_COLUMN_3) {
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

                        if (isFirst) {
                            isFirst = false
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
                        if (isFirst) {
                            gridAdapter.setTempHolder()
                        }
                        gridAdapter.dismissWindow()
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
                        isScroll = true

                        if (isFirst) {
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
                val text = (if (sortingCommodityGridAdapter?.listData!!.size > BATCH_NUM) {
                    SpannableString("" + mCurrentSortingCommodityList?.name + "，共" + getItems().size.toString() + "条数据\n点击确认后分配数将按订购数显示" + "\n(每次最多提交" + BATCH_NUM + "条数据，大于" + BATCH_NUM + "需要再次点击批量操作)").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")), indexOf("，共") + 2, indexOf("条数"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(RelativeSizeSpan(0.8f), indexOf("(每"), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        setSpan(ForegroundColorSpan(Color.parseColor("#747474")), indexOf("(每"), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                } else {
                    SpannableString("" + mCurrentSortingCommodityList?.name + "，共" + getItems().size.toString() + "条数据\n点击确认后分配数将按订购数显示").apply {
                        setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")), indexOf("，共") + 2, indexOf("条数"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                })

                // With no items a toast is shown instead of the dialog.
                if (getItems().isEmpty()) {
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
            productSortingListData[0].isClicked = true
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
            productSortingListData.filter { mCurrentSortingCommodityList!!.id == it.id }.forEach { it.isClicked = true }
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


    /**
     * 解锁商品
     */
    private fun unlockGoods() {
        // Returns early without any work unless an adapter and its goodsLock exist and lockState
        // equals 1.
        val adapter = sortingCommodityGridAdapter ?: return
        val goodsLock = adapter.goodsLock ?: return

        if (goodsLock.lockState != 1) return

        val detailId = goodsLock.detailId ?: return
        // The request runs on the io scheduler; errors are swallowed by the empty handler.
        Observable.create(UnlockGoodsSource(detailId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnlockGoodsResultConsumer(detailId), UnlockGoodsErrorConsumer)
    }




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
                        ShowPageUtil.showSortingCommodityGridPage(this,R.id.mSortingCommodityGridLoadingPage)
                        toUpdateSortingCommodityCustomerList(it)

                        // Once toAllItemsFinish reports these rows complete, the item list is
                        // updated, which may chain to the next item.
                        if (toAllItemsFinish(it)) {
                            toUpdateSortingCommodityListStatus()
                        }
                    } else {
                        ShowPageUtil.showSortingCommodityGridPage(this,R.id.mSortingCommodityGridNoDataPage)
                    }
                    mCommoditySummarySortType = rightType
                    val mCommoditySummarySort = findViewById<TextView>(R.id.mCommoditySummarySort)
                    mCommoditySummarySort.text = mCommoditySummarySortTypeName
                }, {
                    // Failures show the error page and hand the error to UIUtils.handleError.
                    it.printStackTrace()
                    ShowPageUtil.showSortingCommodityGridPage(this,R.id.mSortingCommodityGridLoadErrorPage)
                    UIUtils.handleError(this, it)
                }, {
                }, {
                    // This fourth callback runs on subscription, so the empty page shows until
                    // data or an error arrives.
                    ShowPageUtil.showSortingCommodityGridPage(this,R.id.mSortingCommodityGridLoadingGif)
                })
    }

    // Called after every row of the current item is finished.
    private fun toUpdateSortingCommodityListStatus() {
        LoggerUtils.debug(this, "toUpdateSortingCommodityListStatus")

        val sortingCommodityRvSortingCommodityList = findViewById<RecyclerView>(R.id.mSortingCommodityListView)
        val adapter = sortingCommodityRvSortingCommodityList.adapter as SortingCommodityRVAdapter

        val currentId = mCurrentSortingCommodityList?.id
        // Entries are matched by id, so every entry sharing the current id is flagged.
        adapter.data.filter {
            it.id == currentId
        }.forEach {
            it.updateStatus = 1
        }
        val statusValue = status.value
        // Auto-advance and pruning happen only when the status value is exactly 0. Otherwise the
        // list keeps all entries and is just refreshed.
        if (statusValue != null && statusValue == 0) {
            val filter = adapter.data.filter {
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
                ShowPageUtil.showPage(this, R.id.mSortingCommodityNoDataPage)
                val mSortingCommodityHeadView = findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView)
                val mSortingCommodityName = mSortingCommodityHeadView.findViewById<TextView>(R.id.mSortingCommodityName)
                mSortingCommodityName.text=""
            }
            // Updated items are removed from the adapter only in this status-0 path.
            adapter.data = filter
        }


        // Refreshes the list so the status flags show, then recounts from the adapter's current
        // data.
        adapter.notifyDataSetChanged()
        toUpdateCommodityCountView(adapter.data)
    }


   /**
    * 确认商品，将当前商品置为完成状态并切换到下一个商品
    */
   private fun jumpNextItem() {
      LoggerUtils.debug(this, "jumpNextItem")
      try {
         val view = findViewById<RecyclerView>(R.id.mSortingCommodityListView)
         val adapter = view.adapter as SortingCommodityRVAdapter
         val oldData: List<SortCommodityOrCustomerList> = adapter.data

         // If the current item is absent, index is -1 and the first row becomes the next item; if
         // the list is empty, -1 equals size - 1 and the else branch runs.
         val index = oldData.indexOf(mCurrentSortingCommodityList)
         //如果当前不是最后一个选项
         if (index != oldData.size - 1) {
            //将老数据处理为完成状态
            var i = 0
            val size = oldData.size
            while (i < size) {
               // Only the row after the current one stays selected; every other row is cleared.
               oldData[i].isClicked = i == index + 1
               // Rows are matched by id, so a finished row gets updatedCount equal to totalCount
               // even if it is a different object.
               if (mCurrentSortingCommodityList?.id == oldData[i].id) {
                  oldData[i].updateStatus = 1
                  oldData[i].updatedCount = oldData[i].totalCount
               }
               i++
            }

            // When nothing is stored the preference counts as true, so the spec suffix is shown.
            val isSelectedSorting: Boolean = SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) as Boolean
            val headView = findViewById<SortingCommodityHeadView>(R.id.mSortingCommodityHeadView)
            if (isSelectedSorting) {
               // A null mulspec adds nothing, so only the name shows.
               headView.findViewById<TextView>(R.id.mSortingCommodityName).text = "${oldData[index + 1].name}${oldData[index + 1].mulspec
                     ?: ""}"
            } else {
               headView.findViewById<TextView>(R.id.mSortingCommodityName).text = oldData[index + 1].name.toString()
            }

            updateSortingCommodityForPosition(oldData[index + 1], mCommoditySummarySortType)

            // With status.value 0 the adapter gets a new list holding only rows whose updateStatus
            // is not 1; the just-finished row drops out.
            if (status?.value == 0) {
               val newData: ArrayList<SortCommodityOrCustomerList> = ArrayList() //新的数据
               oldData.forEach { item ->
                  if (item.updateStatus == null || item.updateStatus != 1) {
                     newData.add(item)
                  }
               }
               adapter.data = newData
            }

            adapter.notifyDataSetChanged()
         } else {
            // The current item is the last row, so no next item is selected here.
            toUpdateSortingCommodityListStatus()
         }

      } catch (e: Exception) {
         // Any failure, such as a failed cast of the adapter, is only printed and leaves the list
         // as it was at that point.
         e.printStackTrace()
      }
   }


   /**
    * 判断是否全部任务已完成
    */
   private fun toAllItemsFinish(list: List<SortingCommodityCustomerList>): Boolean {
      LoggerUtils.debug(this, "toAllItemsFinish")
      // An empty list counts as finished; a null updateStatus counts as unfinished.
      var mIsFinish = true
      if (list.isNotEmpty()) {
         for (item in list) {
            val isFinish = item.updateStatus == 1
            if (!isFinish) {
               mIsFinish = false
               break
            }
         }
      }
      return mIsFinish
   }


   override fun onStop() {
      LoggerUtils.debug(this, "onStop")
      // The serial device and the weigh service binding are released every time the activity
      // stops.
      serial?.close()
      unbindService(mWeightConnection)
      super.onStop()
   }

   override fun onDestroy() {
      EventBus.getDefault().unregister(this)
      // The service is stopped only on destroy; onStop already dropped the binding.
      stopService(weighServiceIntent)

      unregisterBluetoothReceiver()
      super.onDestroy()
      mWeighServiceBinder = null
      sortingCommodityGridAdapter?.dismissWindow()
   }


   /**
    * 每30秒查询一次分拣时间区间，与本地保存的不同时在主线程提示刷新
    */
   private fun checkTimeRange() {
      LoggerUtils.debug(this, "checkTimeRange")

      if (timeRange == null) {
         return
      }

      if (checkTimeRangeThread != null) {
         checkTimeRangeThread?.dispose()
      }

      checkTimeRangeThread = Observable.create(ObservableOnSubscribe<SortingCommodityTimeRange> { emitter ->
         try {
            // Last range seen; server errors are ignored while it is non-null and thrown when it
            // is null.
            var oldTimeRange: SortingCommodityTimeRange? = timeRange
            while (!emitter.isDisposed) {
               //查询时间区间
               println("checkTimeRange--------------------")
               // Blocking request on the io thread; a null access token throws here and ends the
               // loop through tryOnError.
               val result = ApiManager.getApiService().toQueryTimeRange(AppConfig.currentAccessToken!!).execute()
               val response = result.body()
               val exception = ApiException.analyzeResponse(result, ApiCode.TO_QUERY_TIME_RANGE)
               if (exception != null) {
                  BuglyLog.d(Contants.TAG, "获取分拣时间区间异常")
                  //上一次已取得时间区间则略过本次异常，否则抛出
                  if (oldTimeRange == null) {
                     throw exception
                  }
                  BuglyLog.d(Contants.TAG, "再次获取分拣时间区间异常，略过")
               } else {
                  BuglyLog.d(Contants.TAG, "获取分拣时间区间正常")
                  val newTimeRange = response?.data as SortingCommodityTimeRange

                  // The new range is the default, so when nothing is stored yet the comparison
                  // finds no change and no dialog appears.
                  val serverTimeRangeStr = SPUtils.get(this, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange)) as String
                  val serverTimeRange = JsonEngineUtil.fromJson(serverTimeRangeStr, SortingCommodityTimeRange::class.java)
                  println("serverTimeRange  ${serverTimeRange?.toString()}")
                  println("serverTimeRange  timeRangeNew:${newTimeRange?.toString()}")

                  // A difference in the time bounds, payStatus, searchTimeType or customerType
                  // triggers a refresh.
                  val isSameTimeRange = serverTimeRange != null && serverTimeRange.beginTime == newTimeRange.beginTime
                        && serverTimeRange.endTime == newTimeRange.endTime
                  val isSamePayStatus = serverTimeRange != null && serverTimeRange.payStatus == newTimeRange.payStatus
                  val isSameSearchTimeType = serverTimeRange != null && serverTimeRange.searchTimeType == newTimeRange.searchTimeType
                  val isSameCustomerType = serverTimeRange != null && serverTimeRange.customerType == newTimeRange.customerType

                  BuglyLog.d(Contants.TAG, "区间时间是否相同：$isSameTimeRange")
                  //将本地保存的时间区间与请求回来的时间区间进行比较，不相同时通知刷新，相同时等待30秒后继续检查
                  if (!isSameTimeRange || !isSamePayStatus || !isSameSearchTimeType || !isSameCustomerType) {
                     //本地时间区间存放最后生效的时间区间
                     SPUtils.put(this, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange))
                     SPUtils.put(this, Contants.LOCAL_TIME_RANGE, JsonEngineUtil.toJson(newTimeRange))
                     // One change is emitted, then the loop returns; polling starts again only
                     // when checkTimeRange is called again.
                     emitter.onNext(newTimeRange)
                     return@ObservableOnSubscribe
                  }
               }
               // Updated even after an ignored error, so a null body here makes the next error
               // throw.
               oldTimeRange = response?.data
               LoggerUtils.debug(this, "30秒后重新检查")
               // Disposal is checked only at the top of the loop, so a disposed loop can still
               // sleep up to 30 seconds before it stops.
               Thread.sleep(30000)
            }
         } catch (e: Exception) {
            // tryOnError does not throw once the emitter is disposed; the onComplete in finally
            // has no effect after an error.
            emitter.tryOnError(e)
         } finally {
            emitter.onComplete()
         }
      }).bindUntilEvent(this, ActivityEvent.DESTROY).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SortingCommodityTimeRange> {
         override fun accept(timeRange: SortingCommodityTimeRange?) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onNext")
            this@SortingCommodityMainActivity.timeRange = timeRange
            val count = supportFragmentManager.backStackEntryCount
            if (count > 0) {
               val str = supportFragmentManager.getBackStackEntryAt(0).name
               // Pops every entry up to and including the first back-stack entry, clearing the
               // fragment stack before the dialog is shown.
               supportFragmentManager.popBackStack(str, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            println("checkTimeRange   清空fragment:$count")

            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "管理端变更筛选条件，请刷新待分拣商品列表", "刷新", "", ACTION_TYPE_CHECK_TIME_RANGE)
         }
      }, object : Consumer<Throwable> {
         override fun accept(throwable: Throwable) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onError")
            throwable.printStackTrace()
         }
      }, object : Action {
         override fun run() {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onComplete")
         }
      }, object : Consumer<Disposable> {
         override fun accept(disposable: Disposable) {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkTimeRange onSubscribe")
         }
      })
   }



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
                val accessToken = AppConfig.currentAccessToken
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
                    val customerTypeList = customerTypeResult?.data
                    // Extra rows are added only when the server returned at least one group; an
                    // empty but non-null list is still emitted unchanged.
                    if ((customerTypeList?.items?.size ?: 0) > 0) {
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
                            customerTypeList?.items?.forEach{
                                val id = it.id.toString()
                                System.out.println("遍历--->id:$id,customerType1:$customerType")
                                if (customerType!!.contains(id,true)){
                                    it.isSelected = true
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
                        temp.isLabel = true
                        temp.isTime = true
                        if (searchType == 1.toLong()){
                            temp.name = "交货日期"
                        }else{
                            temp.name = "下单时间"
                        }
                        // Rows go in at fixed indices: 0 is the time header, 1 the date range, 2
                        // the payment header, 3 to 6 payment statuses 1 to 4, and 7 the
                        // customer-level header, so server groups start at index 8.
                        customerTypeList?.items?.add(0,temp)

                        val temp22 = customerType2.clone() as CustomerType2
                        temp22.isDate = true
                        // Drops the first five characters of each formatted time; if either is
                        // five characters or shorter, the date row keeps no name.
                        if (startTime!!.length>5 && endTime!!.length>5){
                            temp22.name = "${startTime.substring(5)} — ${endTime.substring(5)}"
                        }
                        customerTypeList?.items?.add(1,temp22)

                        val temp2 = customerType2.clone() as CustomerType2
                        temp2.isLabel = true
                        temp2.name = "订单付款状态"
                        customerTypeList?.items?.add(2,temp2)

                        val temp3 = customerType2.clone() as CustomerType2
                        temp3.name = "未付款"
                        temp3.payStatus =1
                        // Payment rows are matched by substring, so a payStatus of "1,4" selects
                        // the rows with payStatus 1 and 4.
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("1",true)){
                                temp3.isSelected = true
                            }
                        }
                        customerTypeList?.items?.add(3,temp3)
                        val temp4 = customerType2.clone() as CustomerType2
                        temp4.name = "收款待审核"
                        temp4.payStatus =2
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("2",true)){
                                temp4.isSelected = true
                            }
                        }
                        customerTypeList?.items?.add(4,temp4)
                        val temp5 = customerType2.clone() as CustomerType2
                        temp5.name = "部分收款"
                        temp5.payStatus = 3
                        if (!TextUtils.isEmpty(payStatus)){
                            if (payStatus!!.contains("3",true)){
                                temp5.isSelected = true
                            }
                        }
                        customerTypeList?.items?.add(5,temp5)
                        val temp6 = customerType2.clone() as CustomerType2
                        temp6.name = "已付款"
                        temp6.payStatus = 4
                        if (!TextUtils.isEmpty(payStatus)) {
                            if (payStatus!!.contains("4", true)) {
                                temp6.isSelected = true
                            }
                        }
                        customerTypeList?.items?.add(6,temp6)

                        val temp7 = customerType2.clone() as CustomerType2
                        temp7.isLabel = true
                        temp7.name = "客户级别"
                        customerTypeList?.items?.add(7,temp7)
                        // 写入缓存文件
                        SPUtils.put(this@SortingCommodityMainActivity, Contants.CUSTOMER_TYPE, JsonEngineUtil.toJson(customerTypeList?.items!!))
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
            if (it is ApiException && it.httpErrorCode!=null && it.httpErrorCode!!.toInt() == 403) {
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
        // The tag ACTION_TYPE_WEIGH_DISCONNECT is passed so the confirm callback can tell this dialog apart
        // from others.
        ConfirmDialogFragment().showConfirm(supportFragmentManager,"","电子秤断开连接，请确认是否连接？","连接","不连接",ACTION_TYPE_WEIGH_DISCONNECT)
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
         dataEvent.weighData?.let { btDataCache.set(it, DATA_CACHE_EXPIRE) }
     }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        LoggerUtils.debug(this, "onLogoutEvent")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchSortingTypeEvent(switchSortingTypeEvent: SwitchSortingTypeEvent) {
        LoggerUtils.debug(this, "onSwitchSortingTypeEvent")
        // Both sort selections go back to type 0 with the default label, so the header texts and
        // the reload below agree.
        mCommoditySortType = 0
        mCommoditySummarySortType = 0
        mCommoditySortTypeName = "默认排序"
        mCommoditySummarySortTypeName = "默认排序"

        findViewById<TextView>(R.id.mCommoditySort).let {
            it.text = mCommoditySortTypeName
        }

        findViewById<TextView>(R.id.mCommoditySummarySort).let {
            it.text = mCommoditySummarySortTypeName
        }
        groupType =  if (SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true) == true) {
            1//按照排序规则来
        } else {
            2//自定义
        }
        println("ThreadMode  onSwitchSortingTypeEvent:" + groupType)
        // The groups are serialized only after initSearchInfo runs, so whatever state it leaves is
        // what gets stored in SPUtils.
        initSearchInfo()
        println("ThreadMode  groupGoods:" + groupGoods.toString())
        println("ThreadMode  groupCustomer:" + groupCustomer.toString())
        SPUtils.put(this, Contants.TYPE_GROUP_GOODS, JsonEngineUtil.toJson(groupGoods))
        SPUtils.put(this, Contants.TYPE_GROUP_CUSTOMER, JsonEngineUtil.toJson(groupCustomer))
        // Reloads the grid with both sort types now 0.
        initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)
    }

    /**
     * 定时读取数据
     */
    private fun readWeighDataTiming() {
        LoggerUtils.debug(this, "readWeighDataTiming")
        // The loop emits at most one value per 500 ms tick, and USB wins when both caches hold a
        // value. A tick where both caches return null emits nothing. The loop stops once the
        // emitter is disposed, and compose(bindToLifecycle()) ties that disposal to the activity
        // lifecycle.
        Observable.create(object : ObservableOnSubscribe<Double> {
            override fun subscribe(e: ObservableEmitter<Double>) {
                try {
                    while (!e.isDisposed) {
                        var result = usbDataCache.get()
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "usbData=$result")
                        if (result != null) {
                            e.onNext(result)
                        } else {
                            result = btDataCache.get()
                            LoggerUtils.debug(this@SortingCommodityMainActivity, "btData=$result")
                            if (result != null) {
                                e.onNext(result)
                            }
                        }
                        Thread.sleep(500)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Errors, such as an interrupted sleep, are only forwarded while someone is
                    // still subscribed, because emitting to a disposed emitter has no receiver.
                    if (!e.isDisposed) {
                        e.onError(ex)
                    }
                } finally {
                    if (!e.isDisposed) {
                        e.onComplete()
                    }
                }
            }
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Double> {
                    // Runs on the main thread because of observeOn, so it can touch
                    // weighInputTextView and the dialog directly.
                    override fun accept(result: Double) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "readWeighDataTiming.onNext(result=$result)")

                        val isStockOut = sortingCommodityGridAdapter?.selectedItem?.stockOutStatus ?:null == "1"
                        if (isStockOut) {
                            return
                        }
                        // The raw reading is multiplied by the selected item's rate, or by 1.0
                        // when there is no item or rate. For example, 1.2345 with rate 2.0 gives
                        // 2.469.
                        var newNumber=result*(sortingCommodityGridAdapter?.selectedItem?.rate?:1.0)
                        // Rounding applies only when the current user has
                        // productQuantityFractionalDigits. With 2 digits, 2.469 becomes 2.47 under
                        // HALF_UP; without a user or setting, the value passes through unrounded.
                        AppConfig.currentUser?.productQuantityFractionalDigits?.apply {
                            BuglyLog.d(SortingCommodityGridAdapter.TAG,"系统设置的精度为：$this")
                            val bigDecimal = BigDecimal(newNumber)
                            //定义精度:四舍五入
                            val setScale = bigDecimal.setScale(this, BigDecimal.ROUND_HALF_UP)
                            BuglyLog.d(SortingCommodityGridAdapter.TAG,"数字$newNumber"+"被格式化成数字${setScale.toDouble()}")
                            newNumber = setScale.toDouble()
                        }
                        println("newNumber----"+newNumber)
                        val numberString = NumberUtils.toIntString(newNumber)
                        weighInputTextView?.setText(numberString)
                        weighInputTextView?.invalidate()
                        // isResumed == true is false for a null dialog too, so warningTip handles
                        // every case where the split dialog is not in front.
                        if (mSplitDialogFragment?.isResumed == true) {
                            mSplitDialogFragment!!.saveData(weighInputTextView)
                        } else {
                            warningTip(weighInputTextView)
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Only logs; after an error the stream has ended, and polling does not restart
                    // until readWeighDataTiming is called again.
                    override fun accept(e: Throwable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "readWeighDataTiming.onError")
                        e.printStackTrace()
                    }
                }, object : Action {
                    override fun run() {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "readWeighDataTiming.onComplete")
                    }
                }, object : Consumer<Disposable> {
                    override fun accept(t: Disposable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "readWeighDataTiming.onSubscribe")
                    }
                })
    }


    /**
     * Keeps a sliding window of the last 20 received bytes, stored as signed ints, across calls on
     * the shared buffer. Each full window that matches table becomes one rounded weight in
     * activity.usbDataCache.
     */
    private class ReadDataFromUsbCallback constructor(private var buffer: MutableList<Int>, private var activity: SortingCommodityMainActivity) : UsbSerialInterface.UsbReadCallback {
        /**
         * A 20-entry window is accepted only if every position outside the data bytes equals the
         * entry at the same index here.
         */
        private val table = intArrayOf(1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0)

        /** The frame's data bytes read below (weight, sign, decimals, tare), which vary. */
        private val dataIndices = intArrayOf(6, 7, 8, 14)
        override fun onReceivedData(bytes: ByteArray) {
            for (b in bytes) {
                buffer.add(b.toInt())
                // When the 21st value arrives, the oldest is dropped, so the window keeps its size
                // and slides by one byte per received byte.
                if (buffer.size > 20) {
                    if (buffer.size == 21) {
                        buffer.removeAt(0)
                    } else {
                        buffer.clear()
                    }
                }
                // Checks run on every byte once the window is full, so a frame is recognised
                // wherever it starts in the stream.
                if (buffer.size == 20) {
                    var valid = true
                    for (index in table.indices) {
                        if (index !in dataIndices && buffer.get(index) != table[index]) {
                            valid = false
                            break
                        }
                    }
                    if (valid) {
                        var wt = buffer[6]
                        var pw = buffer[14]
                        var pt = buffer[8]
                        var signum = buffer[7]
                        // net is wt multiplied by the integer 10^pt, minus pw. The division
                        // further down divides by 10^pt to bring it back.
                        var net = wt * (10.0.pow(pt)).toInt() - pw
                        if (signum == 1) {
                            //负数
                            net = (-net)
                        }
                        //金额小数位数固定为2
                        val amountScale = 2
                        //选中的商品
                        val selectedItem = activity.sortingCommodityGridAdapter?.selectedItem
                        //小数位数
                        var weighResultScale = when (selectedItem?.selectType) {
                            "2" ->
                                PrintBluetoothSettingActivity.displayAuthority
                            "3" ->
                                amountScale
                            else -> PrintBluetoothSettingActivity.displayAuthority
                        }
                        var result = net / (10.0.pow(pt.toDouble()))
                        // The scale comes from selectType: "3" uses the fixed amount scale of 2,
                        // and anything else uses PrintBluetoothSettingActivity.displayAuthority.
                        // For example, 1.23456 at scale 2 becomes 1.23.
                        val resultBigDecimal = BigDecimal(result)
                                .setScale(weighResultScale, RoundingMode.HALF_UP)

                        val resultDouble = resultBigDecimal.toDouble()
                        // Only the newest value matters; readWeighDataTiming picks it up on its
                        // next tick.
                        activity.usbDataCache.set(resultDouble)
                    }
                }
            }
        }
    }

    /**
     * 检查USB连接状态
     */
    private fun readDataFromUsb() {
        LoggerUtils.debug(this, "readDataFromUsb")
        // Every call registers mUsbReceiver again, and the device list is read only once, so
        // devices attached later are not opened by this call.
        manager = this.getSystemService(Context.USB_SERVICE) as UsbManager
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(mUsbReceiver, filter)
        LoggerUtils.debug(this, "manager.deviceList=" + manager!!.deviceList)
        LoggerUtils.debug(this, "manager.deviceList.values.size=" + manager!!.deviceList.values.size)
        for (usbDevice: UsbDevice in manager!!.deviceList.values) {
            // Each matching device gets its own buffer, so frames from two devices never mix in
            // one window.
            val buffer: MutableList<Int> = LinkedList()
            // openDevice returns null when the app lacks permission, and then this device is
            // skipped without a reader or a permission request.
            if (usbDevice.vendorId == 0x0403 && usbDevice.productId == 0x6001) {
                val connection: UsbDeviceConnection? = manager!!.openDevice(usbDevice)
                if (connection != null) {

                    // The ?. calls below leave serial unused when createUsbSerialDevice returns
                    // null for a device it cannot drive.
                    serial = UsbSerialDevice.createUsbSerialDevice(usbDevice, connection)

                    serial?.open();
                    serial?.read(ReadDataFromUsbCallback(buffer, this@SortingCommodityMainActivity));
                }

            } else if (usbDevice.vendorId == 0x6868 && usbDevice.productId == 0x500) {
                var usbManager = manager!!
                var isRequest = usbManager.hasPermission(usbDevice)
                // Stored so mUsbPermissionReceiver knows which device to set up. With several such
                // devices, only the last one scanned is kept.
                this@SortingCommodityMainActivity.usbDevice = usbDevice;
                if (!isRequest) {
                    // 在没有获得USB权限时，需要申请USB权限
                    val mPermissionIntent = PendingIntent.getBroadcast(this@SortingCommodityMainActivity, 0, Intent(
                            ACTION_USB_PERMISSION), 0);
                    val filter = IntentFilter(ACTION_USB_PERMISSION);
                    // The receiver is registered before requestPermission, so the broadcast sent
                    // after the user answers is caught.
                    registerReceiver(mUsbPermissionReceiver, filter);
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                } else {
                    // 已经申请到USB权限了，可以进行用户数据的传输了
                    createUsbPrint(usbManager, usbDevice);
                }
            }
        }
    }


    /**
     * Writes the endpoint and connection into the PrintBluetoothUtils singleton.
     * startPrintBluetoothSettingActivity treats a non-null usbDeviceConnection there as "USB
     * connected".
     */
    private fun createUsbPrint(usbManager: UsbManager, usbDevice: UsbDevice) {
        var instance = PrintBluetoothUtils.instance
        // 获取设备接口，一般一个设备有多个接口
        val usbInterface = usbDevice.getInterface(0)
        if (null != usbInterface) {
            // Only interface 0 is searched, and only an endpoint that is both bulk transfer and
            // host-to-device direction is taken.
            for (j in 0 until usbInterface.endpointCount) {
                // 获取设备的端点
                var usbEndpoint = usbInterface.getEndpoint(j)!!
                // 找到对应的输出端点
                if (usbEndpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && usbEndpoint.direction == UsbConstants.USB_DIR_OUT) {
                    instance.endpoint = usbEndpoint;
                    instance.usbDeviceConnection = usbManager.openDevice(usbDevice);
                    // Passing true to claimInterface forces the kernel driver off the interface so
                    // the app can use it.
                    instance.usbDeviceConnection?.claimInterface(usbInterface, true);
                }
            }
        }
    }

    /**
     * 监听USB连接
     */
    private val mUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            LoggerUtils.debug(this@SortingCommodityMainActivity, "action=${action}")
            // Closing serial and clearing usbDataCache makes polling fall back to btDataCache and
            // makes startWeighBluetoothSettingActivity report USB as disconnected.
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED == action || UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                serial?.close()
                serial = null;
                usbDataCache.clear()
            }
        }
    }

    fun startWeighBluetoothSettingActivity() {
        LoggerUtils.debug(this, "startWeighBluetoothSettingActivity")
        val usbConnected = usbDataCache.get() != null
        // labelIndex is 0 when a USB reading exists, 1 when only btDataCache has a value, and 0
        // when neither does.
        val labelIndex = if (usbConnected) 0 else if (btDataCache.get() != null) 1 else 0

        WeighBluetoothSettingActivity.start(this, labelIndex, usbConnected)
    }

    public fun startPrintBluetoothSettingActivity() {
        val usbConnected = PrintBluetoothUtils.instance.usbDeviceConnection != null
        // USB is checked first. Index 1 needs both the stored PRINT_BLUETHOOTH_CONNECTED flag and
        // a connected bluetoothSocket; otherwise the index is 0.
        val labelIndex = if (usbConnected) 0 else if (SPUtils.get(this, Contants.PRINT_BLUETHOOTH_CONNECTED, false) as Boolean && PrintBluetoothUtils.instance.bluetoothSocket?.isConnected == true) 1 else 0
        PrintBluetoothSettingActivity.start(this, labelIndex, usbConnected)
    }




    //region private fun checkUpdateDelayed()

    /**
     * 延迟检查更新
     */
    private fun checkUpdateDelayed() {
        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed")
        // The source emits no item: it sleeps, then completes, so the completion Action is the
        // callback that marks the end of the delay.
        Observable.create<Boolean> {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onDoing")
            // Blocking here is acceptable only because subscribeOn moves this body onto the io
            // scheduler rather than the main thread.
            Thread.sleep(5000)
            it.onComplete()
        }
                .compose(this@SortingCommodityMainActivity.bindToLifecycle<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    @Throws(Exception::class)
                    override fun accept(result: Boolean) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onNext(result=$result)")
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onError")
                        throwable.printStackTrace()
                    }
                }, object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onComplete")
                    }
                }, object : Consumer<Disposable> {
                    @Throws(Exception::class)
                    override fun accept(disposable: Disposable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onSubscribe")
                    }
                })
    }

    //endregion private fun checkUpdateDelayed()


    //region override fun dispatchTouchEvent()

    /**
     * 设置搜索框点击以后，键盘点击空白失去焦点
     */

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The event is assumed non-null; a null one would throw here. Only ACTION_DOWN is
        // inspected, so moves and releases pass straight through.
        when (ev!!.action) {
            MotionEvent.ACTION_DOWN -> {
                //获取当前焦点视图
                val view = currentFocus
                // The test uses whichever view has focus, but the cursor and keyboard changes
                // below always target searchEditText.
                if (isShouldHideInput(view, ev)) {
                    // Gating on the visible cursor means the keyboard is hidden once per tap-away;
                    // later outside taps find the cursor already off and do nothing.
                    if(findViewById<EditText>(R.id.searchEditText).isCursorVisible){//判断光标是否显示
                        findViewById<EditText>(R.id.searchEditText).isCursorVisible=false//隐藏光标
                        //隐藏键盘
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchEditText).windowToken, 0)
                    }
                }
            }
        }
        // Always handing the event on keeps the tapped view working even when the keyboard was
        // just hidden.
        return super.dispatchTouchEvent(ev)
    }
    //判断当前触摸区域是否应该隐藏输入法
    private fun isShouldHideInput(view: View?, event: MotionEvent): Boolean {
        // Null focus or a focused non-EditText view never triggers hiding.
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的位置
            view.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + view.height
            val right = left + view.width
            // Bounds come from window coordinates and the comparisons are strict. For example, an
            // EditText at (20,100) sized 300x48 keeps taps with x in 21..319 and y in 101..147; a
            // tap at (50,200) lies below it and returns true, and a tap exactly on an edge counts
            // as outside.
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                false
            } else {
                true
            }
        }
        return false
    }

    //endregion override fun dispatchTouchEvent()

//region Adapter

    inner class GroupAdapter(layout: Int, data: List<Group>?, isGoods: Boolean) : BaseQuickAdapter<Group, BaseViewHolder>(layout, data) {
        var mIsGoods: Boolean = false

        init {
            mIsGoods = isGoods
        }

        override fun convert(helper: BaseViewHolder?, item: Group?) {
            helper?.setText(R.id.groupNameTextView, item?.groupName)
            println("mGroupType:" + mIsGoods)
            // The flag picks which activity selection to compare against. If that selection's id
            // is null, every item with a null id is drawn as checked.
            val currentSelectId: Long? = if (mIsGoods) groupGoods.id else groupCustomer.id
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                if (item?.id == currentSelectId) {
                    // Green text plus a visible check mark marks the selected row; every other row
                    // gets grey text and a hidden mark, because recycled holders must be reset
                    // both ways.
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }


    /**
     * 排序下拉框的adapter
     */
    inner class SortAdapter(layout: Int, data: List<SortName>?, private val isSortCommodity: Boolean) : BaseQuickAdapter<SortName, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
            // 设置勾选状态
            var isChecked = false
            println("-----------SortAdapter: " + mCommoditySortType + ",---" + mCommoditySummarySortType)
            // Selection is read from the activity fields at bind time. Both start at 0, so the row
            // whose id is 0 is checked until a field changes and the list is rebound.
            if (isSortCommodity) {
                isChecked = item?.id == mCommoditySortType
            } else {
                isChecked = item?.id == mCommoditySummarySortType
            }

            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                if (isChecked) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 客户类型Adapter
     */
    inner class CustomerTypeAdapter(layout: Int, data: List<CustomerType>?) : BaseQuickAdapter<CustomerType, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: CustomerType?) {
            helper?.setText(R.id.groupNameTextView, item?.name)
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                // Compared against the activity's customerType, which is replaced by a new
                // selection rather than edited in place.
                if (item?.id == customerType.id) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }

    inner class GoodsTypeAdapter(layout: Int, data: List<GoodsType>?) : BaseQuickAdapter<GoodsType, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: GoodsType?) {
            // The first row always shows the fixed label regardless of its item's name, but its
            // checked state is still decided by that item's id.
            if (helper?.adapterPosition == 0) {
                helper?.setText(R.id.groupNameTextView, "全部分类")
            } else {
                helper?.setText(R.id.groupNameTextView, item?.name)
            }
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)

            if (checkImageView != null) {
                if (item?.id == currentGoodsType.id) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
            // 设置分类箭头的显示状态
            val toRightImageView = helper?.getView<ImageView>(R.id.toRight)
            if (toRightImageView != null) {
                // The arrow shows only when leafTypeFlag is exactly the string "0"; null or any
                // other value hides it.
                toRightImageView.visibility = if (item?.leafTypeFlag == "0") View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 状态下拉框
     */
    inner class StatusAdapter(layout: Int, data: List<Status>?) : BaseQuickAdapter<Status, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: Status?) {
            helper?.setText(R.id.groupNameTextView, item?.name)
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                // Matching uses the Int value, so two rows sharing a value would both be checked.
                if (item?.value == status.value) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }
    //endregion Adapter

    /**
     * 表示一次调用的返回结果
     *
     * @param <T> 数据类型
     */
    class CallResult<T>(
            /** 返回的类型 */
            var type: String? = null,

            /** 返回的数据 */
            var data: T? = null)


}
