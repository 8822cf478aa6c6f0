/*
 * A test screen where each button runs one feature in isolation: opening other screens, starting
 * and binding services, reaching Bluetooth devices by fixed address, sending TSC print chunks over
 * USB, and showing dialogs, animations and styled text. onCreate wires all the buttons, and most
 * work happens only when one is tapped. State is shared through fields. Service connection
 * callbacks fill the binders, createUsbPrint fills the USB endpoint and connection that the print
 * test writes to, and the loading dialog is paired with the timer that closes it. Receivers and
 * the timer set up here are released in onDestroy.
 */
package com.elnora.yfj

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.felhr.usbserial.UsbSerialDevice
import com.elnora.yfj.btssplib.BTManager
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.PrintPreviewDialogFragment
import com.elnora.yfj.dialog.TipsDialogFragment
import com.elnora.yfj.service.DebugService
import com.elnora.yfj.service.PrintService
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.ui.bluetooth.BlueToothSetActivity
import com.elnora.yfj.ui.pbs.PrintBluetoothSettingActivity
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.elnora.yfj.ui.wbs.WeighBluetoothSettingActivity
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.PrintUtils
import com.elnora.yfj.util.ScreenTools
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.BuglyLog
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.sephiroth.android.library.tooltip.Tooltip

import java.nio.charset.Charset

import kotlin.math.roundToInt


/**
 * Also serves as the number keyboard's listener and editor, so the keyboard dialog reports key
 * presses to the callbacks below.
 */
class DebugActivity : BaseActivity(),NumberKeyboardDialogFragment.NumberKeyboardListener,NumberKeyboardDialogFragment.EditorListener {
    companion object {
        /**
         * Tag for the BuglyLog lines written in each lifecycle method.
         */
        val TAG  = "DebugActivity"
    }

    /**
     * Set by PrintServiceConnection once PrintService is bound, and null until then.
     */
    var printServiceBinder: PrintService.MyBinder ? = null

    /**
     * Set by WeighServiceConnection when the bind completes. The read-weigh button calls it
     * through a safe call, so a tap before binding does nothing.
     */
    var weighServiceBinder: WeighService.MyBinder ? = null

    /**
     * 查找打印机的动作
     */
    val ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION"
    /**
     * Built with this activity and registered in onCreate for ACTION_USB_PERMISSION. onDestroy
     * unregisters it without a check, so that registration must stay.
     */
    private val mUsbPermissionReceiver = UsbPermissionReceiver(this)

    var usbDevice : UsbDevice ?= null

    var manager : UsbManager ?= null

    var usbInterface : UsbInterface ?= null

    /**
     * The bulk OUT endpoint picked by createUsbPrint. The print test sends every chunk to it.
     */
    var endpoint : UsbEndpoint ?= null

    /**
     * Opened by createUsbPrint. The print test checks it for null before each transfer, so no
     * bytes go out until a device has been opened.
     */
    var usbDeviceConnection : UsbDeviceConnection ?= null


    /**
     * Serial wrapper made from the same connection, closed in onDestroy.
     */
    var serial : UsbSerialDevice ?= null

    /**
     * Appended to the last test print line. While it is null, string concatenation writes the text
     * "null", so that line reads "测试打印null".
     */
    var weighData : Double ?= null

    /**
     * Set to the demo EditText just before the number keyboard opens.
     */
    override var editorKeyboard : TextView ?= null

    /**
     * Beyond wiring click handlers, a few steps run once here: the Flowable subscription, both
     * receiver registrations, the span demo and the metadata printouts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        BuglyLog.d(TAG, "onCreate")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug)

        val getSortingWarningSetting = findViewById<Button>(R.id.getSortingWarningSetting)
        // The listener gets this activity, so it can work with its fields and views.
        getSortingWarningSetting.setOnClickListener(SortingWarningClickListener(this))

        val stringToByteButton = findViewById<Button>(R.id.stringToByteButton)
        stringToByteButton.setOnClickListener {
            // In GB2312, ASCII letters, digits and '.' take one byte each and a Chinese character
            // takes two, so the four printouts should read 2, 1, 1, 1.
            val defaultCharset = Charset.forName("GB2312")
            val bytesTa = "汉".toByteArray(defaultCharset)
            println("中文字的字节数：${bytesTa.size}")
            val bytesTb = "d".toByteArray(defaultCharset)
            println("英文的字节数：${bytesTb.size}")
            val bytesTc = "5".toByteArray(defaultCharset)
            println("数字的字节数：${bytesTc.size}")
            val bytesTd = ".".toByteArray(defaultCharset)
            println("标点的字节数：${bytesTd.size}")

            // 以下为打印内容的测试
            val strList : java.util.ArrayList<String> = java.util.ArrayList<String>()
            strList.add("测试打印")
            strList.add("测试打印2")
            strList.add("测试打印3")
            strList.add("测试打印4")
            strList.add("测试打印5")
            strList.add("测试打印")
            strList.add("测试打印" + weighData)

            // Builds TSC commands for the seven lines and returns them as byte arrays. Each array
            // is one bulkTransfer below.
            val bytesTos = PrintUtils.buildTscCommands3(2, 0, 0, 2, true, false, strList)
            // Shows the number of text lines, 7, not the number of chunks.
            Toast.makeText(this@DebugActivity, "size:" + strList.size, Toast.LENGTH_SHORT).show()
            //循环进行发送，在后台线程里逐块发送，每块之间的停顿不挡住界面
            Thread {
                // Toasts must be made on the main thread, so each chunk's status toast is posted
                // with runOnUiThread from this background thread.
                for (values in bytesTos) {
                    runOnUiThread {
                        Toast.makeText(
                            this@DebugActivity,
                            "链接:" + usbDeviceConnection + ",设备:" + serial + ",it:" + values,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    //一定要判断是否有链接
                    if (usbDeviceConnection != null) {
                        // Sends the whole chunk with a 1000 ms timeout. The returned byte count is
                        // not checked.
                        usbDeviceConnection!!.bulkTransfer(endpoint, values, values.size, 1000)
                    }
                    // The one-second pause between chunks runs on this sending thread, not on the
                    // click thread.
                    Thread.sleep(1000)
                }
            }.start()
        }

        // 设置打印标签样式
        findViewById<Button>(R.id.printLabelStyleButton).setOnClickListener {
            startActivity(Intent(this,PrintLabelStyleActivity::class.java))
        }

        val usbSerialDeviceButton = findViewById<Button>(R.id.usbSerialDeviceButton)
        // This listener also gets the activity. createUsbPrint is the method in this class that
        // fills the USB fields the print test needs.
        usbSerialDeviceButton.setOnClickListener(UsbSerialDeviceListener(this))

        findViewById<Button>(R.id.printPreviewButton).setOnClickListener {
            val dialogFragment = PrintPreviewDialogFragment()
            dialogFragment.show(supportFragmentManager, "PrintPreviewDialogFragment")
        }

        findViewById<Button>(R.id.openWeighBluetoothSettingActivityButton).setOnClickListener {
            val intent = Intent(this,WeighBluetoothSettingActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.openPrintBluetoothSettingActivityButton).setOnClickListener {
            val intent = Intent(this,PrintBluetoothSettingActivity::class.java)
            startActivity(intent)
        }

        val bluetoothDeviceButton = findViewById<Button>(R.id.bluetoothDeviceButton)
        bluetoothDeviceButton.setOnClickListener {
            // getRemoteDevice only builds a device object for the fixed address; no connection is
            // made yet. bindToLifecycle ends the stream with the screen. The connection work runs
            // on the io scheduler, and the four loggers get next, error, complete and subscribe on
            // the main thread.
            val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("DC:0D:30:09:22:FD")
            Observable
                    .create(BluetoothDeviceObservable(bluetoothDevice))
                    .compose (bindToLifecycle( ))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ConnectNextLogger,ConnectErrorLogger,ConnectCompleteLogger,ConnectSubscribeLogger)
        }

        val flickerButton = findViewById<Button>(R.id.flickerButton)
        flickerButton.setOnClickListener {
            val imageView = findViewById<ImageView>(R.id.bluetoothIcon)
            // The cast needs the bluetoothIcon drawable to be an AnimationDrawable; any other
            // drawable throws ClassCastException.
            val animationDrawable = imageView.drawable as AnimationDrawable
            animationDrawable.start()
        }

        val stopFlickerButton = findViewById<Button>(R.id.stopFlickerButton)
        stopFlickerButton.setOnClickListener {
            val imageView = findViewById<ImageView>(R.id.bluetoothIcon)
            val animationDrawable = imageView.drawable as AnimationDrawable
            // stop leaves whatever frame is showing, so selectDrawable(0) resets the icon to its
            // first frame.
            animationDrawable.stop()
            val imageView2 = findViewById<ImageView>(R.id.bluetoothIcon)
            val animationDrawable2 = imageView2.drawable as AnimationDrawable
            animationDrawable2.selectDrawable(0)
        }

        // A shared listener object; the same pattern is used for the other object listeners below.
        findViewById<Button>(R.id.fileLogButton).setOnClickListener(TestFileWriteListener)

        findViewById<Button>(R.id.bindBluetoothServiceButton).setOnClickListener {
            val intent = Intent(this, PrintService::class.java)
            // 启动服务，这样可以让服务一直后台运行，否则所有Activity退出后，服务会被自动HOLD住
            startService(intent)
            // BIND_AUTO_CREATE creates the service if it is not running. A new
            // PrintServiceConnection is made on each tap.
            bindService(intent,PrintServiceConnection(),Context.BIND_AUTO_CREATE)
        }

        findViewById<Button>(R.id.connectPrintButton).setOnClickListener {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Only devices already paired are searched. An unpaired printer at that address is
            // never found here.
            val bondedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
            for ( device in bondedDevices){
                println(device.address.toString())
                if(device.address == "DC:0D:30:09:15:B4"){
                    println("找到打印设备")
                    // 去连接这个设备
                    val callable = BluetoothPrintConnector(device)
                    // fromCallable runs the connector's call on the io thread at subscribe time
                    // and emits its single result.
                    val fromCallable = Observable.fromCallable(callable)
                    fromCallable.bindToLifecycle(this)
                            .subscribeOn (Schedulers.io())
                            .observeOn (AndroidSchedulers.mainThread())
                            .subscribe(ConnectNextLogger,ConnectErrorLogger,ConnectCompleteLogger,ConnectSubscribeLogger)
                }
            }
        }

        // Created once and captured by both click lambdas. Because the bound flag is a captured
        // local, its value carries over between taps.
        val weighServiceConnection = WeighServiceConnection()
        val weighServiceConnection2 = WeighServiceConnection()
        var weighServiceBound = false
        findViewById<Button>(R.id.bindWeighServiceButton).setOnClickListener {
            val intent = Intent(this, WeighService::class.java)
            // 启动服务，这样可以让服务一直后台运行，否则所有Activity退出后，服务会被自动HOLD住
            startService(intent)
            // Both connections bind to the same service, and each one's onServiceConnected
            // overwrites weighServiceBinder. BIND_NOT_FOREGROUND keeps this binding from raising
            // the service to foreground scheduling priority.
            bindService(intent,weighServiceConnection,Context.BIND_NOT_FOREGROUND)
            bindService(intent,weighServiceConnection2,Context.BIND_NOT_FOREGROUND)
            weighServiceBound = true
        }
        findViewById<Button>(R.id.unbindWeighServiceButton).setOnClickListener {
            // unbindService must get the same connection objects that were bound. That is why they
            // are created once, outside the click handlers. Unbinding an object that is not
            // currently bound throws IllegalArgumentException, so they are unbound only while bound.
            if (weighServiceBound) {
                unbindService(weighServiceConnection)
                unbindService(weighServiceConnection2)
                weighServiceBound = false
            }
        }

        // TODO: 启动蓝牙串口服务
        findViewById<Button>(R.id.startBluetoothService).setOnClickListener(StartServiceClickListener)

        // A single BTManager shared by the connect, read, disconnect and backpressure listeners,
        // so they all act on one connection state.
        val btManager = BTManager()

        findViewById<Button>(R.id.connectWeigh2).setOnClickListener(ConnectWeighClickListener(btManager))

        findViewById<Button>(R.id.readData).setOnClickListener(ReceiveDataClickListener(btManager))

        findViewById<Button>(R.id.disconnectWeighButton).setOnClickListener(DisconnectWeighClickListener(btManager))

        findViewById<Button>(R.id.debugRxJava).setOnClickListener(DebugRxClickListener)

        var count = 0
        Schedulers.newThread()
        var emitter : FlowableEmitter<Int> ?= null
        // With BUFFER, items emitted faster than SubscribeConsumer handles them are queued without
        // limit rather than dropped. observeOn(io) delivers them on an io thread.
        val newThread = Flowable
                .create(FlowableEmitterSubscriber(emitter),BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.io())
        newThread.subscribe(SubscribeConsumer)
        // An Int is passed by value, so the listener receives 0 along with the shared BTManager.
        findViewById<Button>(R.id.uiBackpressureTest).setOnClickListener(DebugSendClickListener(count,btManager))

        findViewById<Button>(R.id.readWeighDataButton).setOnClickListener {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val bondedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
            for ( device in bondedDevices){
                println(device.address.toString())
                if(device.address == "20:17:09:01:11:12"){
                    println("找到称重设备")
                    //去连接这个设备
                    weighServiceBinder?.connectBluetoothDevice(device)
                }
            }
        }

        // Reused by bind and unbind, because unbindService must get the exact object that was
        // bound.
        val myServiceConnection = MyServiceConnection()
        var myServiceBound = false
        findViewById<Button>(R.id.startServiceButton).setOnClickListener {
            val intent = Intent(this, DebugService::class.java)
            // 启动服务，这样可以让服务一直后台运行，否则所有Activity退出后，服务会被自动HOLD住
            startService(intent)

        }
        findViewById<Button>(R.id.stopServiceButton).setOnClickListener {
            val intent = Intent(this, DebugService::class.java)
            // 关闭服务
            stopService(intent)
        }
        findViewById<Button>(R.id.bindServiceButton).setOnClickListener {
            val intent = Intent(this, DebugService::class.java)
            // 启动服务，但是关闭所有的activity后，服务也会随之关闭
            myServiceBound = bindService(intent,myServiceConnection,Context.BIND_AUTO_CREATE)

        }
        findViewById<Button>(R.id.unbindServiceButton).setOnClickListener {
            // 关闭服务，未绑定时解绑会抛出IllegalArgumentException
            if (myServiceBound) {
                unbindService(myServiceConnection)
                myServiceBound = false
            }
        }
        findViewById<Button>(R.id.printPreviewActivityButton).setOnClickListener {
            startActivity(Intent().setClass(this,PrintPreviewActivity::class.java))
        }
        findViewById<Button>(R.id.openFindPasswordActivityButton).setOnClickListener {
            startActivity(Intent().setClass(this,FindPasswordActivity::class.java))
        }
        findViewById<Button>(R.id.openMainButton).setOnClickListener {
            startActivity(Intent().setClass(this,SortingCommodityMainActivity::class.java))
        }
        findViewById<Button>(R. id.openBlutoothActivityButton).setOnClickListener {
            startActivity(Intent().setClass(this,BlueToothSetActivity::class.java))
        }

        findViewById<Button>(R.id.login).setOnClickListener(DebugLoginClickListener)

        findViewById<Button>(R.id.rxExecute).setOnClickListener {
            Observable.create(DebugPollingSource)
                .compose (bindToLifecycle( ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DebugPollingNextConsumer,DebugPollingErrorConsumer,DebugPollingCompleteAction,DebugPollingSubscribeConsumer)
        }

        findViewById<Button>(R.id.realmExecute).setOnClickListener(DebugSyncClickListener)

        findViewById<Button>(R.id.showDialogButton).setOnClickListener {
            // Only "phone" is read by the fragment's own code below, where it is the number
            // dialled after CALL_PHONE is granted.
            val myConfirmDialogFragment = MyConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putString("msg", "该账号未开通生鲜专版")
            bundle.putString("phone", "10000000001")
            bundle.putString("okText", "联系管理员")
            bundle.putString("actionType", "callPhone")
            myConfirmDialogFragment.arguments = bundle
            myConfirmDialogFragment.show(supportFragmentManager,"ConfirmDialogFragment")
        }

        // One instance reused on every tap. MyCountDownTimer's onFinish dismisses this same field.
        loadingDialogFragment = LoadingDialogFragment()
        findViewById<Button>(R.id.showLoadingDialogButton).setOnClickListener {
            actionTime ++
            val bundle = Bundle()
            bundle.putString("msg", "登录中")
            loadingDialogFragment?.arguments = bundle
            loadingDialogFragment?.show(supportFragmentManager,"LoadingDialogFragment")
            // Runs for 10000 ms with a tick every 1000 ms. Only onFinish acts, so the loading
            // dialog closes ten seconds after it is shown; onDestroy cancels it.
            myCountDownTimer = MyCountDownTimer(10000, 1000)
            // Each tap replaces the field, so onDestroy cancels only the timer started last.
            myCountDownTimer?.start()
        }
        findViewById<Button>(R.id.openLoginActivityButton).setOnClickListener {
            startActivity(Intent(this,LoginActivity::class.java))
        }

        println("densityDpi=${resources.displayMetrics.densityDpi}")
        println("density=${resources.displayMetrics.density}")

        findViewById<Button>(R.id.showTipsDialogButton).setOnClickListener {
            val tipsDialogFragment = TipsDialogFragment()
            tipsDialogFragment.showTips(supportFragmentManager,"该账号未开通生鲜专版","管理员联系电话：10000000002")
        }

        /**
         * 需要确认的Metadata都是需要在AndroidManifest.xml声明过的
         */
        println("isIntranetString=${this.packageManager.getApplicationInfo(this.packageName,
                PackageManager.GET_META_DATA).metaData.getString("isIntranet")}")
        // A manifest meta-data value of "true" is stored as a Boolean. getString then gives null
        // and getBoolean gives true. getBoolean also gives false when the key is absent.
        println("isIntranet=${this.packageManager.getApplicationInfo(this.packageName,
                PackageManager.GET_META_DATA).metaData.getBoolean("isIntranet")}")

        // TYPE_NULL keeps the system soft keyboard from opening, so only the dialog keyboard
        // supplies input.
        findViewById<EditText>(R.id.keyboardDemoEditText).setInputType(InputType.TYPE_NULL);// 设置自定义键盘场景editText必加

        findViewById<EditText>(R.id.keyboardDemoEditText).setOnClickListener {
            // Set before the dialog opens, so the editor property points at this field when key
            // callbacks arrive.
            editorKeyboard = findViewById<EditText>(R.id.keyboardDemoEditText)
            val numberKeyboard = NumberKeyboardDialogFragment()
            numberKeyboard.showKeyboard(supportFragmentManager)// 该方法用于外部调用,展示键盘
        }

        findViewById<Button>(R.id.dpButton).setOnClickListener {
            val screenWidth = resources.displayMetrics.widthPixels
            val screenHeight = resources.displayMetrics.heightPixels
            val density = resources.displayMetrics.density
            val densityDpi = resources.displayMetrics.densityDpi
            val scaledDensity = resources.displayMetrics.scaledDensity
            val xdpi = resources.displayMetrics.xdpi
            val ydpi = resources.displayMetrics.ydpi
            Log.e("dpButton","widthPixels:" + screenWidth + ",heightPixels:" + screenHeight + ",density:" + density
                    + ",densityDpi:" + densityDpi + ",scaledDensity:" + scaledDensity + ",xdpi:" + xdpi + ",ydpi:" + ydpi)
            val dpWidthScreen = ScreenTools.pixelsToDip(this, screenWidth)
            // getDimensionPixelSize rounds to whole pixels, while getDimension returns the exact
            // float. Dividing by density converts pixels back to dp.
            val dp600 = resources.getDimensionPixelSize(R.dimen.dp600)
            val dp450 = resources.getDimensionPixelSize(R.dimen.dp450)
            val dp10 = resources.getDimensionPixelSize(R.dimen.dp10)
            val sp16 = resources.getDimension(R.dimen.sp16)
            Log.w("dpButton","dpWidth:" + dpWidthScreen + ",dp600:" + dp600 + ",--:" + dp600 / density +
                ",dp450:" + dp450 + ",--:" + dp10 / density + ",dp10:" + dp10 + ",sp16:" + sp16)
            // 循环打印出1-600，动态dp的xml值
            var itDp = 1
            // Logs 600 dimen lines that scale each dp by 3/4. For example, dp10 gives 7.5, and
            // roundToInt rounds the tie up to 8. dp600 gives 450 and dp1 gives 1.
            while (itDp in 1..600){
                val i = (itDp * (3f/4f)).roundToInt()
                Log.d("dpButton","<dimen name=\\\"dp$itDp\\\">${i}dp</dimen>\"")
                itDp ++
            }
        }

//        自定义广播接收者（BroadcastReceiver）
//        1、创建广播接收者类，继承自BroadcastReceiver，并重写onReceive方法
        myBroadcastReceiver = MyBroadcastReceiver()
//        2、创建IntentFilter对象，并为它添加action
        val intentFilter = IntentFilter()
        // Every broadcast matching one of these actions reaches MyBroadcastReceiver, which only
        // prints the action.
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
        intentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE)
//        android.bluetooth.device.action.FOUND	    在远程发现中找到远程装置
//        android.bluetooth.device.action.BOND_STATE_CHANGED	配对状态改变
//        android.bluetooth.adapter.action.SCAN_MODE_CHANGED	本地蓝牙扫描模式已经改变
//        android.bluetooth.adapter.action.STATE_CHANGED	本地蓝牙适配器状态改变
//        android.bluetooth.adapter.action.DISCOVERY_STARTED	本地蓝牙适配器已经开蓝牙始发现
//        android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED	蓝牙适配器的连接状态的更改操作系统的连接
//        android.bluetooth.adapter.action.DISCOVERY_FINISHED	本地蓝牙适配器完成蓝牙发现
//        android.bluetooth.adapter.action.LOCAL_NAME_CHANGED	本地蓝牙适配器的名称已更改
//        android.bluetooth.adapter.action.REQUEST_DISCOVERABLE	显示系统活动允许本地设备发现
//        android.bluetooth.adapter.action.REQUEST_ENABLE	显示系统活动，要求启用蓝牙
//        3、调用Context的registerReceiver()方法进行动态注册
        registerReceiver(myBroadcastReceiver, intentFilter)
        // Uses the custom action string, so only broadcasts sent with exactly that action reach
        // the USB receiver.
        registerReceiver(mUsbPermissionReceiver, IntentFilter(ACTION_USB_PERMISSION))

        findViewById<Button>(R.id.bluetoothButton).setOnClickListener{
            println("蓝牙连接")
            try {
                // 申请蓝牙相关权限
                UIUtils.checkPermissionAndAuthorize(this, Manifest.permission.BLUETOOTH, 2)
                UIUtils.checkPermissionAndAuthorize(this, Manifest.permission.BLUETOOTH_ADMIN, 3)
                UIUtils.checkPermissionAndAuthorize(this, Manifest.permission.ACCESS_COARSE_LOCATION, 4)
            }catch (e: Exception){
                // On any failure while requesting, the error is handed to handleError and the tap
                // ends before Bluetooth is touched.
                UIUtils.handleError(this, e)
                return@setOnClickListener
            }

            println("PackageManager.PERMISSION_GRANTED=${PackageManager.PERMISSION_GRANTED}")
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()//获取本地蓝牙适配器，即蓝牙设备

            // enable only starts turning the adapter on and returns at once, so isEnabled may
            // still be false right after it.
            val enable = bluetoothAdapter.enable()
            println("enable=$enable")
            val enabled = bluetoothAdapter.isEnabled

            println("enabled=$enabled")

            // Devices found during discovery arrive as ACTION_FOUND broadcasts, which the receiver
            // registered above prints.
            val startDiscovery = bluetoothAdapter.startDiscovery()
            println("开始搜索")

            println("startDiscovery=$startDiscovery")
        }

        findViewById<Button>(R.id.bluetoothConnectButton).setOnClickListener(BluetoothConnectListener)

        findViewById<Button>(R.id.animDemoButton).setOnClickListener {
            val values0 = intArrayOf(0, 0, 0, 0)
            val values1 = intArrayOf(20, 10, 20, 10)
            val values = arrayOf(values0, values1)
            // The "padding" property calls setPadding with each four-int array as left, top, right
            // and bottom. The padding animates from 0 on all sides to 20, 10, 20, 10 over the
            // system short animation time.
            val animator = ObjectAnimator.ofMultiInt(findViewById<RelativeLayout>(R.id.animGroup), "padding", values)
            animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            animator.addListener(ShortAnimatorListener())
            animator.start()
        }

        // Captured by the start handler. A new set replaces it on every tap.
        var animatorSet: AnimatorSet? = null
        findViewById<Button>(R.id.startAnimationButton).setOnClickListener {
            animatorSet = AnimatorSet()
            // {0.85,1.0}
            val anim = ObjectAnimator.ofFloat(findViewById<View>(R.id.animView), "scaleX", 0.85f,1.0f)
            val anim2 = ObjectAnimator.ofFloat(findViewById<View>(R.id.animView), "scaleY", 0.85f,1.0f)
            // play(...).with(...) runs scaleX and scaleY together, both going from 0.85 to 1.0
            // over 3000 ms.
            animatorSet?.play(anim)?.with(anim2)
            animatorSet?.duration = 3000
            animatorSet?.addListener(AnimatorSetListener())
            animatorSet?.start()
            // The end button's tag carries the most recent set, so the end handler can reach it
            // without this local variable.
            findViewById<Button>(R.id.endAnimationButton).tag = animatorSet

        }
        findViewById<Button>(R.id.endAnimationButton).setOnClickListener(EndAnimationListener)

        /**
         * 欢迎页
         */
        findViewById<Button>(R.id.welcomeActivityButton).setOnClickListener {
            println("welcomeActivityButton")
            val intent = Intent(this, WelcomeActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.aboutButton).setOnClickListener {
            AboutActivity.start(this)
        }

        val style = SpannableStringBuilder("文字背景颜色和前景颜色")
        // Red background on characters 0 and 1, green text on characters 1 to 3, so character 1
        // has both. EXCLUSIVE_INCLUSIVE lets text typed at index 4 also turn green, while the red
        // span does not grow at either edge.
        style.setSpan(BackgroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(ForegroundColorSpan(Color.GREEN), 1, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.textViewColorDemo).text = style
        findViewById<TextView>(R.id.textViewColorDemo).setTextIsSelectable(true)

        findViewById<Button>(R.id.tooltipsDemoButton).setOnClickListener {
            // Every touch policy is set to false and a 5000 ms close time is given. The tooltip
            // appears after an 800 ms delay, anchored to the right of the tapped button.
            val builder = Tooltip.Builder(101)
                    .anchor(it, Tooltip.Gravity.RIGHT)
                    .withStyleId(R.style.TooltipStyle)
                    .closePolicy(Tooltip.ClosePolicy()
                            .insidePolicy(false, false)
                            .outsidePolicy(false, false), 5000)
                    .text("点击图标，显示电子秤重量")
                    .activateDelay(800)
                    .withArrow(true)
                    .withOverlay(false)
                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
            Tooltip.make(this,builder.build()).show()
        }

        findViewById<Button>(R.id.getTokenButton).setOnClickListener(GetTokenListener)

    }

    /**
     * The keyboard callbacks only print; none of them writes into editorKeyboard.
     */
    override fun onKeyboardNumber(text: String) {
        println("onKeyboardNumber：" + text)
    }

    override fun onKeyboardPoint(text: String) {
        println("onKeyboardPoint：" + text)
    }

    // 删除
    override fun onClickKeyboardDelete() {
        println("onClickKeyboardDelete")
    }

    // 清空
    override fun onClickKeyboardClear() {
        println("onClickKeyboardClear")
    }

    // 关闭
    override fun onKeyboardClose() {
        println("onKeyboardClose")
    }

    /**
     * 创建USB打印机
     */
    fun createUsbPrint(usbManager: UsbManager, usbDevice1: UsbDevice) {
        //获取
        usbInterface = usbDevice1.getInterface(0)
        // Only interface 0 is searched. Each endpoint that is both bulk and OUT is stored, the
        // device is opened and wrapped as a serial device, and the interface is claimed with force
        // set, which detaches any kernel driver. If several endpoints match, each one opens a new
        // connection and the last one's values stay in the fields.
        var count = 0
        if (usbInterface != null){
            val interfaceCount = usbInterface?.getEndpointCount()
            // A null interface count becomes 0, so the loop below does not run.
            count = interfaceCount ?: 0

            //开始进行遍历
            Toast.makeText(this@DebugActivity,"endpointCount:$count",Toast.LENGTH_SHORT).show()
            for (interfaceCount in 0 until count){
                //开始保存数据
                val usbEndpoint = usbInterface?.getEndpoint(interfaceCount)!!
                //判断是否为打印的通讯设备，并且进行链接
                if (usbEndpoint.type == android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK
                        && usbEndpoint.direction == android.hardware.usb.UsbConstants.USB_DIR_OUT) {
                    endpoint = usbEndpoint
                    // openDevice returns null when the device cannot be opened, for example
                    // without USB permission. The print test then skips every transfer.
                    usbDeviceConnection = usbManager.openDevice(usbDevice1)
                    serial = UsbSerialDevice.createUsbSerialDevice(usbDevice1,usbDeviceConnection)
                    Toast.makeText(this@DebugActivity,"serial:" + serial + ",链接:" + usbDeviceConnection,Toast.LENGTH_SHORT).show()
                    usbDeviceConnection?.claimInterface(usbInterface,true)
                }
            }
        }
    }

    /**
     * Code 1 is the CALL_PHONE request made by MyConfirmDialogFragment. Only the first result is
     * checked, and an empty array, as from a cancelled request, counts as not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        println("requestCode=$requestCode,permissions=$permissions,grantResults=$grantResults")
        /**
         * 拨打电话权限申请的结果
         */
        if(requestCode == 1){
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"已授权",Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(this,"未授权",Toast.LENGTH_LONG).show()
            }
        }
        // Passed on so that fragments and the base class also get the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    var myBroadcastReceiver: MyBroadcastReceiver? = null

    override fun onStart() {
        BuglyLog.d(TAG, "onStart")
        super.onStart()
        // Runs on every onStart, so returning from another screen checks for an upgrade again.
        Beta.checkUpgrade(false,false)
    }

    override fun onResume() {
        BuglyLog.d(TAG, "onResume")
        super.onResume()

    }

    override fun onPause() {
        BuglyLog.d(TAG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        BuglyLog.d(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        BuglyLog.d(TAG, "onDestroy")
        super.onDestroy()
        // Cancelled so onFinish does not try to dismiss the dialog after the screen is gone. Both
        // receivers were registered in onCreate, and unregistering one that is not registered
        // throws.
        myCountDownTimer?.cancel()
        myBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
        unregisterReceiver(mUsbPermissionReceiver)
        serial?.let {
            it.close()
        }
    }

    /**
     * An inner class so it can write the activity's binder field. The cast only works when the
     * service hands back its local MyBinder.
     */
    inner class WeighServiceConnection : ServiceConnection{
        /**
         * Only logs; the binder field is left as it was.
         */
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            println("onBindingDied：name=$name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            println("onServiceDisconnected：name=$name")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {// bind 之后会回调这个方法
            println("onServiceConnected：name=$name,service=$service")
            weighServiceBinder = service as WeighService.MyBinder
        }

    }

    /**
     * Same pattern as WeighServiceConnection, filling printServiceBinder instead.
     */
    inner class PrintServiceConnection : ServiceConnection{
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            println("onBindingDied：name=$name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            println("onServiceDisconnected：name=$name")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {// bind 之后会回调这个方法
            println("onServiceConnected：name=$name,service=$service")
            printServiceBinder = service as PrintService.MyBinder
        }

    }

    /**
     * Not an inner class, so it has no activity reference. It matches the component's class name
     * against DebugService before casting, then calls startConnect.
     */
    class MyServiceConnection : ServiceConnection {
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            println("onBindingDied：name=$name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            println("onServiceDisconnected：name=$name")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {// bind 之后会回调这个方法
            println("onServiceConnected：name=$name,service=$service")
            println("ComponentClassName：name=${name?.className}")
            println("simpleName：name=${DebugService::class.java.simpleName}")
            println("name：name=${DebugService::class.java.name}")
            if(name?.className == DebugService::class.java.name){
                println("DebugService已建立连接")
                val myBinder = service as DebugService.MyBinder
                myBinder.startConnect()
            }
        }

    }

    /**
     * Only prints the action; a null intent prints null.
     */
    class MyBroadcastReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            println("onReceive.action：$action")
        }
    }

    var loadingDialogFragment : LoadingDialogFragment ?= null
    /**
     * Incremented on each loading-dialog tap.
     */
    var actionTime : Int = 0
    var myCountDownTimer : MyCountDownTimer ?= null

    /**
     * An inner class so onFinish can reach the activity's loadingDialogFragment. onTick is empty;
     * only the end of the countdown acts.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // The dismiss call is skipped when no loading dialog exists. The state may already be
            // saved when the screen is in the background.
            loadingDialogFragment?.dismissAllowingStateLoss()
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * A nested class, not inner, because fragments must be re-creatable from a no-argument
     * constructor without an outer instance.
     */
    class MyConfirmDialogFragment : ConfirmDialogFragment() {
        override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // view is available here because super.onViewCreated has already run. Cancel just
            // closes the dialog.
            this.view!!.findViewById<Button>(R.id.cancelButton).setOnClickListener {
                dismiss()
            }
            // Granted means it dials the "phone" argument. Not granted and a rationale is due
            // means the app's settings page opens. Otherwise it asks for CALL_PHONE with code 1,
            // which the activity's onRequestPermissionsResult answers.
            this.view!!.findViewById<Button>(R.id.okButton).setOnClickListener {
                // 根据权限请求结果判断申请结果，然后跳转打电话或者设置
                // 如果用户允许权限，则直接拨打电话
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE) !== PackageManager.PERMISSION_GRANTED) {
                    // 如果用户没有授权。
                    //无拨打电话权限做处理（拨出电话权限不同于接电话权限，CALL_PHONE是拨打电话权限）
                    // 用户之前已经拒绝过一次该权限的申请
                    // 若需要给用户解释，则：
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity!!,
                                    Manifest.permission.CALL_PHONE)) {
                        AndroidUtils.openApplicationDetailsSettings(activity!!)
                    } else {
                        //进行权限请求
                        ActivityCompat.requestPermissions(
                                activity!!,
                                arrayOf(Manifest.permission.CALL_PHONE),
                                1)
                        // 1为请求码，可以根据业务需求设定
                    }
                }else{
                    // Throws if the "phone" argument is missing or is not a String.
                    val phone = arguments!!.get("phone") as String
                    AndroidUtils.call(activity!!, phone);
                }
            }
        }
    }
}
