/*
 * Runs the commodity sorting screen. It binds to a weighing service, reacts to USB permission and
 * Bluetooth printer broadcasts, and sends number-keyboard input either to the split dialog or to
 * the warning check. When the weighing service connects, WeightConnection stores the binder in
 * mWeighServiceBinder and then calls connectWeighAndReadData, so weighing work waits for that
 * callback. The Bluetooth receiver keeps the saved PRINT_BLUETHOOTH_CONNECTED flag and the printer
 * icon in step with bond, link and adapter events. It does this by comparing each event's device
 * address with the last saved printer address.
 */
package com.elnora.yfj.ui.sortingmain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.IBinder
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.soldevel.upgrade.DownloadManager
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.soldevel.upgrade.util.ApkUtil
import com.felhr.usbserial.UsbSerialDevice
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.MenuDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
import com.elnora.yfj.model.Cache
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.model.SortingWarningSetting
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.disposables.Disposable

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener,
        NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {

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

    private var groupType = 1
    private var getCustomerTypeThread:Disposable? = null
    private var timeThread:Disposable? = null
    private var checkTimeRangeThread:Disposable? = null
    private var initThread:Disposable? = null
    private var mMenuDialogFragment: MenuDialogFragment? = null
    private var mSplitDialogFragment: SplitDialogFragment? = null
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    private var viewHolder: SortingCommodityGridAdapter.ViewHolder? = null
    /**
     * Set only in WeightConnection.onServiceConnected, so it stays null until the weighing service
     * has bound.
     */
    var mWeighServiceBinder: WeighService.MyBinder? = null
    private lateinit var serial:UsbSerialDevice
    var usbDevice: UsbDevice? = null
    var manager: UsbManager? = null
    private var mSortingWarningSetting:SortingWarningSetting? = null
    private var isScroll = false
    private var timeRange:SortingCommodityTimeRange? = null
    private var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null

    /**
     * Only the getter is synchronized on the activity. onKeyboardNumber passes this view to
     * saveData or warningTip.
     */
    @get:Synchronized
    var editorKeyboard: TextView? = null
    private var lastWeighInputTextView: TextView? = null
    private var weighInputTextView: TextView? = null
    private var saveAndPrintView: View? = null
    private var printConnect = false
    private var weightConnect = false
    private var warningType = 0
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
    private val usbDataCache = Cache<Double>()

    private var groupGoods = Group()
    private var groupCustomer = Group()
    private var status = Status()
    private var currentGoodsType = GoodsType()
    private var goodsTypeChilds = ArrayList<GoodsType>()
    private var customerType = CustomerType()

    /**
     * Both sort types start at 0, matching the default sort names below.
     */
    private var mCommoditySortType = 0L
    private var mCommoditySummarySortType = 0L

    private var mCommoditySortTypeName: String? = "默认排序"
    // 商品排序类型名称
    private var mCommoditySummarySortTypeName: String? = "默认排序"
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
                    val device: UsbDevice? = intent.getParcelableExtra<Parcelable>("device") as UsbDevice
                    if (intent.getBooleanExtra("permission", false)) {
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
     * Every broadcast sent to this receiver is ignored.
     */
    private val mUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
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
        if (requestCode == 1129) {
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
                            PrintBluetoothUtils.getInstance().close()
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
                            PrintBluetoothUtils.getInstance().close()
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
                    PrintBluetoothUtils.getInstance().close()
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
            var r = mSplitDialogFragment?.isResumed() ?: false
            println("isSplitResume  isResumed:${r}")
            return r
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

}
