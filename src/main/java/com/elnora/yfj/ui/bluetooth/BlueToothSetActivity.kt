/*
 * Screen for managing Bluetooth devices: once the Bluetooth and coarse-location permissions are
 * granted, it sets up the device list view and tests whether the saved print device can be
 * reached. Between onStart and onStop it binds to WeighService and listens on EventBus. When the
 * service connects, the binder reports whether the saved scale address is connected, and that
 * state is written into the bonded-device list. Scale events from the service mark devices as
 * connected or show a failure toast. Disconnect requests pass through a confirm dialog, with the
 * target device held in disDevice until onConfirmOK runs, while the refresh button and the list's
 * animation listeners toggle a rotating indicator.
 */
package com.elnora.yfj.ui.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import kotlinx.android.synthetic.main.activity_bluetooth_set.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.elnora.yfj.event.WeighServiceEvent
import com.elnora.yfj.util.ToastUtil

class BlueToothSetActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener {

    /**
     * Null until onServiceConnected runs; holds the binder for the bound WeighService.
     */
    var mWeighServiceBinder: WeighService.MyBinder? = null

    /**
     * Set by the list's disconnect listener just before the confirm dialog opens, and read back in
     * onConfirmOK.
     */
    var disDevice: BluetoothDeviceSearch? = null

    var mPrintSocket: BluetoothSocket? = null

    private var mWeightConnection = WeightConnection()

    /**
     * Callbacks arrive asynchronously on the main thread some time after bindService in
     * onCreateWeightService.
     */
    inner class WeightConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            println("${Contants.BLUETOOTH_SET_ACTIVITY_TAG}:onServiceDisconnected：name=$name")
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            println("${Contants.BLUETOOTH_SET_ACTIVITY_TAG}:onServiceConnected：name=$name")
            // The cast assumes WeighService returns a MyBinder; any other binder type would throw
            // ClassCastException here.
            val mMyBinder: WeighService.MyBinder = binder as WeighService.MyBinder
            mWeighServiceBinder = mMyBinder
            // A missing key yields the default "", so a blank address means no saved scale and the
            // list is left untouched.
            val connectedWeighDeviceAddress = SPUtils.get(this@BlueToothSetActivity, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "").toString()

            if (!connectedWeighDeviceAddress.isBlank()) {
                updateViewBondedWeighDevice(connectedWeighDeviceAddress, mMyBinder.isConnected(connectedWeighDeviceAddress))
            }
        }
    }

    companion object {
        val TAG = "BlueToothSetActivity"
    }

    var printHasConnect: Boolean? = false

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_bluetooth_set)
        // Emits a single true only if all three permissions are granted. The view listeners and
        // the print check are set up only after that, and any denial closes the screen.
        RxPermissions(this)
            .request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe { granted ->
                if (granted) {
                    initBluetoothView()
                    onPrintConnectCheck()
                } else {
                    finish()
                }

            }
    }

    /**
     * 检查已保存的打印设备能否连接
     */
    private fun onPrintConnectCheck() {
        // With the "" default, a missing saved address skips the whole reachability test.
        val printAddress = SPUtils.get(this, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
        BuglyLog.d(TAG, "打印设备地址：$printAddress")
        if (printAddress.isNotBlank()) {
            val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(printAddress)
            // The blocking connect runs on an IO thread through subscribeOn, and the result is
            // delivered on the main thread. The socket only tests reachability: finally closes it
            // whether connect succeeded or failed, so no connection is kept.
            Observable.create { emitter: ObservableEmitter<Boolean> ->
                var mSocket: BluetoothSocket? = null
                try {
                    BuglyLog.d(TAG, "正在连接打印设备")
                    mSocket =
                        bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                    mSocket.connect()
                    val isConnected = mSocket.isConnected
                    BuglyLog.d(TAG, "连接打印成功")
                    emitter.onNext(isConnected)
                } catch (e: Exception) {
                    BuglyLog.d(TAG, "连接打印失败")
                    e.printStackTrace()
                    // Checking isDisposed keeps a late error from reaching RxJava's global error
                    // handler after the stream has been disposed.
                    if (!emitter.isDisposed) emitter.onError(e)
                } finally {
                    if (null != mSocket) {
                        try {
                            mSocket.close()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }
                    if (!emitter.isDisposed) emitter.onComplete()
                }
            }
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result) {
                        // Only a true result marks the device. Connection failures are just
                        // printed by the error callback.
                        mBlueEquipment.onConnectedDevice(bluetoothDevice)
                    }
                }, { throwable -> throwable.printStackTrace() }, { }, { })
        }
    }

    /**
     * Binding and EventBus registration here are undone in reverse order in onStop, so they pair
     * up once per start/stop cycle.
     */
    override fun onStart() {
        super.onStart()
        onCreateWeightService()
        EventBus.getDefault().register(this)
    }

    // 电子秤service连接状态变化时响应: the scale connected through the binder shows as connected
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeighServiceEvent(event: WeighServiceEvent) {
        // Only CONNECTED and ERROR affect the screen; every other state is ignored.
        when (event.state) {
            WeighServiceEvent.State.CONNECTED -> mBlueEquipment.onConnectedDevice(event.device)
            WeighServiceEvent.State.ERROR -> ToastUtil.showToast(this, "连接${event.device.getName().trim()}失败")
            else -> {}
        }
    }

    private fun onCreateWeightService() {
        val weighServiceIntent: Intent = Intent(this, WeighService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running; the binder arrives
        // later through mWeightConnection.
        bindService(weighServiceIntent, mWeightConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 初始化蓝牙view
     */
    private fun initBluetoothView() {
        /**
         * 返回点击事件
         */
        mBluetoothBack.setOnClickListener {
            finish()
        }

        /**
         * 初始化数据
         */
        mBlueEquipment.setListData()

        /**
         * 动画开始监听
         */
        mBlueEquipment.setAnimationStartListener {
            startRefresh()
        }

        /**
         * 动画结束监听
         */
        mBlueEquipment.setAnimationStopListener {
            stopRefresh()
        }

        // The device is stored first because the dialog result comes back in a separate callback.
        // The last argument, "disConnectBlue", is the tag that onConfirmOK switches on.
        mBlueEquipment.setDisConnectListener { bluetoothDeviceSearch ->
            disDevice = bluetoothDeviceSearch
            ConfirmDialogFragment().showConfirm(
                supportFragmentManager,
                "",
                "确定要断开连接吗？",
                "确定",
                "取消",
                "disConnectBlue"
            )
        }

        // The spinner starts before discovery begins; stopping it relies on the list's
        // animation-stop listener.
        btnBluetoothRefresh.setOnClickListener {
            startRefresh()
            mBlueEquipment.mBluetoothAdapter!!.startDiscovery()
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        // An explicit unbind does not trigger onServiceDisconnected, so mWeighServiceBinder keeps
        // its last value.
        unbindService(mWeightConnection)
        super.onStop()
    }

    /**
     * Finds the bonded entry whose device address matches. For example, if an entry holds
     * isConneted=false and connected is true, the flag flips and the list redraws. An equal value
     * causes no redraw, and an unknown address changes nothing.
     */
    fun updateViewBondedWeighDevice(address: String, connected: Boolean) {
        val adapter = mBlueEquipment.mBondedDeviceListAdapter
        // 更新蓝牙连接状态
        adapter?.run {
            listData?.run {
                val bluetoothDeviceSearch = find { bl ->
                    bl.device?.address == address
                }
                bluetoothDeviceSearch?.run {
                    if (isConneted != connected) {
                        isConneted = connected
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Discovery is cancelled and the list's receiver unregistered. The catch absorbs an
            // IllegalArgumentException if the receiver was never registered, for instance when
            // permissions were denied.
            mBlueEquipment.mBluetoothAdapter?.run { cancelDiscovery() }
            mBlueEquipment.receiver?.run {
                unregisterReceiver(mBlueEquipment.receiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun startRefresh() {
        // Disabling the button while spinning stops repeated taps from restarting discovery.
        btnBluetoothRefresh.isClickable = false
        mBluetoothRefreshTitle.visibility = View.VISIBLE
        val rotateAnimation: Animation = openAnimation()
        mBluetoothRefresh.startAnimation(rotateAnimation)
    }

    private fun stopRefresh() {
        btnBluetoothRefresh.isClickable = true
        mBluetoothRefreshTitle.visibility = View.GONE
        mBluetoothRefresh.clearAnimation()
    }

    /**
     * The linear interpolator makes the loaded refresh animation rotate at a constant speed.
     */
    private fun openAnimation(): Animation {
        val rotateAnimation: Animation =
            AnimationUtils.loadAnimation(this, R.anim.anim_bluetooth_refresh)
        val linearInterpolator = LinearInterpolator()
        rotateAnimation.interpolator = linearInterpolator
        return rotateAnimation
    }


    override fun onConfirmOK(confirmDialogFragment: DialogFragment, vararg string: String) {
        // The first vararg is the action tag given to showConfirm. Only "disConnectBlue" dismisses
        // the dialog here; any other tag leaves it open.
        when (string.get(0)) {
            "disConnectBlue" -> {
                mBlueEquipment.onDisConnect(disDevice)
                confirmDialogFragment.dismiss()
            }
        }

    }

    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the enable-Bluetooth request raised by mBlueEquipment. OK continues device
        // initialisation, cancel closes the screen, and other result codes do nothing.
        if (requestCode == mBlueEquipment.REQUEST_CODE_BLUETOOTH_ON) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    mBlueEquipment.startInitDevice()
                }
                Activity.RESULT_CANCELED -> {
                    finish()
                }
                else -> {

                }
            }
        }
    }
}
