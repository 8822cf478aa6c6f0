/*
 * Shows a vertical Bluetooth settings panel with two device lists, bonded and newly discovered,
 * and keeps both in step with system Bluetooth broadcasts. The host calls setListData, which
 * builds both adapters and checks the local adapter. startInitDevice then fills the bonded list
 * and wires the item clicks. registerBluetoothReceiver routes discovery, bond and disconnect
 * broadcasts to the handlers. Bonded devices are tagged print, weigh or unknown from stored
 * records, and the connected address for each type is saved in shared preferences, read back to
 * reconnect the printer and cleared on disconnect.
 */
package com.elnora.yfj.ui.pbs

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

import com.elnora.yfj.R
import com.elnora.yfj.dialog.BlueSearchErrorDialogFragment
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.query

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.view_blue_set.view.*

import java.util.UUID

/**
 * @Description 蓝牙设置
 */
class BlueSetView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContext, attrs, defStyleAttr) {

    companion object {
        /**
         * Used as the tag for BuglyLog calls; the private setter makes it read-only outside the
         * companion.
         */
        var TAG = "WeighBlueSetView"
            private set
    }

    /**
     * Request code sent with the enable-Bluetooth intent started from initBlueTooth.
     */
    val REQUEST_CODE_BLUETOOTH_ON = 1313

    /**
     * Both adapters stay null until setListData runs, and most methods dereference them with !!,
     * so those methods throw if called earlier.
     */
    var mBondedDeviceListAdapter: BlueDeviceListAdapter? = null
    var mUnBondedDeviceListAdapter: BlueDeviceListAdapter? = null
    var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Fresh empty lists handed to the adapters in setListData; the adapters' listData is what the
     * handlers search.
     */
    var mBondedList: ArrayList<BluetoothDeviceSearch>? = null
    var mUnBondedList: ArrayList<BluetoothDeviceSearch>? = null
    /**
     * These lateinit lambdas are invoked directly from the receiver on discovery start and finish,
     * so they must be set before any discovery broadcast arrives or the access throws.
     */
    lateinit var mAnimationStartListener: () -> Unit
    lateinit var mAnimationStopListener: () -> Unit
    lateinit var mDisConnectListener: (BluetoothDeviceSearch) -> Unit


    /**
     * Dispatches each broadcast by action; actions registered but not matched here, such as ACL
     * connected or adapter state changes, are received and ignored.
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action returns before any branch is tried.
            when (intent.action ?: return) {
                BluetoothDevice.ACTION_FOUND -> onFindBluetoothDevice(intent)
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStateChange(intent)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> mAnimationStartListener.invoke()
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> mAnimationStopListener.invoke()
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Throws if setListData has not run or the intent carries no device extra; the
                    // lookup matches by address only.
                    val bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device!!)
                    BuglyLog.d(TAG, "onDisConnectedDevice=" + device.address + ",bluetoothDeviceVo=" + bluetoothDeviceVo)
                    // Disconnects of a device tagged print are ignored here, so its connected flag
                    // is left as it was; any other bonded or unknown device is marked
                    // disconnected.
                    if (bluetoothDeviceVo?.deviceType == Contants.PRINT_TYPE) {
                        return
                    } else {
                        onDisConnectedDevice(device)
                    }
                }
            }
        }
    }

    init {
        // Inflation happens in the constructor, so the synthetic views exist right after
        // construction, but the lists and adapters do not until setListData.
        initView()
    }


    private fun initView() {
        orientation = VERTICAL
        // attachToRoot is true, so the layout's children are added directly under this
        // LinearLayout.
        LayoutInflater.from(mContext).inflate(R.layout.view_blue_set, this, true)
        val spannableString = SpannableString(mContext.resources.getString(R.string.app_blue_error))
        // Colors the text from character index 10 to the end; setSpan throws if the resource
        // string is shorter than 10 characters.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")), 10, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        btnBlueSearchError.text = spannableString
        btnBlueSearchError.setOnClickListener {
            // The activity getter casts mContext, so this view only works inside
            // PrintBluetoothSettingActivity.
            BlueSearchErrorDialogFragment().showBlueSearchErrorDialogFragment(activity.supportFragmentManager)
        }
    }
    /**
     * Entry point for the host: it replaces any previous adapters and lists, then checks
     * Bluetooth, which may go on to fill the bonded list.
     */
    fun setListData() {
        mBondedList = ArrayList()
        mUnBondedList = ArrayList()
        mBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mBondedDeviceListAdapter?.setListData(mBondedList)
        mPairingEquipmentContainer.adapter = mBondedDeviceListAdapter
        mUnBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mUnBondedDeviceListAdapter?.setListData(mUnBondedList)
        mOtherEquipmentContainer.adapter = mUnBondedDeviceListAdapter
        // When Bluetooth is off, initBlueTooth only requests enabling and does not call
        // startInitDevice, so the host has to call it after Bluetooth comes on.
        initBlueTooth()
    }

    @SuppressLint("MissingPermission")
    private fun initBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With no adapter it shows a toast and leaves mBluetoothAdapter null, and a later
        // initBondDevices would then throw on the !!.
        if (null == mBluetoothAdapter) {
            ToastUtil.showToast(mContext, "设备不支持蓝牙")
            return
        }
        if ((!mBluetoothAdapter!!.isEnabled)) {
            //打开蓝牙
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            //设置 Intent 的 extra 为设备间最大时间
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
            // The enable request is started from the host activity, so the result goes to that
            // activity rather than to this view.
            activity.startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_ON)
        } else {
            startInitDevice()
        }
    }

    fun setAnimationStartListener(mAnimaStartListener: () -> Unit) {
        this.mAnimationStartListener = mAnimaStartListener
    }

    fun setAnimationStopListener(mAnimaStopListener: () -> Unit) {
        this.mAnimationStopListener = mAnimaStopListener
    }

    fun setDisConnectListener(mDisConnectListener: (BluetoothDeviceSearch) -> Unit) {
        this.mDisConnectListener = mDisConnectListener
    }

    /**
     * A null count, meaning setListData has not run, is treated like zero, so the empty view is
     * shown.
     */
    fun readBondDeviceCountAndUpdateEmptyView() {
        LoggerUtils.debug(this, "readBondDeviceCountAndUpdateEmptyView")
        val size = mBondedDeviceListAdapter?.count
        LoggerUtils.debug(this,"size=$size")
        if (size != null && size > 0) {//隐藏空视图
            mBondListNoData.visibility = View.GONE
        } else {//显示空视图
            mBondListNoData.visibility = View.VISIBLE
        }
    }


    /**
     * 开始初始化已配对设备
     */
    fun startInitDevice() {
        // initBondDevices needs mBluetoothAdapter from initBlueTooth; initBluetoothView only
        // attaches click listeners and can run in any order.
        initBondDevices()
        initBluetoothView()
    }


    private fun initBondDevices() {
        /** 1.查询已配对的设备 */
        LoggerUtils.debug(this, "1.查询已配对的设备")
        // System set of bonded devices; each one becomes a row whether or not it appears in the
        // stored records.
        val devices = mBluetoothAdapter!!.bondedDevices
        LoggerUtils.debug(this, "bondedDevices=$devices")

        /** 2.查询打印的设备 */
        LoggerUtils.debug(this, "2.查询打印的设备")
        // Realm query through the krealmextensions helper for stored records whose type field
        // equals "PRINT"; the weigh query below works the same way.
        val printDevices = BluetoothDeviceRecord().query {
            it.equalTo("type", "PRINT")
        }
        LoggerUtils.debug(this,"printDevices=$printDevices")
        /** 3.查询称重的设备 */
        LoggerUtils.debug(this, "3.查询称重的设备")
        val weighDevices = BluetoothDeviceRecord().query {
            it.equalTo("type", "WEIGH")
        }
        LoggerUtils.debug(this,"weighDevices=$weighDevices")

        LoggerUtils.debug(this, "devices=" + devices)
        // Rows are appended to the existing adapter list, so repeated calls without setListData
        // add duplicate rows.
        if (devices.isNotEmpty()) {
            mBondListNoData.visibility=View.GONE
            for (device in devices) {
                val bluetoothDeviceVo = BluetoothDeviceSearch(device, false, true)
                val addressWeight = SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
                /** 3.然后查看该设备是否是打印和称重的设备  */
                bluetoothDeviceVo.deviceType = when {
                    // The print check comes first, so an address found in both record sets is
                    // tagged as print.
                    isIn(device.address, printDevices) -> Contants.PRINT_TYPE
                    isIn(device.address, weighDevices) -> Contants.WEIGHT_TYPE
                    else -> Contants.UNKNOW_TYPE
                }
                //是否连接
                bluetoothDeviceVo.isConneted = activity.mWeighServiceBinder?.isConnected(device.address)?:false
                // Inserting at index 0 puts each device at the top, so rows appear in reverse of
                // the bonded set's iteration order.
                mBondedDeviceListAdapter!!.addItem(0,bluetoothDeviceVo)
            }
            mBondedDeviceListAdapter!!.notifyDataSetChanged()
            LoggerUtils.debug(this,"首次进入尝试连接打印设备")
            // Reconnects the saved printer: the first row whose address equals the stored print
            // address is passed to connectDevice, and if none matches nothing is connected.
            val printAddress = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
            val remoteDevice = mBondedDeviceListAdapter?.listData?.firstOrNull {
                it.device?.address == printAddress
            }
            remoteDevice?.let {
                mBondedDeviceListAdapter?.connectDevice(it)
            }
        } else {
            mBondListNoData.visibility = View.VISIBLE
        }
    }

    /**
     * 是否不在集合中
     */
    private fun isNotIn(address: String, records: List<BluetoothDeviceRecord>): Boolean {
        val deviceRecord = records.firstOrNull { it.address == address }
        return deviceRecord == null
    }

    /**
     * 是否在集合中
     */
    private fun isIn(address: String, records: List<BluetoothDeviceRecord>): Boolean {
        // Linear scan by exact address string; true as soon as one stored record matches.
        val deviceRecord = records.firstOrNull { it.address == address }
        return deviceRecord != null
    }

    /**
     * Registers the receiver on mContext with every action listed below; each call registers the
     * same receiver object again.
     */
    fun registerBluetoothReceiver() {
        /** 注册查找设备的监听器  */
        val intentFilter = IntentFilter()
        /** 发现新设备 */
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        /** Bond 状态改变 */
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        /** 本地蓝牙 状态变化*/
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        /** 搜索完成 */
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        /** 搜索开始 */
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)

        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)

        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        mContext.registerReceiver(receiver, intentFilter)
    }

    /**
     * 当一个远程蓝牙设备被断开时会发起@此广播
     *
     * @param device
     */
    private fun onDisConnectedDevice(device: BluetoothDevice?) {
        // Throws on a null device; when the address is not in the bonded list nothing changes.
        val bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device!!)
        if (null != bluetoothDeviceVo) {
            bluetoothDeviceVo.isConneted = false
            mBondedDeviceListAdapter!!.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 设备连接成功：同类型设备置为未连接，保存地址并刷新列表
     */
    fun onConnectedDevice(device: BluetoothDevice) {
        // Clears the connected flag on every row of the same type before setting it on this one,
        // so at most one row per type shows as connected. Example: print rows A, connected, and B;
        // when B connects, A becomes false, B becomes true, and B's address is saved as the print
        // address.
        val bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device)
        if (null != bluetoothDeviceVo) {
            for (vo in mBondedDeviceListAdapter!!.listData) {
                if (bluetoothDeviceVo.deviceType == vo.deviceType) {
                    vo.isConneted = false
                }
            }
            // Throws if the matched row has no type; rows built in this class always get a type.
            val deviceType = bluetoothDeviceVo.deviceType!!
            // Only weigh and print types save an address, so an unknown-type device is marked
            // connected without anything being stored.
            putAddress(deviceType, device.address)
            bluetoothDeviceVo.isConneted = true
            mBondedDeviceListAdapter?.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter?.notifyDataSetChanged()
            ToastUtil.showToast(mContext, "连接成功")
        }
    }

    private fun putAddress(type: Int, address: String) {
        if (type == Contants.WEIGHT_TYPE) {
            SPUtils.put(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, address)
        } else if (type == Contants.PRINT_TYPE) {
            SPUtils.put(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, address)
        }
    }

    /**
     * 当远程蓝牙设备的 Bond 状态发生变化时会发起@此广播
     *
     * @param intent
     */
    fun onBondStateChange(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // A missing extra yields -1, which matches no branch, so nothing happens.
        val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
        when (bondState) {
            //配对中
            BluetoothDevice.BOND_BONDING -> ToastUtil.showToast(mContext, "正在配对")
            //配对成功
            BluetoothDevice.BOND_BONDED -> {
                val unListData = mUnBondedDeviceListAdapter?.listData
                val listData = mBondedDeviceListAdapter?.listData
                // A newly bonded device not yet listed is added and tagged as print, whatever the
                // stored records say.
                if (null == isContains(listData!!, device!!)) {
                    val bluetoothDeviceVo = BluetoothDeviceSearch(device, false, true)
                    bluetoothDeviceVo.deviceType = Contants.PRINT_TYPE
                    mBondedDeviceListAdapter!!.addItem(0, bluetoothDeviceVo)
                }
                // The device is then removed from the discovered list if present, so it appears in
                // only one list.
                val bluetoothDeviceVo = isContains(unListData!!, device)
                if (null != bluetoothDeviceVo) {
                    mUnBondedDeviceListAdapter!!.deleteItem(bluetoothDeviceVo)
                }
                // After the insert above the bonded list is never empty, so this normally hides
                // the empty view.
                if (listData.size > 0) {
                    mBondListNoData.visibility = View.GONE
                } else {
                    mBondListNoData.visibility = View.VISIBLE
                }
                mBondedDeviceListAdapter!!.notifyDataSetChanged()
                mUnBondedDeviceListAdapter!!.notifyDataSetChanged()
                ToastUtil.showToast(mContext, "配对成功")
            }
            //没有配对
            BluetoothDevice.BOND_NONE -> return
        }
    }

    /**
     * 当远程蓝牙设备被发现时会发起@此广播
     *
     * @param intent
     */
    fun onFindBluetoothDevice(intent: Intent) {
        // A found device is added only when its address is in neither list, which keeps duplicate
        // discovery broadcasts and already-bonded devices out of the discovered list.
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val unListData = mUnBondedDeviceListAdapter!!.listData
        val listData = mBondedDeviceListAdapter!!.listData
        if (null == isContains(unListData, device!!) && null == isContains(listData, device)) {
            mUnBondedDeviceListAdapter?.addItem(0,BluetoothDeviceSearch(device, false, false))
            mUnBondedDeviceListAdapter?.notifyDataSetChanged()
        }
    }

    private fun initBluetoothView() {
        // Clicking a bonded row either connects it or, for a weigh device, asks first whether to
        // change it to a print device.
        mPairingEquipmentContainer.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            LoggerUtils.debug(this, "点击已配对设备项：" + position)
            val item = mBondedDeviceListAdapter!!.getItem(position)
            val deviceType = item.deviceType
            if (deviceType == Contants.WEIGHT_TYPE) {
                ConfirmDialogFragment().setTitle("").setMsg("  此设备是称重设备，\n确定变更为打印设备？")
                        .setOkText("确定")
                        .setCancelText("取消")
                        .setActionType("changeToPrintDevice").apply {
                    // The clicked row goes into the dialog's arguments under
                    // "BluetoothDeviceSearch", with action type "changeToPrintDevice", for whoever
                    // handles the confirmation.
                    arguments.putSerializable("BluetoothDeviceSearch", item)
                }.show(activity.supportFragmentManager, "ChangeToPrintConfirmDialog")
            } else {
                // Print and unknown-type rows go straight to the adapter's connectDevice.
                mBondedDeviceListAdapter?.connectDevice(item)
            }
        }
        // Clicking a discovered row starts bonding it; the result comes back through
        // onBondStateChange.
        mOtherEquipmentContainer.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onBondDevice(position)
        }
    }

    private val activity: PrintBluetoothSettingActivity
        get() = mContext as PrintBluetoothSettingActivity

    /**
     * A weigh disconnect tells the service binder, updates the row and always removes the saved
     * address. A print disconnect removes the address only when a bonded row with that address
     * exists. A null device or an unknown type does nothing.
     */
    fun onDisConnect(device: BluetoothDeviceSearch?) {
        if (null != device) {
            val deviceType = device.deviceType
            if (deviceType == Contants.WEIGHT_TYPE) {
                activity.mWeighServiceBinder?.disConnect()
                val address = SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
                getDevice(mBondedDeviceListAdapter?.listData!!, address)?.let {
                    onDisConnectedDevice(it.device)
                }
                SPUtils.remove(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
            } else if (deviceType == Contants.PRINT_TYPE) {
                val address = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
                getDevice(mBondedDeviceListAdapter?.listData!!, address)?.let {
                    onDisConnectedDevice(it.device)
                    SPUtils.remove(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
                }
            }
        }
    }

    /**
     * 连接打印设备
     */
    private fun onPrintConnect(device: BluetoothDevice) {
        // Connection check run on the io scheduler: it opens an RFCOMM socket to the saved print
        // address, emits whether it connected, and always closes the socket afterwards.
        val single = Observable.create<Boolean> {
            var oSocket: BluetoothSocket? = null
            try {
                // The address comes from preferences rather than from the device parameter; the
                // parameter is only used to update the list on success.
                val printAddress = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
                if (AndroidUtils.hasLength(printAddress)) {
                    val adpter = BluetoothAdapter.getDefaultAdapter()
                    val rmtDevice = adpter.getRemoteDevice(printAddress)
                    oSocket = rmtDevice?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                    oSocket?.connect()
                }
                // Without a saved address no socket is created, so false is emitted and the
                // subscriber shows the check-printer toast.
                val isConnected = oSocket?.isConnected ?: false
                it.onNext(isConnected)
            } catch (e: Exception) {
                e.printStackTrace()
                // After onError the emitter is disposed, so the onComplete in the finally block is
                // skipped; on success onNext is followed by onComplete.
                if (!it.isDisposed) it.onError(e)
            } finally {
                try {
                    oSocket?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!it.isDisposed) it.onComplete()
            }
        }
        // bindToLifecycle ties the subscription to the activity lifecycle; results are delivered
        // on the main thread because onConnectedDevice touches the views.
        val disposable = single.compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == true) {
                        onConnectedDevice(device)
                    } else {
                        ToastUtil.showToast(mContext, "请检查蓝牙打印设备")
                    }
                }, {
                    it.printStackTrace()
                    ToastUtil.showToast(mContext, "请检查蓝牙打印设备")
                }, {
                    BuglyLog.d(TAG, "连接蓝牙打印设备完成")
                }, {
                    BuglyLog.d(TAG, "连接蓝牙打印设备开始")
                })
    }

    /**
     * 连接未配对设备
     */
    private fun onBondDevice(position: Int) {
        // Discovery is cancelled before bonding starts.
        mBluetoothAdapter?.cancelDiscovery()
        val item = mUnBondedDeviceListAdapter!!.getItem(position)
        // Only devices with no bond state are bonded; devices already bonding or bonded are
        // ignored without feedback.
        if (item.device?.bondState == BluetoothDevice.BOND_NONE)
            try {
                // createBond is called through reflection; any reflection or invocation exception
                // shows the failure toast.
                val createBondMethod = BluetoothDevice::class.java.getMethod("createBond")
                createBondMethod.invoke(item.device)
                ToastUtil.showToast(mContext, "配对中...")
            } catch (e: Exception) {
                ToastUtil.showToast(mContext, "配对失败")
                e.printStackTrace()
            }
    }


    /**
     * Matches by address and returns the first row found; throws if any row has a null device.
     */
    fun isContains(list: List<BluetoothDeviceSearch>, device: BluetoothDevice): BluetoothDeviceSearch? {
        for (vo in list) {
            if (vo.device!!.address == device.address) {
                return vo
            }
        }
        return null
    }


    /**
     * Same lookup as isContains but takes a plain address string, so a saved preference value can
     * be used directly.
     */
    private fun getDevice(list: List<BluetoothDeviceSearch>, address: String): BluetoothDeviceSearch? {
        for (vo in list) {
            if (vo.device!!.address == address) {
                return vo
            }
        }
        return null
    }
}
