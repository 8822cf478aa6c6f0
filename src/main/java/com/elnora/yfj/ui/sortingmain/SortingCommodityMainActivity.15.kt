/*
 * Turns weighing-scale readings into the sorting screen's input field. ReadDataFromUsbCallback
 * parses frames from a USB serial device into usbDataCache. readWeighDataTiming polls
 * usbDataCache, falling back to btDataCache, every 500 ms on an IO thread. It then scales each
 * reading by the selected item's rate, rounds it and shows it on the main thread. readDataFromUsb
 * scans attached devices once: it opens a serial reader for one vendor/product pair, and for
 * another it sets up a bulk OUT endpoint on the shared PrintBluetoothUtils instance, asking for
 * permission first if needed. Detach broadcasts close the serial link, and EventBus events reset
 * the sort state or close the screen.
 */
package com.elnora.yfj.ui.sortingmain

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
import com.elnora.yfj.event.LogoutEvent
import com.elnora.yfj.event.SwitchSortingTypeEvent
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.Cache
import com.elnora.yfj.model.Group
import com.elnora.yfj.ui.pbs.PrintBluetoothSettingActivity
import com.elnora.yfj.ui.wbs.WeighBluetoothSettingActivity
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog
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
import kotlin.math.pow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SortingCommodityMainActivity : BaseActivity(),
        ConfirmDialogFragment.ConfirmListener,
        NumberKeyboardDialogFragment.EditorListener,
        NumberKeyboardDialogFragment.NumberKeyboardListener,
        OnInstallApkListener {
    companion object {
        val TAG = SortingCommodityMainActivity::class.java.name
        /**
         * The PendingIntent given to requestPermission broadcasts this action, and
         * mUsbPermissionReceiver filters on the same string, so the two must stay identical.
         */
        private const val ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION"
    }


    // 用于显示称重值
    var weighInputTextView: TextView? = null
    /**
     * Its selectedItem supplies stockOutStatus, rate and selectType, which decide whether and how
     * a raw reading is displayed.
     */
    var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    private var mCommoditySortType: Long = 0
    private var mCommoditySummarySortType: Long = 0
    /**
     * Holds the latest fallback reading; readWeighDataTiming only reads it when usbDataCache.get()
     * returns null.
     */
    private val btDataCache: Cache<Double> = Cache()
    /**
     * Filled by ReadDataFromUsbCallback and cleared on detach; a non-null value is also what
     * startWeighBluetoothSettingActivity treats as "USB connected".
     */
    val usbDataCache: Cache<Double> = Cache()
    /**
     * While this dialog is resumed, each new reading goes to its saveData instead of warningTip.
     */
    var mSplitDialogFragment: SplitDialogFragment? = null

    internal var groupGoods: Group = Group()
    internal var groupCustomer: Group = Group()
    /**
     * Recomputed from Contants.TYPE_SELECTED_SORTING in onSwitchSortingTypeEvent before
     * initSearchInfo runs.
     */
    private var groupType = 1    //1：按照排序规则来，2：自定义


    private var mCommoditySortTypeName: String? = "默认排序"
    private var mCommoditySummarySortTypeName: String? = "默认排序"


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
                        AppConfig.getCurrentUser()?.productQuantityFractionalDigits?.apply {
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

    var manager: UsbManager? = null
    private var serial: UsbSerialDevice? = null

    /**
     * Keeps a sliding window of the last 20 received bytes, stored as signed ints, across calls on
     * the shared buffer. Each full window that matches table becomes one rounded weight in
     * activity.usbDataCache.
     */
    private class ReadDataFromUsbCallback constructor(private var buffer: MutableList<Int>, private var activity: SortingCommodityMainActivity) : UsbSerialInterface.UsbReadCallback {
        /**
         * A 20-entry window is accepted only if every position equals the entry at the same index
         * here.
         */
        private val table = intArrayOf(1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0)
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
                        if (buffer.get(index) != table[index]) {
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
                        if (signum == 1) {
                            //负数
                            result = -result
                        }
                        // The scale comes from selectType: "3" uses the fixed amount scale of 2,
                        // and anything else uses PrintBluetoothSettingActivity.displayAuthority.
                        // For example, 1.23456 at scale 2 becomes 1.23.
                        val resultBigDecimal = BigDecimal(result)
                                .setScale(weighResultScale, RoundingMode.HALF_UP)

                        val resultDouble = resultBigDecimal.toDouble()
                        // Only the newest value matters; readWeighDataTiming picks it up on its
                        // next tick.
                        activity.usbDataCache.put(resultDouble)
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
                    usbManager.requestPermission(usbDevice, mPermissionIntent!!);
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
        var instance = PrintBluetoothUtils.getInstance()
        var usbInterface = instance.usbInterface
        // 获取设备接口，一般一个设备有多个接口
        usbInterface = usbDevice.getInterface(0)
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

    /**
     * 监听USB权限
     */
    private val mUsbPermissionReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action;
            if (ACTION_USB_PERMISSION == action) {
                // Uses the manager and usbDevice stored by readDataFromUsb, so it relies on that
                // method having run first.
                usbDevice?.let {
                    createUsbPrint(manager!!, it);
                }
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
        val usbConnected = PrintBluetoothUtils.getInstance().usbDeviceConnection != null
        // USB is checked first. Index 1 needs both the stored PRINT_BLUETHOOTH_CONNECTED flag and
        // a connected bluetoothSocket; otherwise the index is 0.
        val labelIndex = if (usbConnected) 0 else if (SPUtils.get(this, Contants.PRINT_BLUETHOOTH_CONNECTED, false) as Boolean && PrintBluetoothUtils.getInstance().bluetoothSocket?.isConnected == true) 1 else 0
        PrintBluetoothSettingActivity.start(this, labelIndex, usbConnected)
    }

    /**
     * Set in readDataFromUsb for the device needing printer setup and read back by
     * mUsbPermissionReceiver.
     */
    var usbDevice: UsbDevice? = null
}
