/*
 * Runs a bound Android service that owns one BTManager and relays its Bluetooth weighing-scale
 * activity to the rest of the app through the default EventBus. onCreate installs a
 * WeighDataParser and two listeners on the manager. Connection lifecycle callbacks become
 * WeighServiceEvent posts, and each parsed reading becomes a WeighDataEvent. Clients bind to get a
 * MyBinder, which connects, disconnects and queries status against that same manager. onDestroy
 * stops it.
 */
package com.elnora.yfj.service

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.elnora.yfj.btssplib.BTManager
import com.elnora.yfj.btssplib.ConnectListener
import com.elnora.yfj.btssplib.ReceiveListener
import com.elnora.yfj.btssplib.parser.WeighDataParser
import com.elnora.yfj.event.WeighDataEvent
import com.elnora.yfj.event.WeighServiceEvent
import com.elnora.yfj.exception.AppRuntimeException
import com.elnora.yfj.util.LoggerUtils

import org.greenrobot.eventbus.EventBus

class WeighService : RxService() {

    /**
     * The only manager instance; the listeners and every MyBinder share it, so all connection
     * state lives here.
     */
    val btManager = BTManager()


    override fun onCreate() {
        super.onCreate()
        LoggerUtils.debug(this, "onCreate")
        btManager.setDataParser(WeighDataParser())
        btManager.connectListener = object : ConnectListener {
            override fun onStart() {
                // Events are posted only while the manager reports a device; a null device skips
                // the post silently.
                btManager.getDevice()?.let {
                    EventBus.getDefault().post(
                        WeighServiceEvent(it).setState(
                            WeighServiceEvent.State.CONNECTING
                        )
                    )
                }
            }

            override fun onError(throwable: Throwable) {
                btManager.getDevice()?.let {
                    EventBus.getDefault().post(
                        WeighServiceEvent(it).setStateError(
                            AppRuntimeException(
                                "连接蓝牙称重设备失败，请确保设备在附近且已打开"
                            )
                        )
                    )
                }
            }

            override fun onConnected() {
                btManager.getDevice()?.let {
                    EventBus.getDefault().post(
                        WeighServiceEvent(it).setState(
                            WeighServiceEvent.State.CONNECTED
                        )
                    )
                }
            }

        }
        btManager.receiveListener = object : ReceiveListener {
            override fun onStart() {
            }

            override fun onResult(data: Any) {
                // The cast requires the parser to deliver a Double; any other type throws
                // ClassCastException here.
                EventBus.getDefault().post(WeighDataEvent(data as Double))
            }

            override fun onError(throwable: Throwable) {
            }

        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LoggerUtils.debug(this, "onStartCommand：intent=$intent,flags=$flags,startId=$startId")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        btManager.stop()
    }

    override fun onBind(intent: Intent?): IBinder {
        // The superclass result is discarded, and each bind returns a fresh MyBinder that is still
        // tied to this service's btManager.
        super.onBind(intent)
        LoggerUtils.debug(this, "onBind=$intent")
        return MyBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LoggerUtils.debug(this, "onUnbind=$intent")
        super.onUnbind(intent)
        // Returning true asks Android to call onRebind rather than onBind when clients bind again
        // after all have unbound.
        return true
    }

    override fun onRebind(intent: Intent?) {
        LoggerUtils.debug(this, "onRebind=$intent")
        super.onRebind(intent)
    }

    inner class MyBinder : Binder() {

        fun connectBluetoothDevice(bluetoothDevice: BluetoothDevice) {
            // Stopping first ends any current link, so switching from one scale to another leaves
            // only the new device connected.
            btManager.stop()
            btManager.connect(bluetoothDevice, true)
        }

        fun disConnect() {
            btManager.stop()
        }

        fun isConnected(address: String): Boolean {
            // A null current device or another address makes this false without asking the
            // manager. For example, a query for device B while device A is connected returns
            // false.
            if (btManager.getDevice()?.address == address) {
                return btManager.isConnected()
            }
            return false
        }

        fun isConnecting(address: String): Boolean {
            if (btManager.getDevice()?.address == address) {
                return btManager.isConnecting()
            }
            return false
        }

    }

    companion object {
        val TAG = WeighService::class.java.simpleName
    }


}
