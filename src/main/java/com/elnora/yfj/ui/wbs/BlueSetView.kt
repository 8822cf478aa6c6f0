/*
 * Lays out a Bluetooth settings panel with two lists, bonded devices and devices found by
 * discovery, and keeps them in step with system Bluetooth broadcasts. setListData creates both
 * adapters and then checks the adapter. When Bluetooth is on, startInitDevice fills the bonded
 * list, tags each device as print, weigh or unknown from stored records, and wires the item
 * clicks. registerBluetoothReceiver routes discovery, bond and disconnect broadcasts into handlers
 * that add, move or mark entries, while the connected weigh and print addresses are kept in shared
 * preferences under separate keys. The hosting context must be a WeighBluetoothSettingActivity,
 * which supplies the fragment manager, the weigh service binder and the result of the enable
 * request.
 */
package com.elnora.yfj.ui.wbs

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.dialog.BlueSearchErrorDialogFragment
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.ui.bluetooth.ListViewForScrollView
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.query

class BlueSetView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {


    /**
     * The callbacks are lateinit, and the receiver invokes the two animation ones when discovery
     * starts and finishes. They must be set before registerBluetoothReceiver, or the first such
     * broadcast throws UninitializedPropertyAccessException. mDisConnectListener is only stored
     * here.
     */
    lateinit var mAnimationStartListener: () -> Unit
    lateinit var mAnimationStopListener: () -> Unit
    lateinit var mDisConnectListener: (BluetoothDeviceSearch) -> Unit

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
     * Null until initBlueTooth runs, and stays null on hardware without Bluetooth; in that case
     * the bonded list and the click listeners are never set up.
     */
    var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Both lists are replaced with fresh ones on each setListData call and handed to the adapters;
     * the rest of the class reads entries through the adapters' listData rather than these fields.
     */
    var mBondedList: ArrayList<BluetoothDeviceSearch>? = null
    var mUnBondedList: ArrayList<BluetoothDeviceSearch>? = null
    var mBondedDeviceListAdapter: BlueDeviceListAdapter? = null
    var mUnBondedDeviceListAdapter: BlueDeviceListAdapter? = null

    init {
        initView()
    }

    private fun initView() {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(mContext).inflate(R.layout.view_blue_set, this, true)
        val spannableString = SpannableString(mContext.getResources().getString(R.string.app_blue_error))
        // The colour span runs from index 10 to the end of the resource string, so that string
        // must be at least 10 characters long or setSpan throws.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")),
                10, spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.btnBlueSearchError).text = spannableString
        findViewById<TextView>(R.id.btnBlueSearchError).setOnClickListener {
            val dialog = BlueSearchErrorDialogFragment()
            dialog.showBlueSearchErrorDialogFragment(this.getActivity().supportFragmentManager)
        }
    }


    /**
     * Must run before any other method that touches the adapters, because they are dereferenced
     * with !! throughout. Calling it again replaces both adapters and lists with empty ones and
     * re-checks Bluetooth.
     */
    fun setListData() {

        mBondedList = ArrayList()
        mUnBondedList = ArrayList()


        mBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mBondedDeviceListAdapter?.setListData(mBondedList)
        findViewById<ListViewForScrollView>(R.id.mPairingEquipmentContainer)
                .adapter = mBondedDeviceListAdapter

        mUnBondedDeviceListAdapter = BlueDeviceListAdapter(mContext)
        mUnBondedDeviceListAdapter?.setListData(mUnBondedList)
        findViewById<ListViewForScrollView>(R.id.mOtherEquipmentContainer)
                .adapter = mUnBondedDeviceListAdapter
        initBlueTooth()

    }

    /**
     * 初始化蓝牙功能
     * 检测蓝牙状态
     */
    @SuppressLint("MissingPermission")
    private fun initBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Without a Bluetooth adapter only a toast is shown; the lists stay empty and no click
        // listeners are attached.
        if (null == mBluetoothAdapter) {
            ToastUtil.showToast(mContext, "设备不支持蓝牙")
            return
        } else {
            //有蓝牙模块
            if (!mBluetoothAdapter!!.isEnabled) {
                //蓝牙未打开
                val mIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                mIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
                // When Bluetooth is off, the system enable prompt is started for a result with
                // REQUEST_CODE_BLUETOOTH_ON. This path does not fill the lists; they are filled
                // only when startInitDevice is called afterwards.
                this.getActivity().startActivityForResult(mIntent, REQUEST_CODE_BLUETOOTH_ON)

            } else {
                //蓝牙已打开，可用
                startInitDevice()
            }
        }
    }

    /**
     * Fills the bonded list first and then attaches the click listeners. It assumes
     * mBluetoothAdapter was already set by initBlueTooth, since initBondDevices dereferences it
     * with !!.
     */
    fun startInitDevice() {
        //蓝牙已打开，可用
        initBondDevices()
        initBluetoothView()

    }


    val REQUEST_CODE_BLUETOOTH_ON = 1313

    fun readBondDeviceCountAndUpdateEmptyView() {
        LoggerUtils.debug(this, "readBondDeviceCountAndUpdateEmptyView")
        val size = mBondedDeviceListAdapter?.count
        LoggerUtils.debug(this, "size=" + size)
        // Before setListData the adapter is null, which gives a null count; that shows the empty
        // view just as a count of zero does.
        findViewById<TextView>(R.id.mBondListNoData).visibility = if (size != null && size > 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The type comes from matching the address against stored BluetoothDeviceRecord rows. A print
     * record wins over a weigh record when an address is in both, and addresses in neither become
     * UNKNOW_TYPE. Every entry starts as not connected.
     */
    private fun initBondDevices() {
        LoggerUtils.debug(this, "1.查询已配对的设备")
        var bondedDevices = mBluetoothAdapter!!.getBondedDevices()
        LoggerUtils.debug(this, "bondedDevices=" + bondedDevices)
        LoggerUtils.debug(this, "2.查询打印的设备")
        var printDevices = BluetoothDeviceRecord().query { where ->
            where.equalTo("type", "PRINT")
        }
        LoggerUtils.debug(this, "printDevices=" + printDevices)
        LoggerUtils.debug(this, "3.查询称重的设备")
        var weighDevices = BluetoothDeviceRecord().query { where ->
            where.equalTo("type", "WEIGH")
        }
        if (bondedDevices.isNotEmpty()) {
            findViewById<TextView>(R.id.mBondListNoData).visibility = View.GONE
            for (bondedDevice in bondedDevices) {
                val bluetoothDeviceVo = BluetoothDeviceSearch(device = bondedDevice, isConneted = false, bonded = true)
                var weightAddress = SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
                var printAddress = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()


                if (isIn(address = bondedDevice.address, records = printDevices)) {
                    bluetoothDeviceVo.deviceType = Contants.PRINT_TYPE
                } else if (isIn(address = bondedDevice.address, records = weighDevices)) {
                    bluetoothDeviceVo.deviceType = Contants.WEIGHT_TYPE
                } else{
                    bluetoothDeviceVo.deviceType = Contants.UNKNOW_TYPE
                }

                // Each bonded device is inserted at index 0, which reverses the iteration order;
                // for example, devices A, B, C end up listed as C, B, A.
                mBondedDeviceListAdapter!!.addItem(0, bluetoothDeviceVo)
            }
            mBondedDeviceListAdapter!!.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.mBondListNoData).visibility = View.VISIBLE
        }
    }

    private fun isNotIn(address: String, records: List<BluetoothDeviceRecord>): Boolean {
        var isIn = false
        for (record in records) {
            if (record.address.equals(address)) {
                isIn = true
            }
        }
        return !isIn
    }

    /**
     * Scans the whole list without stopping early and returns true if any record's address equals
     * the given one, so duplicate records for one address still give true.
     */
    private fun isIn(address: String, records: List<BluetoothDeviceRecord>): Boolean {
        var isIn = false
        for (record in records) {
            if (record.address.equals(address)) {
                isIn = true
            }
        }
        return isIn
    }

    /**
     * Each call registers the same receiver object with the context again. The filter also lists
     * adapter state and ACL connect actions, which onReceive does not handle.
     */
    fun registerBluetoothReceiver() {
        val mFilter = IntentFilter()
        mFilter.addAction(BluetoothDevice.ACTION_FOUND)
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        mContext.registerReceiver(receiver, mFilter)
    }

    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> mAnimationStopListener()
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> mAnimationStartListener()
                BluetoothDevice.ACTION_FOUND -> onFindBluetoothDevice(intent)
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Print devices keep their connected mark on disconnect. A device missing from
                    // the bonded list gives a null lookup, whose deviceType is null and so not
                    // PRINT_TYPE; onDisConnectedDevice then runs and finds nothing to change.
                    val bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device!!)
                    BuglyLog.d(TAG, "onDisConnectedDevice=" + device.address + ",bluetoothDeviceVo=" + bluetoothDeviceVo)
                    // 打印设备断开时不更新列表状态
                    if (bluetoothDeviceVo?.deviceType != Contants.PRINT_TYPE) {
                        onDisConnectedDevice(device)
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStateChange(intent)
            }
        }
    }

    /**
     * Matches by address in the bonded list only; a device that is not there is ignored.
     */
    private fun onDisConnectedDevice(device: BluetoothDevice?) {
        var bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device!!)
        if (bluetoothDeviceVo != null) {
            bluetoothDeviceVo.isConneted = false
            mBondedDeviceListAdapter!!.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter!!.notifyDataSetChanged()


        }
    }

    /**
     * Only one device per type is marked connected. Every entry with the same deviceType is
     * cleared first, including the target, and then the target is set and its address stored for
     * that type. Example: weigh scale A is connected and B connects, so A becomes false, B becomes
     * true and the weigh address key now holds B. deviceType must be non-null or the !! throws.
     */
    fun onConnectedDevice(device: BluetoothDevice) {
        var bluetoothDeviceVo = isContains(mBondedDeviceListAdapter!!.listData, device)
        if (bluetoothDeviceVo != null) {
            for (listBluetoothDeviceVo in mBondedDeviceListAdapter!!.listData) {
                if (bluetoothDeviceVo.deviceType == listBluetoothDeviceVo.deviceType) {
                    listBluetoothDeviceVo.isConneted = false
                }
            }
            putAddress(bluetoothDeviceVo.deviceType!!, device.address)
            bluetoothDeviceVo.isConneted = true
            mBondedDeviceListAdapter?.replaceItem(bluetoothDeviceVo)
            mBondedDeviceListAdapter?.notifyDataSetChanged()
            ToastUtil.showToast(mContext, "连接成功")
        }
    }

    /**
     * Types other than weigh and print store nothing.
     */
    private fun putAddress(type: Int, address: String) {
        if (type == Contants.WEIGHT_TYPE) {
            SPUtils.put(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, address)
        } else if (type == Contants.PRINT_TYPE) {
            SPUtils.put(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, address)
        }
    }

    /**
     * 设备配对状态发生改变
     */
    fun onBondStateChange(intent: Intent) {
        LoggerUtils.debug(this, "onBondStateChange")
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // 配对状态：  10 没有配对-> 11 正在配对-> 12 完成配对
        val stateCurrent = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
        // The default of -1, used when the extra is absent, matches no branch.
        when (stateCurrent) {
            BluetoothDevice.BOND_BONDING -> ToastUtil.showToast(mContext, "正在配对")

            // A newly bonded device is added to the bonded list as a weigh device, whatever print
            // record may exist, unless its address is already there. It is then removed from the
            // discovered list if present. Both adapters must exist.
            BluetoothDevice.BOND_BONDED -> {
                var unBondListData = mUnBondedDeviceListAdapter?.getListData()
                var bondListData = mBondedDeviceListAdapter?.getListData()
                if (isContains(bondListData!!, device) == null) {
                    var bluetoothDeviceSearch = BluetoothDeviceSearch(device = device, isConneted = false, bonded = true)
                    bluetoothDeviceSearch.deviceType = Contants.WEIGHT_TYPE
                    mBondedDeviceListAdapter!!.addItem(0, bluetoothDeviceSearch)
                }
                var contains = isContains(unBondListData!!, device)
                if (contains != null) {
                    mUnBondedDeviceListAdapter!!.deleteItem(contains)
                }
                //未找到的设备列表去除此条,已配对列表添加
                if (bondListData!!.size > 0) {
                    // The empty view follows the size of the list obtained from getListData before
                    // the insertion above.
                    findViewById<TextView>(R.id.mBondListNoData).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.mBondListNoData).visibility = View.VISIBLE
                }
                mBondedDeviceListAdapter!!.notifyDataSetChanged()
                mUnBondedDeviceListAdapter!!.notifyDataSetChanged()
                ToastUtil.showToast(mContext, "配对成功")


            }
            // BOND_NONE, as after a failed or cancelled pairing, changes nothing, so the device
            // stays in the discovered list.
            BluetoothDevice.BOND_NONE -> {
            }
        }
    }

    /**
     * 搜索到新设备
     */

    fun onFindBluetoothDevice(intent: Intent) {
        // 获取蓝牙设备
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        var unListData = mUnBondedDeviceListAdapter!!.listData
        var listData = mBondedDeviceListAdapter!!.listData

        // A found device is added only if its address is in neither list. Repeated ACTION_FOUND
        // broadcasts for one device add it once, and bonded devices never appear among the
        // discovered ones.
        if (isContains(unListData, device) == null) {
            if (isContains(listData, device) == null) {
                mUnBondedDeviceListAdapter?.addItem(0, BluetoothDeviceSearch(device, false, false))
                mUnBondedDeviceListAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * 初始化点击事件
     */

    private fun initBluetoothView() {

        // Tapping a bonded entry connects it unless it is a print device; print devices instead
        // get a confirmation dialog offering to change them to weigh devices.
        findViewById<ListViewForScrollView>(R.id.mPairingEquipmentContainer).setOnItemClickListener { parent, view, position, id ->
            LoggerUtils.debug(this, "点击已配对设备项：" + position)
            var item: BluetoothDeviceSearch = mBondedDeviceListAdapter!!.getItem(position)
            if (item.deviceType != Contants.PRINT_TYPE) {
                // A null binder makes isConnected yield null, which is not true, so connectDevice
                // is still called.
                if (item.device?.address != null && this.getActivity().mWeighServiceBinder?.isConnected(item.device!!.address) != true) {
                    //未连接
                    mBondedDeviceListAdapter?.connectDevice(item)
                }
            } else {
                //切换为称重设备
                val confirmDialog = ConfirmDialogFragment().setTitle("")
                        .setMsg("  此设备是打印设备，\n确定变更为称重设备？")
                        .setOkText("确定")
                        .setCancelText("取消")
                        .setActionType("changeToWeighDevice")
                // The tapped item reaches the dialog as a Serializable argument under this key.
                // This view only shows the dialog and does not change the item's type itself.
                confirmDialog.arguments!!.putSerializable("BluetoothDeviceSearch", item)
                confirmDialog.show(this.getActivity().supportFragmentManager, "ChangeToWeighConfirmDialog")

            }
        }

        findViewById<ListViewForScrollView>(R.id.mOtherEquipmentContainer).setOnItemClickListener { parent, view, position, id ->

            onBondDevice(position)
        }
    }

    /**
     * The cast throws ClassCastException if the view is inflated in any other context.
     */
    private fun getActivity(): WeighBluetoothSettingActivity {
        return mContext as WeighBluetoothSettingActivity
    }


    /**
     * 点击断开
     */
    fun onDisConnect(bluetoothDeviceVo: BluetoothDeviceSearch?) {
        // The branch is chosen by the type of the given item, but the entry reset is the one whose
        // address is stored for that type, which may not be the item itself. The weigh path asks
        // the binder to disconnect and always clears the stored address. The print path clears it
        // only when that address is still in the bonded list.
        if (bluetoothDeviceVo != null) {
            if (bluetoothDeviceVo.deviceType == Contants.WEIGHT_TYPE) {
                var weightBinder = getActivity().mWeighServiceBinder
                weightBinder?.disConnect()
                var address = SPUtils.get(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
                var list = mBondedDeviceListAdapter!!.listData
                var remoteDevice = getDevice(list, address)
                if (remoteDevice != null) {
                    onDisConnectedDevice(remoteDevice.device)
                }
                SPUtils.remove(mContext, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
            } else if (bluetoothDeviceVo.deviceType == Contants.PRINT_TYPE) {
                var address = SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
                var list = mBondedDeviceListAdapter!!.listData
                var remoteDevice = getDevice(list, address)
                if (remoteDevice != null) {
                    onDisConnectedDevice(remoteDevice.device)
                    SPUtils.remove(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
                }
            }

        }


    }

    private fun onBondDevice(position: Int) {
        // Discovery is stopped before pairing; the resulting discovery-finished broadcast fires
        // the stop-animation callback. Only devices still in BOND_NONE are paired.
        mBluetoothAdapter?.cancelDiscovery()
        var unListData: BluetoothDeviceSearch = mUnBondedDeviceListAdapter!!.getItem(position)
        // 如果当前设备未配对，则去配对
        if (unListData.device?.bondState == BluetoothDevice.BOND_NONE) {

            //=============开始配对=================
            try {
                //通过反射机制调用createBond方法
                val method = BluetoothDevice::class.java.getMethod("createBond")
                // createBond is invoked by reflection, and success here only means the request was
                // made. The outcome arrives later as ACTION_BOND_STATE_CHANGED, handled by
                // onBondStateChange. Exceptions from the lookup or the invoke become a failure
                // toast.
                method.invoke(unListData.device)
                //=============配对中。。。。。。=================
                ToastUtil.showToast(mContext, "配对中...")
            } catch (e: Exception) {
                //=============配对失败=================
                ToastUtil.showToast(mContext, "配对失败")
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns the first entry whose address equals the device's, or null. Every entry must have a
     * non-null device, or the !! throws.
     */
    fun isContains(list: MutableList<BluetoothDeviceSearch>, device: BluetoothDevice): BluetoothDeviceSearch? {
        for (bluetoothDeviceVo in list) {
            if (bluetoothDeviceVo.device!!.getAddress().equals(device.getAddress())) {
                return bluetoothDeviceVo
            }
        }
        return null
    }

    /**
     * Same first-match lookup, but by a raw address string, such as the ones read from shared
     * preferences in onDisConnect.
     */
    private fun getDevice(list: MutableList<BluetoothDeviceSearch>, address: String): BluetoothDeviceSearch? {
        for (bluetoothDeviceVo in list) {
            if (bluetoothDeviceVo.device!!.getAddress().equals(address)) {
                return bluetoothDeviceVo
            }
        }
        return null
    }

    companion object {
        /**
         * Tag passed to BuglyLog when logging disconnect broadcasts.
         */
        val TAG = "WeighBlueSetView"
    }
}
