/*
 * Settings screen for connecting a scale over USB or Bluetooth: it shows whether USB is attached
 * and manages the list of paired Bluetooth devices used for weighing. onCreate registers a
 * USB-detach receiver and asks for Bluetooth and coarse-location permissions, and only wires the
 * Bluetooth panel once they are granted. Between onStart and onStop the activity is bound to
 * WeighService and subscribed to EventBus. Connection events from the service update the matching
 * bonded-device row and persist the connected address. Confirm dialogs come back through
 * onConfirmOK, keyed by an action string, to disconnect a device, retype it as a scale, or unpair
 * it.
 */
package com.elnora.yfj.ui.wbs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Toast

import com.felhr.usbserial.UsbSerialDevice
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.event.WeighServiceEvent
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vicpin.krealmextensions.delete
import com.vicpin.krealmextensions.save

import java.lang.reflect.Method

import kotlinx.android.synthetic.main.activity_weigh_bluetooth_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ConfirmDialogFragment.ConfirmListener so every confirm dialog shown here reports back
 * through onConfirmOK and onConfirmCancel.
 */
class WeighBluetoothSettingActivity : BaseActivity() ,ConfirmDialogFragment.ConfirmListener{
    companion object {
        val TAG="WeighBluetoothSettingActivity"
        val EXTRAS_KEY_LABEL_INDEX="labelIndex"
        val EXTRAS_KEY_USB_CONNECTED="usbConnected"
        /**
         * Tab indices read back in onCreate: 0 selects the USB tab and 1 the Bluetooth tab; any
         * other value falls back to USB.
         */
        val LABEL_INDEX_USB=0
        val LABEL_INDEX_BT=1
        /**
         * Both arguments may be null; onCreate reads them with defaults LABEL_INDEX_USB and false,
         * so callers can omit either.
         */
        fun start(activity: Activity, labelIndex: Int?, usbConnected: Boolean?) {
            var intent = Intent()
            intent.putExtra(EXTRAS_KEY_LABEL_INDEX, labelIndex)//传递显示的Label索引
            intent.putExtra(EXTRAS_KEY_USB_CONNECTED, usbConnected)//传递USB是否已经连接
            activity.startActivity(intent.setClass(activity, WeighBluetoothSettingActivity::class.java))//启动
        }
    }

    private var usbReceiver: UsbReceiver?=null//USB广播接收者
    private var serial: UsbSerialDevice? = null

    /**
     * Holds the row chosen for disconnect between the moment the confirm dialog opens and the
     * moment onConfirmOK handles "disConnectBlue".
     */
    var disDevice:BluetoothDeviceSearch?=null

    /**
     * The same instance is passed to bindService and unbindService, which is required for the
     * unbind to match the bind.
     */
    private var mWeightConnection = WeightConnection()
    /**
     * Set in onServiceConnected and null until the binding completes, so the safe calls in
     * "cancelMatch" skip the disconnect step when no binder is available yet.
     */
    var mWeighServiceBinder: WeighService.MyBinder?=null//重称服务绑定对象

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_weigh_bluetooth_setting)
        //初始化USB监听器
        usbReceiver=UsbReceiver()
        // Only detach is watched here; the attached state comes solely from the launch extra, so
        // this screen can only move from connected to not connected.
        var usbFilter=IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(usbReceiver,usbFilter)
        //请求蓝牙权限
        val rxPermissions= RxPermissions(this)
        // initBluetoothView runs only after all three permissions are granted, so the Bluetooth
        // listeners and receivers are never set up when the user refuses and the screen closes
        // instead.
        rxPermissions
            .request("android.permission.BLUETOOTH",
                     "android.permission.BLUETOOTH_ADMIN",
                     "android.permission.ACCESS_COARSE_LOCATION")
            .subscribe { granted ->
                if (granted) {
                    //真正初始化重称的蓝牙
                    initBluetoothView()
                } else {
                    this.finish()
                }
            }
        //设置RadioButton监听器
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId==R.id.usbRadioButton){
                btnBluetoothRefresh.visibility= View.GONE
                // indexOfChild keeps the switch correct whatever order the children have in the
                // layout.
                cardViewSwitcher.displayedChild=cardViewSwitcher.indexOfChild(usbView)
            }else if(checkedId==R.id.btRadioButton){
                btnBluetoothRefresh.visibility= View.VISIBLE
                cardViewSwitcher.displayedChild=cardViewSwitcher.indexOfChild(mBlueViewContains)
            }
        }
        //读取Intent数据,并设置相关UI和数据
        //设置显示的Label索引
        var labelIndex=intent.extras?.getInt(EXTRAS_KEY_LABEL_INDEX, LABEL_INDEX_USB)
        // Checking a radio button also fires the group listener registered above, which sets the
        // switcher child. A missing bundle gives null and any index other than 0 or 1 behaves like
        // USB, so three of the four branches are the same. Example: labelIndex 1 checks
        // btRadioButton and shows the refresh button; labelIndex 5 checks USB.
        when {
            labelIndex == null -> {
                usbRadioButton.isChecked=true
                btnBluetoothRefresh.visibility= View.GONE
            }
            labelIndex == LABEL_INDEX_USB -> {
                usbRadioButton.isChecked=true
                btnBluetoothRefresh.visibility= View.GONE
            }
            labelIndex == LABEL_INDEX_BT -> {
                btRadioButton.isChecked=true
                btnBluetoothRefresh.visibility= View.VISIBLE
            }
            else -> {
                usbRadioButton.isChecked=true
                btnBluetoothRefresh.visibility= View.GONE
            }
        }
        //设置USB是否已连接
        var usbConnected=intent.extras?.getBoolean(EXTRAS_KEY_USB_CONNECTED,false)
        updateViewUsbConnected(usbConnected)
    }

    override fun onStart() {
        super.onStart()
        // Binding and EventBus registration happen here and are undone in onStop, so service
        // events reach this screen only while it is started.
        onCreateWeightService()
        EventBus.getDefault().register(this);
    }

    /**
     * 重称服务绑定
     */
    private fun onCreateWeightService() {
        var weighServiceIntent= Intent(this, WeighService::class.java)
        // BIND_AUTO_CREATE starts WeighService if it is not running. The binder arrives
        // asynchronously in WeightConnection.onServiceConnected, not before this call returns.
        this.bindService(weighServiceIntent, mWeightConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 重称服务事件的响应
     * 1）IDLE，重称服务空闲
     * 2）CONNECTING，正在连接
     * 3）CONNECTED，已连接上
     * 4）COMPLETE，所有工作完成
     * 5）ERROR，发生错误
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeighServiceEvent(event: WeighServiceEvent) {
        // Runs on the main thread because it touches adapters. Every branch finds the bonded row
        // whose device address equals the event's device; if no row matches, the event changes
        // nothing.
        LoggerUtils.debug(this,"onWeighServiceEvent.event=$event")
        var state=event.state
        when(state){
            // Disconnected: both flags are cleared and only that row is redrawn.
            WeighServiceEvent.State.IDLE->{
                //断开连接后，将辅助状态清除
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==event.device.address }
                    ?.let {
                        it.isConnecting=false
                        it.isConneted=false
                        mBlueEquipment.mBondedDeviceListAdapter?.updateViewByItem(it)
                }
            }
            // Starting: the row is flagged as connecting and tagged with the weight device type,
            // then the whole list is refreshed.
            WeighServiceEvent.State.CONNECTING->{
                LoggerUtils.debug(this,"\u5f00\u59cb\u8fde\u63a5\u84dd\u7259\u79f0\u91cd\u8bbe\u5907")
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==event.device.address }
                    ?.let {
                        it.isConnecting=true
                        it.deviceType= Contants.WEIGHT_TYPE
                        mBlueEquipment.mBondedDeviceListAdapter?.notifyDataSetChanged()
                    }
            }
            WeighServiceEvent.State.CONNECTED->{
                LoggerUtils.debug(this,
                    "mBlueEquipment.mBondedDeviceListAdapter?.listData\uff1a${mBlueEquipment.mBondedDeviceListAdapter?.listData}")
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==event.device.address }
                    ?.let {
                        LoggerUtils.debug(this,"\u66f4\u65b0\u7684\u6570\u636e\uff1a$it")
                        // Because of this guard, repeated CONNECTED events for a row that is
                        // already marked connected do not persist the address or save the record
                        // again.
                        if(!it.isConneted) {
                            LoggerUtils.debug(this,"1.\u66f4\u65b0\u89c6\u56fe\u6570\u636e")
                            it.isConneted = true
                            LoggerUtils.debug(this,"2.\u66f4\u65b0\u89c6\u56fe")
                            mBlueEquipment.mBondedDeviceListAdapter?.notifyDataSetChanged()
                            //保存蓝牙设备记录
                            LoggerUtils.debug(this,"3.\u8bbe\u7f6e\u5f53\u524d\u8fde\u63a5\u7684\u84dd\u7259\u79f0\u91cd\u8bbe\u5907")
                            // The persisted address is what onServiceConnected uses to resync the
                            // row, and what "cancelMatch" clears when this device is unpaired.
                            SPUtils.put(this, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS,event.device.address)
                            LoggerUtils.debug(this,"4.\u4fdd\u5b58\u84dd\u7259\u8bbe\u5907\u8bb0\u5f55")
                            var btd= BluetoothDeviceRecord()
                            btd.address=event.device.address
                            btd.name=event.device.name.trim()
                            //仅用于记录设备类型，请详细判断
                            btd.type="WEIGH"
                            // Stores the device with type "WEIGH" through the Realm extension
                            // save.
                            btd.save()
                        }
                    }
            }
            // Work finished: isConnecting is cleared, but isConneted is left as it was, so a
            // connected row stays connected.
            WeighServiceEvent.State.COMPLETE->{//所有工作完成
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==event.device.address }
                    ?.let {
                        it.isConnecting=false;
                        mBlueEquipment.mBondedDeviceListAdapter?.updateViewByItem(it)
                    }
            }
            // Failure: the stack trace is printed, a toast containing the trimmed device name is
            // shown, and both flags on the row are cleared.
            WeighServiceEvent.State.ERROR->{//发生错误
                LoggerUtils.debug(this,"\u8fde\u63a5\u84dd\u7259\u79f0\u91cd\u8bbe\u5907\u53d1\u751f\u5f02\u5e38")
                var err=event.error
                err?.printStackTrace()
                ToastUtil.showToast(this,"\u8fde\u63a5${event.device.name.trim()}\u5931\u8d25")
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==event.device.address }
                    ?.let {
                        LoggerUtils.debug(this,"1.\u66f4\u65b0\u89c6\u56fe\u6570\u636e")
                        it.isConneted = false
                        it.isConnecting = false
                        LoggerUtils.debug(this,"2.\u66f4\u65b0\u89c6\u56fe")
                        mBlueEquipment.mBondedDeviceListAdapter?.updateViewByItem(it)
                    }
            }
        }
    }

    /**
     * 初始化蓝牙UI
     */
    private fun initBluetoothView() {
        mBluetoothBack.setOnClickListener {
            finish()
        }
        //初始化蓝牙组件列表内容
        mBlueEquipment.setListData()
        //初始化蓝牙组件需要启动和结束对于刷新按钮的动画
        mBlueEquipment.setAnimationStartListener{
            startRefresh()
        }
        mBlueEquipment.setAnimationStopListener{
            stopRefresh()
        }
        // Remembers the row, then opens the confirm dialog. Its final argument is the same
        // "disConnectBlue" key that onConfirmOK matches.
        mBlueEquipment.setDisConnectListener {
            this.disDevice=it
            ConfirmDialogFragment().showConfirm(supportFragmentManager, "",
                "\u786e\u5b9a\u8981\u65ad\u5f00\u8fde\u63a5\u5417\uff1f",
                "\u786e\u5b9a",
                "\u53d6\u6d88",
                "disConnectBlue")
        }
        //刷新按钮监听器
        btnBluetoothRefresh.setOnClickListener {
            startRefresh()
            // Disables the button through startRefresh before scanning, so repeated taps cannot
            // restart discovery while the spinner runs.
            BluetoothAdapter.getDefaultAdapter().startDiscovery()
        }
        //注册蓝牙相关广播
        mBlueEquipment.registerBluetoothReceiver()
        var mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter()
        // Discovery starts automatically only when there are no bonded devices; otherwise the user
        // must tap refresh.
        if(mBluetoothAdapter.getBondedDevices().size==0) {
            mBluetoothAdapter.startDiscovery()
        }
    }


    /**
     * Closes the serial device if one is set, stops EventBus delivery and unbinds. State changes
     * while stopped are missed, and the rebind in onStart resyncs the saved row.
     */
    override fun onStop() {
        if (serial != null)
            serial!!.close()
        EventBus.getDefault().unregister(this);
        unbindService(mWeightConnection)
        super.onStop()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Any exception from the teardown calls below is printed and not rethrown, so destruction
        // always completes.
        try {
            if(usbReceiver!=null){
                unregisterReceiver(usbReceiver)//注销USB监听器
            }
            if(mBlueEquipment.mBluetoothAdapter!=null){
                mBlueEquipment.mBluetoothAdapter?.cancelDiscovery()
            }
            if(mBlueEquipment.receiver!=null){
                unregisterReceiver(mBlueEquipment.receiver)//注销蓝牙监听器
                mBlueEquipment.receiver
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 开始刷新动画
     */
    private fun startRefresh() {
        // The button stays unclickable until stopRefresh runs.
        btnBluetoothRefresh.isClickable=false;
        mBluetoothRefreshTitle.visibility=View.VISIBLE
        mBluetoothRefresh.startAnimation(openAnimation())
    }

    /**
     * 停止刷新动画
     */
    private fun stopRefresh() {
        btnBluetoothRefresh.isClickable=true;
        mBluetoothRefreshTitle.visibility=View.GONE
        mBluetoothRefresh.clearAnimation()
    }

    /**
     * 刷新按钮旋转动画
     */
    private fun openAnimation(): Animation {
        // Loads a new rotation animation on every call and sets a linear interpolator so the spin
        // runs at constant speed.
        var anim = AnimationUtils.loadAnimation(this, R.anim.anim_bluetooth_refresh)
        var lin = LinearInterpolator()
        anim.interpolator = lin
        return anim
    }

    override fun onConfirmOK(confirmDialogFragment: android.support.v4.app.DialogFragment, vararg string: String){
        // string[0] is the action key given when the dialog was shown; unknown keys fall through
        // and the dialog is not dismissed.
        when(string[0]){
            //断开蓝牙连接
            "disConnectBlue"->{
                mBlueEquipment.onDisConnect(disDevice)
                confirmDialogFragment.dismiss()
            }
            //改变设备类型为称重设备
            "changeToWeighDevice"->{
                try{
                    // The row is read from the dialog's arguments. A missing or wrong value throws
                    // into the catch below, which shows an error toast, and finally still
                    // dismisses the dialog.
                    var item= confirmDialogFragment.arguments.get("BluetoothDeviceSearch") as BluetoothDeviceSearch
                    LoggerUtils.debug(this,"item=$item")
                    LoggerUtils.debug(this,"1.\u6e05\u6389\u8fde\u63a5\u7684\u8bb0\u5f55")
                    // If the same address is saved as the connected printer, that entry is removed
                    // so one device is not recorded as both printer and scale. Example: printer
                    // saved as X and the item is X, so the key is removed; if the item is Y, the
                    // entry is kept.
                    val currentPrintDeviceAddress = SPUtils.get(this, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "")
                    var newAddress=item.device?.address
                    if(currentPrintDeviceAddress==newAddress){
                        SPUtils.remove(this, Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
                    }
                    LoggerUtils.debug(this,"2.\u6e05\u6389\u8bbe\u5907\u7c7b\u578b\u7684\u8bb0\u5f55")
                    // Deletes every stored record with this address, so the old device type no
                    // longer applies before the device reconnects as a scale.
                    BluetoothDeviceRecord().delete {
                        it.equalTo("address", newAddress)
                    }
                    item.isConneted=false
                    item.isConnecting=false
                    item.deviceType=Contants.WEIGHT_TYPE
                    LoggerUtils.debug(this,"3.\u8fde\u63a5\u8bbe\u5907")
                    // Both flags are reset and the type is set to weight just before this call, so
                    // the row starts from a clean state.
                    mBlueEquipment.mBondedDeviceListAdapter?.connectDevice(item)
                }catch (e:Exception){
                    e.printStackTrace()
                    LoggerUtils.debug(this,"\u53d8\u66f4\u8bbe\u5907\u7c7b\u578b\u5f02\u5e38")
                    Toast.makeText(this,"\u53d8\u66f4\u8bbe\u5907\u7c7b\u578b\u5f02\u5e38\uff0c\u539f\u56e0\u672a\u77e5",Toast.LENGTH_LONG).show()
                }finally {
                    confirmDialogFragment.dismiss()
                }
            }
            //取消配对,如果已配对，则显示在未配对视图中,消除连接标记和是否保存的记录
            "cancelMatch"->{
                // Only a bonded device is processed; for any other bond state nothing happens
                // except the dismiss in finally.
                try{
                    var item= confirmDialogFragment.arguments.get("BluetoothDeviceSearch") as BluetoothDeviceSearch
                    LoggerUtils.debug(this,"item=$item")
                    var bondState=item.device?.bondState
                    var bondAddress=item.device?.address
                    if (bondState==BluetoothDevice.BOND_BONDED) {
                        LoggerUtils.debug(this,"1.\u5982\u679c\u8bbe\u5907\u5df2\u8fde\u63a5\uff0c\u5148\u65ad\u5f00\u8fde\u63a5")
                        if(bondAddress!=null){
                            // Disconnects only when the service reports this address as connected.
                            // disConnect takes no address, so it acts on whatever connection the
                            // service holds.
                            if(mWeighServiceBinder?.isConnected(bondAddress)==true){
                                mWeighServiceBinder?.disConnect()
                            }
                        }
                        //通过反射解除配对
                        val createBondMethod: Method = BluetoothDevice::class.java.getMethod("removeBond")
                        val disBindResult = createBondMethod.invoke(item.device)
                        if (disBindResult == true) {
                            LoggerUtils.debug(this,"\u89e3\u9664\u914d\u5bf9\u6210\u529f")
                            LoggerUtils.debug(this,"2.\u5c06\u8bbe\u5907\u4ece\u5df2\u914d\u5bf9\u5217\u8868\u5220\u9664")
                            // On success the row moves from the bonded list to the top of the
                            // unbonded list, with isBonded cleared to match.
                            mBlueEquipment.mBondedDeviceListAdapter?.deleteItem(item)
                            mBlueEquipment.mBondedDeviceListAdapter?.notifyDataSetChanged()
                            LoggerUtils.debug(this,"3.\u5c06\u8bbe\u5907\u6dfb\u52a0\u5230\u5176\u4ed6\u8bbe\u5907")
                            item.bonded=false
                            mBlueEquipment.mUnBondedDeviceListAdapter?.addItem(0,item)
                            mBlueEquipment.mUnBondedDeviceListAdapter?.notifyDataSetChanged()
                            LoggerUtils.debug(this,"4.\u5982\u679c\u5730\u5740\u5df2\u4fdd\u5b58\uff0c\u53bb\u6389")
                            // Clears the persisted scale address if it belongs to this device, so
                            // the next onServiceConnected does not try to restore it.
                            var currentWeightDeviceAddress=SPUtils.get(this, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "")
                            if(currentWeightDeviceAddress== item.device?.address){
                                SPUtils.remove(this,Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
                            }
                            LoggerUtils.debug(this,"5.\u5982\u679c\u662f\u7a7a\u754c\u9762\u66f4\u65b0")
                            mBlueEquipment.readBondDeviceCountAndUpdateEmptyView()
                            Toast.makeText(this,"\u89e3\u9664\u914d\u5bf9\u6210\u529f",Toast.LENGTH_LONG).show()
                        }else{
                            LoggerUtils.debug(this,"\u89e3\u9664\u914d\u5bf9\u5931\u8d25")
                            Toast.makeText(this,"\u89e3\u9664\u914d\u5bf9\u5931\u8d25\uff0c\u539f\u56e0\u672a\u77e5",Toast.LENGTH_LONG).show()
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    LoggerUtils.debug(this,"\u89e3\u9664\u914d\u5bf9\u5f02\u5e38")
                    Toast.makeText(this,"\u89e3\u9664\u914d\u5bf9\u5f02\u5e38\uff0c\u539f\u56e0\u672a\u77e5",Toast.LENGTH_LONG).show()
                }finally {
                    confirmDialogFragment.dismiss()
                }
            }
        }
    }

    override fun onConfirmCancel(confirmDialogFragment: android.support.v4.app.DialogFragment, actionType: String){
        confirmDialogFragment.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Handles the result for the request code owned by the Bluetooth list component: OK
            // continues device initialisation and cancel closes the screen.
            mBlueEquipment.REQUEST_CODE_BLUETOOTH_ON->
                when(resultCode){
                    //确认：打开蓝牙
                    Activity.RESULT_OK-> mBlueEquipment.startInitDevice()
                    Activity.RESULT_CANCELED->this.finish();
                }
        }
    }

    /**
     * viewSwitcher.tag caches the last state shown, so a call with the same value returns early.
     * Example: true then true switches once. Null is never cached because tag starts null, so it
     * always re-runs and shows the not-connected view.
     */
    private fun updateViewUsbConnected(isConnected: Boolean?) {
        LoggerUtils.debug(this, "updateViewUsbConnected(isConnected=$isConnected)")
        with(viewSwitcher) {
            if (tag != null) {
                if (tag == isConnected) {
                    return
                }
            }
            when (isConnected) {
                true -> {
                    displayedChild = viewSwitcher.indexOfChild(usbConnectedTextView)
                }
                else -> {
                    displayedChild = viewSwitcher.indexOfChild(usbNotConnectedTextView)
                }
            }
            tag = isConnected
        }
    }

    /**
     * Receives the WeighService binder and resyncs the saved scale row with the service's live
     * state on every bind.
     */
    inner class WeightConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            println("${Contants.BLUETOOTH_SET_ACTIVITY_TAG}:onServiceDisconnected\uff1aname=$name")
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            println("${Contants.BLUETOOTH_SET_ACTIVITY_TAG}:onServiceConnected\uff1aname=$name")
            // The cast assumes WeighService runs in this process and returns its MyBinder.
            mWeighServiceBinder = binder as WeighService.MyBinder
            //重称连接成功，显示为已连接
            var currentWeightDeviceAddress=SPUtils.get(this@WeighBluetoothSettingActivity, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
            if(currentWeightDeviceAddress.isNotBlank()){
                mBlueEquipment.mBondedDeviceListAdapter?.listData
                    ?.firstOrNull { it.device?.address==currentWeightDeviceAddress }
                    ?.let {
                        // Flags come straight from the service instead of from events, which
                        // covers any changes that happened while this screen was unbound.
                        it.isConneted=binder.isConnected(currentWeightDeviceAddress)
                        it.isConnecting=binder.isConnecting(currentWeightDeviceAddress)
                        mBlueEquipment.mBondedDeviceListAdapter?.updateViewByItem(it)
                    }
            }
        }
    }

    /**
     * USB插拔状态监听器
     */
    inner class UsbReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var action=intent!!.action
            if(action == UsbManager.ACTION_USB_DEVICE_DETACHED){
                // "device" is the key under which UsbManager puts the detached UsbDevice in the
                // broadcast.
                var usbDevice:UsbDevice= intent.getParcelableExtra("device")
                var vendorId=usbDevice.vendorId
                var productId=usbDevice.productId
                println("UsbReceiver Weight  vendorId:$vendorId,productId:$productId")
                updateViewUsbConnected(false)
            }
        }
    }
}
