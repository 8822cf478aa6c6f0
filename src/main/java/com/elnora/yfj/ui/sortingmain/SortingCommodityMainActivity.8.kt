/*
 * Tracks whether a weighing scale and a receipt printer are connected and shows each state in its
 * own status icon. A loop on an io thread wakes every three seconds and emits whether either
 * weight cache holds a value. A main-thread subscriber updates the scale icon and shows a confirm
 * dialog when the scale seems lost, then refreshes the printer icon. The flags weightConnect and
 * printConnect keep the last seen state, so icon swaps and the dialog happen only when the state
 * changes. connectWeighAndReadData asks the bound weighing service to open a Bluetooth link to the
 * stored scale address.
 */
package com.elnora.yfj.ui.sortingmain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.view.View
import android.widget.ImageView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.Cache
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {

    /**
     * Null until the weighing service is bound. While it is null, the safe calls in
     * connectWeighAndReadData return null, and no connection is attempted.
     */
    private var mWeighServiceBinder: WeighService.MyBinder? = null
    /**
     * Last printer state seen by togglePrintBluetoothIcon. It starts false, so the first connected
     * check counts as a change.
     */
    private var printConnect = false
    /**
     * The polling loop reads this cache and usbDataCache; a non-null value from either one makes
     * the scale count as connected.
     */
    private val btDataCache = Cache<Double>()
    internal val usbDataCache = Cache<Double>()

    //检测并更新UI
    private fun checkWeighStateAndUpdateViewTiming() {
        LoggerUtils.debug(this, "checkWeighStateAndUpdateViewTiming")
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                // The loop runs until the lifecycle binding disposes the subscription. Disposal
                // can interrupt the sleep, which lands in the catch below.
                while (!emitter.isDisposed) {
                    LoggerUtils.debug(this@SortingCommodityMainActivity, "3000毫秒后再检查秤重数据状态")
                    Thread.sleep(3000)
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
                    SortingCommodityMainActivity@ this.togglePrintBluetoothIcon(SPUtils.get(this@SortingCommodityMainActivity, Contants.PRINT_BLUETHOOTH_CONNECTED, false) as Boolean)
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
        val printBluetoothUtils = PrintBluetoothUtils.getInstance()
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

}
