/*
 * A vertical panel that lists bonded and discovered Bluetooth devices, pairs new ones, and
 * connects or disconnects weight-type and printer-type devices. The host sets the three listeners
 * and calls setListData. That builds both list adapters and, once Bluetooth is on, runs
 * startInitDevice: it loads bonded devices, registers the receiver, starts discovery and wires
 * item clicks. Broadcasts then keep the lists current: found devices join the unbonded list, newly
 * bonded ones move to the bonded list, and disconnects clear connected marks. Each device's chosen
 * type is stored in SPUtils under its address, and the connected weight and printer addresses are
 * stored under the two Contants keys; initBondDevices reads all of these back.
 */
package com.elnora.yfj.ui.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.dialog.BlueSearchErrorDialogFragment
import com.elnora.yfj.dialog.SelectDeviceTypeDialogFragment
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.UUID

/**
 * The activity getter casts mContext to BlueToothSetActivity, so the dialogs, the enable request,
 * the binder calls and the lifecycle binding only work when the view sits in that activity.
 */
@SuppressLint("MissingPermission")
class BlueSetView @JvmOverloads constructor(
        private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * Null until initBlueTooth runs, and it stays null on hardware without Bluetooth; most methods
     * below dereference it with !!.
     */
    var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Both adapters are created in setListData. The receiver and click handlers use them with !!,
     * so setListData must run before any broadcast or click is handled.
     */
    var mBondedDeviceListAdapter: BlueDeviceListAdapter? = null
    var mUnBondedDeviceListAdapter: BlueDeviceListAdapter? = null

    /**
     * These are lateinit, so each must be set through its setter before discovery starts or an
     * item is clicked; otherwise invoking it throws UninitializedPropertyAccessException.
     */
    lateinit var mDisConnectListener: (BluetoothDeviceSearch) -> Unit
    lateinit var mAnimationStartListener:()->Unit
    lateinit var mAnimationStopListener:()->Unit
    /**
     * Request code sent with the enable-Bluetooth intent; the answer goes to the host activity's
     * onActivityResult, not to this view.
     */
    val REQUEST_CODE_BLUETOOTH_ON = 1313
    /**
     * Backing lists handed to the adapters; setListData replaces them with fresh empty lists each
     * time.
     */
    var mBondedList: ArrayList<BluetoothDeviceSearch>? = null
    var mUnBondedList: ArrayList<BluetoothDeviceSearch>? = null

    /**
     * Only inflates and styles the layout; the lists and Bluetooth wait until setListData is
     * called.
     */
    init {
        initView()
    }


    /**
     * Registered by startDiscovery on mContext. Actions without a branch here are ignored.
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    onFindBluetoothDevice(intent)
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED->{
                    //开始扫描
                   mAnimationStartListener()
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED->{
                    //扫描完毕
                    mAnimationStopListener()
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    onBondStateChange(intent)
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Finds the bonded entry by MAC address; null when the device is not in the
                    // bonded list.
                    val bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.getListData(), device)
                    BuglyLog.d(TAG, "onDisConnectedDevice=${device.address},bluetoothDeviceVo=${bluetoothDeviceVo}")
                    // Printer-type entries keep their connected mark here and are cleared only
                    // through onDisConnect. Every other device, including unlisted ones, goes to
                    // onDisConnectedDevice, which does nothing when the device is not found.
                    if (bluetoothDeviceVo?.deviceType == Contants.PRINT_TYPE) {

                    } else {
                        onDisConnectedDevice(device)
                    }

                }
            }
        }
    }


    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(mContext).inflate(R.layout.view_blue_set, this, true)
        // The colour span runs from index 10 to the end, so a 14-character string shows characters
        // 10–13 in green. The string must have at least 10 characters or setSpan throws.
        val spannableString = SpannableString(mContext.resources.getString(R.string.app_blue_error))
        val what: Any = ForegroundColorSpan(Color.parseColor("#74bd4c"))
        spannableString.setSpan(what, 10, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.btnBlueSearchError).text = spannableString
        //搜索异常说明
        findViewById<TextView>(R.id.btnBlueSearchError).setOnClickListener(object:OnClickListener{
            override fun onClick(p0: View?) {
                val fragment = BlueSearchErrorDialogFragment()
                // Shown through the host activity's fragment manager.
                fragment.showBlueSearchErrorDialogFragment(activity.supportFragmentManager)
            }
        })
    }

    /**
     * Replaces both lists and adapters with empty ones, then checks Bluetooth; the lists fill only
     * after startInitDevice runs.
     */
    fun setListData() {
        mBondedList = ArrayList<BluetoothDeviceSearch>()
        mUnBondedList = ArrayList<BluetoothDeviceSearch>()
        mBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mBondedDeviceListAdapter?.setListData(mBondedList)
        findViewById<ListViewForScrollView>(R.id.mPairingEquipmentContainer).adapter =
                mBondedDeviceListAdapter

        mUnBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mUnBondedDeviceListAdapter?.setListData(mUnBondedList)
        findViewById<ListViewForScrollView>(R.id.mOtherEquipmentContainer).adapter =
                mUnBondedDeviceListAdapter

        initBlueTooth()
    }

    /**
     * 请求蓝牙信息
     */
    private fun initBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Without an adapter the user only gets a toast, and none of the lists or receivers are
        // set up.
        if (mBluetoothAdapter == null) {
            ToastUtil.showToast(mContext, "设备不支持蓝牙")
            return
        }
        // When Bluetooth is off this path does not call startInitDevice; the lists stay empty
        // until startInitDevice is called after the user answers the enable request.
        if (!mBluetoothAdapter!!.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
            activity.startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH_ON)
        } else {
            startInitDevice()
        }
    }

    /**
     * Bonded devices are loaded first so onFindBluetoothDevice can skip them when scan results
     * arrive. The receiver is registered just before startDiscovery so the discovery-started
     * broadcast reaches it. Public so the host can call it once Bluetooth is enabled.
     */
    fun startInitDevice() {
        initBondDevices()
        startDiscovery()
        initBluetoothView()
    }

    fun setAnimationStartListener(mAnimaStartListener:()->Unit){
        this.mAnimationStartListener = mAnimaStartListener
    }

    fun setAnimationStopListener(mAnimaStopListener:()->Unit){
        this.mAnimationStopListener = mAnimaStopListener
    }

    fun setDisConnectListener(mDisConnectListener: (BluetoothDeviceSearch) -> Unit) {
        this.mDisConnectListener = mDisConnectListener
    }

    /**
     * 统计蓝牙设备数量来控制 UI 的显示
     */
    private fun readBondDeviceCountAndUpdateEmptyView() {
        // count is null when there is no adapter, which shows the empty label just as zero devices
        // does.
        val count: Int? = mBluetoothAdapter?.getBondedDevices()?.size
        findViewById<TextView>(R.id.mBondListNoData).visibility =
                if (count != null && count > 0) GONE else VISIBLE
    }

    /**
     * 加载已配对设备并标记当前的连接状态
     */
    private fun initBondDevices() {
        // The system's current set of bonded devices; its size decides whether the empty label is
        // shown.
        val devices = mBluetoothAdapter!!.bondedDevices
        if (devices.size > 0) {
            findViewById<TextView>(R.id.mBondListNoData).visibility = GONE
            devices.forEach {
                // Each entry starts unconnected and bonded; the checks below may mark it
                // connected.
                val bluetoothDeviceVo = BluetoothDeviceSearch(it, false, true)
                // Stored addresses are empty strings when nothing was saved, and the hasLength
                // checks then skip the comparison.
                val WEIGHT_ADDRESS: String = SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
                val PRINT_ADDRESS: String = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
                // Type saved by onConnectDevice under this device's address; UNKNOW_TYPE when none
                // has been chosen yet.
                bluetoothDeviceVo.deviceType = SPUtils.get(mContext, it.address, Contants.UNKNOW_TYPE) as Int?
                if (AndroidUtils.hasLength(WEIGHT_ADDRESS)) {
                    if (it.address == WEIGHT_ADDRESS) {
                        val connected = activity.mWeighServiceBinder
                        // A weight device counts as connected only if the activity's binder exists
                        // and reports a connection to that address.
                        bluetoothDeviceVo.isConneted = connected != null && connected.isConnected(WEIGHT_ADDRESS)
                    }
                }
                if (AndroidUtils.hasLength(PRINT_ADDRESS)) {
                    // The printer mark comes from the activity's printHasConnect flag rather than
                    // a live check on the device.
                    if (it.address == PRINT_ADDRESS && activity.printHasConnect!!) {
                        bluetoothDeviceVo.isConneted = true
                    }
                }
                // Inserting at index 0 for every device puts them in the reverse of the set's
                // iteration order.
                mBondedDeviceListAdapter!!.addItem(0, bluetoothDeviceVo)
            }
            mBondedDeviceListAdapter!!.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.mBondListNoData).visibility = VISIBLE
        }
    }

    /**
     * 监听蓝牙连接广播
     */
    private fun startDiscovery() {

        val filer = IntentFilter()
        filer.addAction(BluetoothDevice.ACTION_FOUND)
        filer.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filer.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filer.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filer.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filer.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filer.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // Registered on mContext, so the receiver's lifetime follows the hosting activity's
        // context.
        mContext.registerReceiver(receiver, filer)

        // Returns at once; found devices and the start and finish of the scan arrive later as
        // broadcasts to receiver.
        mBluetoothAdapter!!.startDiscovery()
    }

    /**
     * Only clears the flag on the listed entry; the stored connected addresses stay as they are.
     */
    private fun onDisConnectedDevice(device: BluetoothDevice) {
        var bluetoothDeviceVo: BluetoothDeviceSearch? =
                isContains(mBondedDeviceListAdapter!!.getListData(), device)
        if (bluetoothDeviceVo != null) {
            bluetoothDeviceVo.isConneted = false
            mBondedDeviceListAdapter!!.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Called from onPrintConnect once the probe succeeds. It keeps at most one connected entry per
     * type: if printer A is marked and printer B connects, A is cleared and B is marked. Devices
     * not in the bonded list are ignored.
     */
    fun onConnectedDevice(device: BluetoothDevice) {
        //校验是否是配对的设备
        val listData = mBondedDeviceListAdapter!!.getListData()
        var bluetoothDeviceVo: BluetoothDeviceSearch? = isContains(listData, device)
        if (bluetoothDeviceVo != null) {
            listData.forEach {
                if (bluetoothDeviceVo.deviceType == it.deviceType) {
                    it.isConneted = false
                }
            }
            // deviceType must be non-null here; types other than WEIGHT_TYPE and PRINT_TYPE store
            // no address in putAddress.
            putAddress(bluetoothDeviceVo.deviceType!!, device.address)
            bluetoothDeviceVo.isConneted = true
            mBondedDeviceListAdapter?.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter?.notifyDataSetChanged()
            ToastUtil.showToast(mContext, "连接成功")
        }
    }

    private fun putAddress(type: Int, address: String) {
        when (type) {
            Contants.WEIGHT_TYPE -> {
                SPUtils.put(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, address)
            }
            Contants.PRINT_TYPE -> {
                SPUtils.put(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, address)
            }
        }
    }

    fun onBondStateChange(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // A missing extra gives -1 and matches no branch; states other than bonding and bonded are
        // also ignored.
        when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
            BluetoothDevice.BOND_BONDING -> {
                //正在配对
                ToastUtil.showToast(mContext, "正在配对")
            }
            BluetoothDevice.BOND_BONDED -> {
                //配对结束
                val unListData = mUnBondedDeviceListAdapter?.getListData()
                val listData = mBondedDeviceListAdapter?.getListData()
                if (isContains(listData!!, device) == null)
                    mBondedDeviceListAdapter!!.addItem(
                            0, BluetoothDeviceSearch(device, false, true)
                    )
                val bod = isContains(unListData!!, device)
                if (bod != null) mUnBondedDeviceListAdapter!!.deleteItem(bod)
                // Checked after the insert, so the empty label tracks the updated bonded list.
                if (listData.size > 0) {
                    findViewById<TextView>(R.id.mBondListNoData).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.mBondListNoData).visibility = VISIBLE
                }
                mBondedDeviceListAdapter!!.notifyDataSetChanged()
                mUnBondedDeviceListAdapter!!.notifyDataSetChanged()
                ToastUtil.showToast(mContext, "配对成功")
            }
        }
    }

    /**
     * Repeated ACTION_FOUND broadcasts for one address add it only once, and devices already in
     * the bonded list are not listed again as unbonded.
     */
    fun onFindBluetoothDevice(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val unListData = mUnBondedDeviceListAdapter!!.getListData()
        val listData = mBondedDeviceListAdapter!!.getListData()
        if (isContains(unListData, device) == null) {
            if (isContains(listData, device) == null) {
                mUnBondedDeviceListAdapter?.addItem(
                        0,
                        BluetoothDeviceSearch(device, false, false)
                )
                mUnBondedDeviceListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The click position is passed straight to the adapter's getItem, so list rows and adapter
     * items must stay in the same order.
     */
    private fun initBluetoothView() {
        //已配对的设备
        findViewById<ListViewForScrollView>(R.id.mPairingEquipmentContainer).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                    ) {
                        onConnectDevice(i)
                    }
                }
        //配对
        findViewById<ListViewForScrollView>(R.id.mOtherEquipmentContainer).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                            adapterView: AdapterView<*>?,
                            view: View?,
                            i: Int,
                            l: Long
                    ) {
                        onBondDevice(i)
                    }
                }

    }

    /**
     * Throws ClassCastException if mContext is not a BlueToothSetActivity.
     */
    private val activity: BlueToothSetActivity
        get() {
            return mContext as BlueToothSetActivity
        }


    /**
     * 打开蓝牙模块连接
     */
    private fun onConnectDevice(position: Int) {
        // The scan is stopped before connecting so discovery does not run alongside the connection
        // attempt.
        mBluetoothAdapter?.cancelDiscovery()
        val bluetoothDeviceVo = mBondedDeviceListAdapter!!.getItem(position)
        // isConneted must be non-null for every bonded entry.
        if (!bluetoothDeviceVo.isConneted!!) {
            SelectDeviceTypeDialogFragment().also {
                it.showSelectDeviceTypeDialogFragment(
                        activity.supportFragmentManager, bluetoothDeviceVo.device!!.name, bluetoothDeviceVo.deviceType!!
                )
                // The chosen type is saved under the device's address, so initBondDevices shows it
                // on the next load. The connection starts only after that.
                it.setOkListener { type ->
                    it.dismiss()
                    bluetoothDeviceVo.deviceType = type
                    SPUtils.put(mContext, bluetoothDeviceVo.device!!.address, type)
                    onConnect(bluetoothDeviceVo)
                }
            }
        } else {
            // Connected entries go to the host's listener, which decides whether to call
            // onDisConnect.
            mDisConnectListener.invoke(bluetoothDeviceVo)
        }
    }

    fun onDisConnect(device: BluetoothDeviceSearch?) {
        if (device == null) return
        // The weight address is removed whether or not the device is listed, while the printer
        // address is removed only when its entry is found.
        when (device.deviceType) {
            Contants.WEIGHT_TYPE -> {
                activity.mWeighServiceBinder?.disConnect()
                val deviceAddress =
                        SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "")
                        .toString()
                val device = getDevice(mBondedDeviceListAdapter!!.getListData(), deviceAddress)
                if (device != null) {
                    onDisConnectedDevice(device.device!!)
                }
                SPUtils.remove(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
            }
            Contants.PRINT_TYPE -> {
                val deviceAddress =
                        SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "")
                                .toString()
                val device = getDevice(mBondedDeviceListAdapter!!.getListData(), deviceAddress)
                if (device != null) {
                    onDisConnectedDevice(device.device!!)
                    SPUtils.remove(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
                }
            }
        }
    }

    /**
     * Other device types start no connection.
     */
    private fun onConnect(bluetoothDeviceVo: BluetoothDeviceSearch) {
        when (bluetoothDeviceVo.deviceType) {
            Contants.WEIGHT_TYPE -> {
                // The weight connection runs through the activity's binder; this method does not
                // mark the entry connected.
                activity.mWeighServiceBinder?.connectBluetoothDevice(bluetoothDeviceVo.device!!)
            }
            Contants.PRINT_TYPE -> {
                onPrintConnect(bluetoothDeviceVo.device!!)
            }
        }
    }


    private fun onPrintConnect(device: BluetoothDevice) {
        // This probes the chosen device; its address is only written by putAddress after the
        // probe succeeds.
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // Declared outside try so finally can close it on success and on failure.
                var socket: BluetoothSocket? = null
                try {
                    val deviceAddress = device.address
                    if (AndroidUtils.hasLength(deviceAddress)) {
                        val printDevice =
                                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
                        socket = printDevice?.createRfcommSocketToServiceRecord(
                                UUID.fromString(Contants.PRINT_UUID)
                        )
                        // connect() blocks, which is why the work is subscribed on
                        // Schedulers.io().
                        socket?.connect()
                        // connect() either returns connected or throws, so false reaches onNext
                        // only when no socket was created.
                        emitter.onNext(socket?.isConnected ?: false)
                    } else {
                        // A device without an address is not probed and the result counts as a
                        // success.
                        emitter.onNext(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (!emitter.isDisposed) emitter.onError(e)
                } finally {
                    try {
                        // The socket only tests whether the printer answers on
                        // Contants.PRINT_UUID; it is closed whatever the outcome and not kept
                        // here.
                        socket?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (!emitter.isDisposed) emitter.onComplete()
                }


            }

        }).compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        // Comparing with true also treats a null value as failure.
                        if (t == true) {
                            onConnectedDevice(device)
                        } else {
                            ToastUtil.showToast(mContext, "请检查蓝牙打印设备")
                        }

                    }

                }, object : Consumer<Throwable> {
                    // Any exception from the probe ends here with the same toast as a false
                    // result.
                    override fun accept(t: Throwable?) {
                        t?.printStackTrace()
                        ToastUtil.showToast(mContext, "请检查蓝牙打印设备")
                    }

                }, object : Action {
                    override fun run() {
                        BuglyLog.d(TAG, "连接蓝牙打印设备完成")
                    }

                }, object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        BuglyLog.d(TAG, "连接蓝牙打印设备开始")
                    }

                })

    }


    /**
     * 点击配对
     */
    private fun onBondDevice(position: Int) {
        // Discovery is stopped before pairing, just as before connecting.
        mBluetoothAdapter?.cancelDiscovery()
        val bluetoothDeviceVo = mUnBondedDeviceListAdapter!!.getItem(position)
        // Only unbonded devices are paired; clicks on devices already bonding or bonded do
        // nothing.
        if (bluetoothDeviceVo.device?.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                val createBondMethod =
                        BluetoothDevice::class.java.getMethod("createBond")
                createBondMethod.invoke(bluetoothDeviceVo.device)
                ToastUtil.showToast(mContext, "配对中...")
            } catch (e: Exception) {
                ToastUtil.showToast(mContext, "配对失败")
                e.printStackTrace()
            }
        }

    }

    /**
     * Linear search by MAC address that returns the first match or null. Every entry must have a
     * non-null device, or the !! throws.
     */
    fun isContains(list: List<BluetoothDeviceSearch>, device: BluetoothDevice): BluetoothDeviceSearch? {
        list.forEach {
            if (it.device!!.address == device.address) {
                return it
            }
        }
        return null
    }

    /**
     * Same search as isContains, but it matches a stored address string instead of a
     * BluetoothDevice.
     */
    private fun getDevice(list: List<BluetoothDeviceSearch>, address: String): BluetoothDeviceSearch? {
        list.forEach {
            if (it.device!!.address == address) {
                return it
            }
        }
        return null
    }

    companion object {
        /**
         * Log tag used with BuglyLog.
         */
        val TAG = "BlueSetView"
    }
}
