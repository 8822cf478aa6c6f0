/*
 * Lets the user choose a USB or Bluetooth printing connection and manage the paired Bluetooth
 * device list. onCreate wires the radio toggle and the USB-detach receiver, then asks for
 * permissions; only when they are granted does it set up the device widget mBlueEquipment. onStart
 * and onStop bind and unbind the weigh service and register and unregister the event bus, so the
 * binder and event updates only exist while the screen is visible. Connection state arrives two
 * ways: the binder is asked once when the service connects, and WeighServiceEvent posts update the
 * list later. Confirm dialogs send an action tag back to onConfirmOK, which disconnects, retypes
 * or unpairs the chosen device.
 */
package com.elnora.yfj.ui.pbs

import android.Manifest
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
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Toast

import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.PrintPreviewDialogFragment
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

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_print_bluetooth_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrintBluetoothSettingActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener {
    /**
     * Device picked in the disconnect listener, held until the "disConnectBlue" confirmation comes
     * back to onConfirmOK; null until a disconnect is first requested.
     */
    var disDevice: BluetoothDeviceSearch? = null
    /**
     * Set in WeightConnection.onServiceConnected and null before the first bind completes, so
     * callers reach it with ?. or a null check.
     */
    var mWeighServiceBinder: WeighService.MyBinder? = null

    companion object {
        val TAG = "PrintBluetoothSettingActivity"
        /**
         * Extras keys read back in onCreate to pick the starting tab and the USB connected state.
         */
        val EXTRAS_KEY_LABEL_INDEX = "labelIndex"
        val EXTRAS_KEY_USB_CONNECTED = "usbConnected"
        val LABEL_INDEX_USB = 0
        val LABEL_INDEX_BT = 1

        /**
         * Decimal places a reading from the USB scale is rounded to.
         */
        var displayAuthority = 2

        /**
         * Both arguments are nullable; a null value stored in the extras makes the Bundle getters
         * in onCreate fall back to their defaults, which are the USB tab and not connected.
         */
        fun start(activity: Activity, labelIndex: Int?, usbConnected: Boolean?) {
            activity.startActivity(
                    Intent()
                            .putExtra(EXTRAS_KEY_LABEL_INDEX, labelIndex)
                            .putExtra(EXTRAS_KEY_USB_CONNECTED, usbConnected)
                            .setClass(activity, PrintBluetoothSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_print_bluetooth_setting)
        usbReceiver = UsbReceiver()
        val intentFilter = IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(usbReceiver, intentFilter)
        // Registered before the starting radio button is checked below, so that initial check also
        // runs this listener and shows the matching card.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.usbRadioButton) {
                btnBluetoothRefresh.setVisibility(View.GONE)
                cardViewSwitcher.setDisplayedChild(
                        cardViewSwitcher.indexOfChild(findViewById(R.id.usbView))
                )
            } else if (checkedId == R.id.btRadioButton) {
                btnBluetoothRefresh.setVisibility(View.VISIBLE)
                cardViewSwitcher.setDisplayedChild(
                        cardViewSwitcher.indexOfChild(findViewById(R.id.mBlueViewContains))
                )
            }
        }
        // The result arrives asynchronously, so the Bluetooth list may be set up after onCreate
        // returns; a denial closes the screen.
        RxPermissions(this).request(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe(Consumer {
            if (it) {
                initBluetoothView()
            } else {
                finish()
            }
        })
        // Missing extras give null here, and null or any unknown index falls through to the USB
        // branch.
        val lavelIndex = intent.extras?.getInt(EXTRAS_KEY_LABEL_INDEX, LABEL_INDEX_USB)
        if (lavelIndex == LABEL_INDEX_USB) {
            usbRadioButton.isChecked = true
            btnBluetoothRefresh.setVisibility(View.GONE)
        } else if (lavelIndex == LABEL_INDEX_BT) {
            btRadioButton.isChecked = true
            btnBluetoothRefresh.setVisibility(View.VISIBLE)
        } else {
            usbRadioButton.setChecked(true)
            btnBluetoothRefresh.setVisibility(View.GONE)
        }
        // May be null when there are no extras; updateViewUsbConnected treats null as not
        // connected.
        val isConnected = intent.extras?.getBoolean(EXTRAS_KEY_USB_CONNECTED, false);
        updateViewUsbConnected(isConnected)
    }

    /**
     * viewSwitcher.tag holds the last state shown. Example: the first call with false finds tag
     * null, shows the not-connected view and stores false; a later detach broadcast with false
     * then returns early.
     */
    private fun updateViewUsbConnected(isConnected: Boolean?) {
        LoggerUtils.debug(this, "updateViewUsbConnected(isConnected=${isConnected})")
        // When both tag and isConnected are null, the tag check fails, so the view is still
        // refreshed and tag becomes null again.
        if (viewSwitcher.tag != null && viewSwitcher.tag == isConnected) {
            return // 防止反复刷新
        }
        if (isConnected == true) {
            viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(usbConnectedTextView));
        } else {
            viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(usbNotConnectedTextView));
        }
        viewSwitcher.tag = isConnected
    }

    override fun onStart() {
        super.onStart()
        // Bound on every start and matched by unbindService in onStop, so the binder is only used
        // while the activity is started.
        onCreateWeightService()
        EventBus.getDefault().register(this);
    }

    // 绑定电子秤service，以拿到mWeighServiceBinder
    private fun onCreateWeightService() {
        val weighServiceIntent = Intent(this, WeighService::class.java);
        bindService(weighServiceIntent, mWeightConnection, Context.BIND_AUTO_CREATE);
    }

    // 电子秤service连接，拿到mWeighServiceBinder后更新已配对设备的连接状态
    private val mWeightConnection = WeightConnection()
    /**
     * Keeps the binder and pushes the saved weigh device's current state into the paired list.
     */
    inner class WeightConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            println(Contants.BLUETOOTH_SET_ACTIVITY_TAG + ":onServiceDisconnected：name=${name}")
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            println(Contants.BLUETOOTH_SET_ACTIVITY_TAG + ":onServiceConnected：name=${name}")
            // Assumes WeighService returns its own MyBinder; any other binder type would throw
            // here.
            val myBinder = binder as WeighService.MyBinder
            mWeighServiceBinder = myBinder

            // 更新电子秤设备连接状况
            val printDeviceAddress = SPUtils.get(this@PrintBluetoothSettingActivity, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()
            // A blank saved address means no weigh device is recorded, so there is nothing to
            // update.
            if (!printDeviceAddress.isBlank()) {
                updateViewBondedWeighDevice(printDeviceAddress, myBinder.isConnected(printDeviceAddress))
            }
        }
    }

    /**
     * 蓝牙相关初始化
     */
    private fun initBluetoothView() {
        mBluetoothBack.setOnClickListener {
            finish()
        }
        mBlueEquipment.setListData()
        mBlueEquipment.setAnimationStartListener {
            startRefresh()
        }
        mBlueEquipment.setAnimationStopListener {
            stopRefresh()
        }
        // The dialog's last argument is the action tag that onConfirmOK matches to run the
        // disconnect.
        mBlueEquipment.setDisConnectListener {
            disDevice = it
            ConfirmDialogFragment().showConfirm(supportFragmentManager, "", "确定要断开连接吗？", "确定", "取消", "disConnectBlue")
        }
        btnBluetoothRefresh.setOnClickListener {
            startRefresh()
            // startRefresh disables this button until stopRefresh runs, so a second scan can't be
            // started while one is animating.
            mBlueEquipment.mBluetoothAdapter!!.startDiscovery()
        }
        printPreviewGroupView.setOnClickListener {
            PrintPreviewDialogFragment().show(supportFragmentManager, "PrintPreviewDialogFragment")
        }
        // This receiver is unregistered in onDestroy, not onStop.
        mBlueEquipment.registerBluetoothReceiver()
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With no bonded devices the list would start empty, so a scan starts right away.
        if (bluetoothAdapter.getBondedDevices().size == 0) {
            bluetoothAdapter.startDiscovery()
        }
    }

    // 电子秤service连接状态变化时响应
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeighServiceEvent(event: WeighServiceEvent) {
        // States other than CONNECTED and ERROR are ignored.
        when (event.state) {
            WeighServiceEvent.State.CONNECTED -> mBlueEquipment.onConnectedDevice(event.device)
            WeighServiceEvent.State.ERROR -> {
                ToastUtil.showToast(this, "连接${event.device.getName()?.trim()}失败")
            }
            else -> {}
        }
    }


    /**
     * Event bus and service are released in the reverse order of onStart.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        unbindService(mWeightConnection)
        super.onStop()
    }


    // 更新已配对列表中对应地址设备的连接状态
    fun updateViewBondedWeighDevice(address: String, connected: Boolean) {
        val listAdapter = mBlueEquipment.mBondedDeviceListAdapter
        if (listAdapter == null) return;
        val listData = listAdapter.listData ?: return
        val item = listData.firstOrNull { it.device?.address == address; }
        if (item != null) {
            if (item.isConneted != connected) {
                item.isConneted = connected
                listAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * All cleanup sits in one try, so a failure is only printed and does not stop the activity
     * from being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (usbReceiver != null) {
                unregisterReceiver(usbReceiver)
            }
            if (mBlueEquipment.mBluetoothAdapter != null) {
                mBlueEquipment.mBluetoothAdapter?.cancelDiscovery()
            }
            if (mBlueEquipment.receiver != null) {
                unregisterReceiver(mBlueEquipment.receiver) //蓝牙搜索
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Paired with stopRefresh, which the widget's animation-stop listener calls when the scan
     * ends.
     */
    private fun startRefresh() {
        btnBluetoothRefresh.setClickable(false)
        mBluetoothRefreshTitle.setVisibility(View.VISIBLE)
        mBluetoothRefresh.startAnimation(openAnimation())
    }

    private fun stopRefresh() {
        btnBluetoothRefresh.setClickable(true)
        mBluetoothRefreshTitle.setVisibility(View.GONE)
        mBluetoothRefresh.clearAnimation()
    }

    /**
     * 启动动画
     */
    private fun openAnimation(): Animation {
        // A linear interpolator keeps the refresh animation at a constant rate instead of easing
        // in and out.
        val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_bluetooth_refresh)
        val lin = LinearInterpolator()
        operatingAnim.interpolator = lin
        return operatingAnim
    }


    /**
     * string[0] is the action tag given when the dialog was shown; an unknown tag falls through
     * and leaves the dialog open.
     */
    override fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg string: String) {
        when (string[0]) {
            "disConnectBlue" -> {
                mBlueEquipment.onDisConnect(disDevice)
                confirmDialogFragment.dismiss()
            }
            "changeToPrintDevice" -> {
                try {
                    // The dialog arguments must carry a BluetoothDeviceSearch under this key; if
                    // it is missing or of another type, the exception is caught below, a toast is
                    // shown and finally still dismisses the dialog.
                    val item = confirmDialogFragment.arguments!!.get("BluetoothDeviceSearch") as BluetoothDeviceSearch
                    LoggerUtils.debug(this, "item=${item}")

                    LoggerUtils.debug(this, "1.断开原本连接")
                    // 断开连接
                    if (item.isConneted == true) {
                        // Only a device flagged as connected is disconnected first.
                        mWeighServiceBinder?.disConnect()
                    }

                    LoggerUtils.debug(this, "2.清掉连接的记录")
                    // 已保存，需要清掉地址和连接设备记录
                    val address = SPUtils.get(this, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "")
                    val deviceAddress = item.device?.getAddress()
                    if (address == deviceAddress) {
                        // 清掉地址
                        SPUtils.remove(this, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
                    }

                    LoggerUtils.debug(this, "3.清掉设备类型的记录")
                    // 删除设备类型记录，并将设备类型改为打印设备
                    BluetoothDeviceRecord().delete {
                        it.equalTo("address", deviceAddress)
                    }
                    // Flags are reset before connectDevice so the item is treated as a fresh,
                    // unconnected print device.
                    item.isConneted = false
                    item.isConnecting = false
                    item.deviceType = Contants.PRINT_TYPE

                    LoggerUtils.debug(this, "4.连接设备")
                    // 已配对列表 连接
                    mBlueEquipment.mBondedDeviceListAdapter?.connectDevice(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoggerUtils.debug(this, "变更设备类型异常")
                    Toast.makeText(this, "变更设备类型异常，原因未知", Toast.LENGTH_LONG).show()
                } finally {
                    confirmDialogFragment.dismiss()
                }
            }
            "cancelMatch" -> {
                try {
                    val item = confirmDialogFragment.arguments!!.get("BluetoothDeviceSearch") as BluetoothDeviceSearch
                    LoggerUtils.debug(this, "item=${item}")
                    // 已配对
                    if (item.device?.bondState == BluetoothDevice.BOND_BONDED) {
                        LoggerUtils.debug(this, "1.如果设备已连接，先断开连接")
                        // The live connection is checked through the binder, not the item flag,
                        // before the bond is removed.
                        if (item.device?.address != null) { // 如果要取消配对的设备已连接
                            if (mWeighServiceBinder != null) {
                                if (mWeighServiceBinder!!.isConnected(item.device?.address!!)) { //取消配对前先断开连接
                                    mWeighServiceBinder?.disConnect()
                                }
                            }
                        }
                        // removeBond is not part of the public BluetoothDevice API, so it is
                        // looked up by reflection; its result is compared with true, so false or
                        // null counts as a failure.
                        val m = BluetoothDevice::class.java.getMethod("removeBond")
                        val success = m.invoke(item.device)
                        if (success == true) {
                            LoggerUtils.debug(this, "解除配对成功")
                            LoggerUtils.debug(this, "1.将设备从已配对列表删除")
                            // 已配对 删除
                            mBlueEquipment.mBondedDeviceListAdapter?.deleteItem(item)
                            // 刷新
                            mBlueEquipment.mBondedDeviceListAdapter?.notifyDataSetChanged()
                            LoggerUtils.debug(this, "2.将设备添加到其他设备")
                            // 标记为未配对
                            item.bonded = false;
                            // 其他设备 添加
                            mBlueEquipment.mUnBondedDeviceListAdapter?.addItem(0, item)
                            // 刷新
                            mBlueEquipment.mUnBondedDeviceListAdapter?.notifyDataSetChanged()
                            LoggerUtils.debug(this, "3.如果地址已保存，去掉")
                            // 已保存
                            val address = SPUtils.get(this, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "")
                            // Clears the saved print address only when it is this device's
                            // address.
                            if (address == item.device?.address) {
                                SPUtils.remove(this, Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
                            }
                            LoggerUtils.debug(this, "4.如果是空界面更新")
                            // Recounts paired devices so the empty view shows once the last one is
                            // removed.
                            mBlueEquipment.readBondDeviceCountAndUpdateEmptyView()
                            Toast.makeText(this, "解除配对成功", Toast.LENGTH_LONG).show()
                        } else {
                            LoggerUtils.debug(this, "解除配对失败")
                            Toast.makeText(this, "解除配对失败，原因未知", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoggerUtils.debug(this, "解除配对异常")
                    Toast.makeText(this, "解除配对异常，原因未知", Toast.LENGTH_LONG).show()
                } finally {
                    confirmDialogFragment.dismiss()
                }
            }
        }
    }

    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the enable-Bluetooth request from mBlueEquipment: acceptance starts device
        // setup and refusal closes the screen.
        if (requestCode == mBlueEquipment.REQUEST_CODE_BLUETOOTH_ON) {
            when (resultCode) {
                Activity.RESULT_OK        //用户选择开启
                -> mBlueEquipment.startInitDevice()
                Activity.RESULT_CANCELED  //用户选择不开启
                -> finish()
            }
        }

    }

    /**
     * Only detach broadcasts are handled; any detached USB device marks the printer as not
     * connected, and its vendor and product ids are only printed.
     */
    inner class UsbReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {//设备拔出
                val device: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                val vendorId = device.vendorId
                val productId = device.productId
                println("UsbReceiver Print  vendorId:" + vendorId + ",productId:" + productId)
                updateViewUsbConnected(false)

            }
        }


    }

    /**
     * Set in onCreate before registration and unregistered in onDestroy.
     */
    private var usbReceiver: UsbReceiver? = null

}
