/*
 * Prints sorting labels to a label printer over a Bluetooth RFCOMM socket or a USB bulk endpoint,
 * and checks whether a bonded printer address is usable. Each print entry point walks a list of
 * items in order. For each item it builds text lines with one of three builders, driven by the
 * user's CustomLabel settings. It passes those lines to PrintUtils.buildTscCommands2 and writes
 * the resulting commands one at a time, pausing one second after each. The context-taking
 * Bluetooth entry points share the socket held by PrintBluetoothUtils.instance: they reuse it
 * while it is connected and replace it otherwise. The two-argument entry point opens its own
 * socket and lays out a fixed label with LabelCommand. Batch progress is appended to a text file
 * on external storage, and every print path sleeps on the calling thread.
 */
package com.elnora.yfj.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.os.Environment
import com.facebook.common.file.FileUtils
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.BlueDeviceStatus
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.ui.bluetooth.LabelCommand
import com.elnora.yfj.ui.bluetooth.LabelUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.UUID

/**
 * Holds no connection state of its own; the only field is the wrap threshold, and the shared
 * printer socket is stored in PrintBluetoothUtils.
 */
object BluetoothUtils {
    /**
     * Character count above which the fixed-layout onPrint splits the customer or product name
     * onto a second line; nothing in this object reassigns it, so it stays 12.
     */
    private var maxLenth=12
    /**
     * 获取蓝牙状态
     */
    fun getBlueDeviceStatus(address: String): BlueDeviceStatus {
        // Success is isAutoConnect true with an empty exceptionStr; every failure path sets
        // isAutoConnect to false and fills in a message.
        val blueDeviceStatus = BlueDeviceStatus(true, "")
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            blueDeviceStatus.isAutoConnect = false
            blueDeviceStatus.exceptionStr = "设备不支持蓝牙"
            return blueDeviceStatus
        }
        if (!mBluetoothAdapter.isEnabled) {
            blueDeviceStatus.isAutoConnect = false
            blueDeviceStatus.exceptionStr = "蓝牙没有开启"
            return blueDeviceStatus
        }
        val devices =
            mBluetoothAdapter.bondedDevices//获取所有已配对的蓝牙设备
        //是否未在已配对设备中找到该地址
        var disConnected = true
        // A blank address or an empty bonded set skips the search and falls through to the
        // not-connected result below, the same outcome as an address that matches no bonded
        // device.
        if (AndroidUtils.hasLength(address)) {
            if (!devices.isEmpty()) {
                for (device in devices) {
                    // Exact string equality, so the address must match BluetoothDevice.getAddress
                    // letter for letter, including the upper-case hex digits.
                    if (device.address == address) {
                        disConnected=false
                        break
                    }
                }
                if(disConnected==false)
                {
                    return blueDeviceStatus
                }
            }
        }
        blueDeviceStatus.isAutoConnect=false
        blueDeviceStatus.exceptionStr="蓝牙设备未连接"
        return blueDeviceStatus
    }

    /**
     * Opens a new RFCOMM socket every call and never caches it. If connect() or printing fails, the
     * socket is closed and the exception goes to the caller. On success the connected socket is returned so the caller can close it.
     */
    fun onConnectAndPrint(
        address: String, items: List<SortingCommodityCustomerList>
    ): BluetoothSocket? {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getRemoteDevice throws IllegalArgumentException for a malformed address; that happens
        // before any socket exists, so it reaches the caller with nothing to close.
        val remoteDevice = mBluetoothAdapter.getRemoteDevice(address)
        val mPrintSocket =
            remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
        if (mPrintSocket != null) {
            try {
                // connect() blocks until the link is up or fails, and onPrint writes the
                // fixed-layout labels only after it returns.
                mPrintSocket.connect()
                onPrint(mPrintSocket,items)
            } catch (e: Exception) {
                // A socket whose connect or print failed is closed, not leaked.
                mPrintSocket.close()
                throw e
            }
        }
        return mPrintSocket
    }
    /**
     * Prints through the socket held by PrintBluetoothUtils.instance and builds a new one only
     * when that socket is missing or not connected. Every exception, from lookup, connect or
     * printing, is printed and reported through mPrintConnectListener instead of being thrown. The
     * result is mPrintSocket as it stands at the end. That is the held socket if it was connected
     * or if a failure came before a replacement was created; otherwise it is the new socket,
     * returned even when its connect failed.
     */
    fun onConnectAndPrint(
        context: Context,
        address: String, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>,mPrintConnectListener:() -> Unit
    ): BluetoothSocket? {
        val printBluetoothUtils = PrintBluetoothUtils.instance;
        val bluetoothSocket1 = printBluetoothUtils.bluetoothSocket
        System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1}" )
        var mPrintSocket:BluetoothSocket? = bluetoothSocket1
        try {
            val connected = bluetoothSocket1?.isConnected
            System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1},connected=$connected" )
            // connected is null when no socket is held, so the != true test sends both "no socket"
            // and "socket not connected" down the rebuild path.
            if(connected!=true)
            {
                System.out.println("=====================================.onNext(BluetoothUtils,重新创建=" )
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                mPrintSocket=remoteDevice?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                // If connectOrClose throws, control jumps to the catch before the swap below, so
                // the previously held socket remains stored.
                mPrintSocket?.connectOrClose()
                if(mPrintSocket!=null)
                {
                    //关闭旧连接并保存新连接
                    printBluetoothUtils.close()
                    // The swap happens only after connectOrClose returned normally, so a socket
                    // whose connect failed is never stored for later calls.
                    printBluetoothUtils.bluetoothSocket = mPrintSocket
                }
            }
            if(mPrintSocket!=null)
            {
                // Write failures in the middle of a batch land in the catch: items already written
                // are not resent and the remaining items are skipped.
                onPrint(context,mPrintSocket,items, customLabels)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The listener is the only failure signal the caller gets; it runs on the calling
            // thread, once per failed call, after the stack trace is printed.
            mPrintConnectListener.invoke()
        }
        return mPrintSocket
    }

    /**
     * Same reuse-or-rebuild flow as the overload above, but prints with onPrintMulti, which
     * appends text as the last line of every item's label.
     */
    fun onConnectAndPrint(
        context: Context,
        address: String, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>,mPrintConnectListener:() -> Unit,text:String
    ): BluetoothSocket? {
        val printBluetoothUtils = PrintBluetoothUtils.instance;
        val bluetoothSocket1 = printBluetoothUtils.bluetoothSocket
        System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1}" )
        var mPrintSocket:BluetoothSocket? = bluetoothSocket1
        try {
            val connected = bluetoothSocket1?.isConnected
            System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1},connected=$connected" )
            if(connected!=true)
            {
                System.out.println("=====================================.onNext(BluetoothUtils,重新创建=" )
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                mPrintSocket=remoteDevice?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                mPrintSocket?.connectOrClose()
                if(mPrintSocket!=null)
                {
                    //关闭旧连接并保存新连接
                    printBluetoothUtils.close()
                    printBluetoothUtils.bluetoothSocket = mPrintSocket
                }
            }
            if(mPrintSocket!=null)
            {
                // The same text string is appended to the label of every item in the batch.
                onPrintMulti(context,mPrintSocket,items, customLabels,text)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mPrintConnectListener.invoke()
        }
        return mPrintSocket
    }

    /**
     * Same reuse-or-rebuild flow, printing with onPrintMulti2, which keeps only the product and
     * customer fields and then appends each item's productPackage entries.
     */
    fun onConnectAndPrint2(
        context: Context,
        address: String, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>,mPrintConnectListener:() -> Unit
    ): BluetoothSocket? {
        val printBluetoothUtils = PrintBluetoothUtils.instance;
        val bluetoothSocket1 = printBluetoothUtils.bluetoothSocket
        System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1}" )
        var mPrintSocket:BluetoothSocket? = bluetoothSocket1
        try {
            val connected = bluetoothSocket1?.isConnected
            System.out.println("=====================================.onNext(BluetoothUtils,socket=${bluetoothSocket1},connected=$connected" )
            if(connected!=true)
            {
                System.out.println("=====================================.onNext(BluetoothUtils,重新创建=" )
                val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                mPrintSocket=remoteDevice?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                mPrintSocket?.connectOrClose()
                if(mPrintSocket!=null)
                {
                    //关闭旧连接并保存新连接
                    printBluetoothUtils.close()
                    printBluetoothUtils.bluetoothSocket = mPrintSocket
                }
            }
            if(mPrintSocket!=null)
            {
                onPrintMulti2(context,mPrintSocket,items, customLabels)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mPrintConnectListener.invoke()
        }
        return mPrintSocket
    }

    /**
     * For each item, builds lines with buildPrintTexts2, appends text, converts the lines with
     * PrintUtils.buildTscCommands2 and writes every resulting command. There is no per-item error
     * handling, so the first write failure ends the loop and propagates to the caller's catch.
     */
    private fun onPrintMulti(
        context: Context,
        mPrintSocket: BluetoothSocket, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>,text:String
    ) {
        val size = items.size
        // Logged before the first write, so bp.txt records the batch size even when the socket
        // fails on the first command.
        logToFile("要打印的对象大小：$size")

        val outputStream = mPrintSocket.outputStream
        for (i in 0 until size) {
            val item = items[i]
            // The cast holds because buildPrintTexts2 builds an ArrayList; it makes the list
            // mutable so text can be appended. Changing that builder's return type would make the
            // cast fail at run time.
            val printTextList = buildPrintTexts2(item, customLabels) as ArrayList<String>
            printTextList.add(text)
            val commands = PrintUtils.buildTscCommands2(context, 2, true, printTextList)
            for (command in commands) {
                outputStream?.write(command)
                outputStream?.flush()
                // The pause follows every command, not every item. For example, 3 items that each
                // become 2 commands block this thread for at least 6 seconds.
                Thread.sleep(1000)
            }
        }
    }


    /**
     * Like onPrintMulti, but the lines come from buildPrintTexts3 followed by every string in the
     * item's productPackage, in its order; a null productPackage adds nothing. Example: product
     * and customer labels both shown, and productPackage ["A","B"], gives four lines: the two
     * label lines in customLabels order, then A, then B.
     */
    private fun onPrintMulti2(
        context: Context,
        mPrintSocket: BluetoothSocket, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>
    ) {
        val size = items.size
        logToFile("要打印的对象大小：$size")

        val outputStream = mPrintSocket.outputStream
        for (i in 0 until size) {
            val item = items[i]
            val printTextList = buildPrintTexts3(item, customLabels) as ArrayList<String>
            item.productPackage?.let {
                // The loop variable shadows the let parameter; each element is added as its own
                // line after the label lines.
                for (it in it) {
                    printTextList.add(it)
                }
            }
            val commands = PrintUtils.buildTscCommands2(context, 2, true, printTextList)
            for (command in commands) {
                outputStream?.write(command)
                outputStream?.flush()
                Thread.sleep(1000)
            }
        }
    }

    /**
     * Same loop as onPrintMulti, but with the full-field builder buildPrintTexts and nothing
     * appended.
     */
    private fun onPrint(
        context: Context,
        mPrintSocket: BluetoothSocket, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>
    ) {
        val size = items.size
        logToFile("要打印的对象大小：$size")

        // The stream is fetched once per batch here, whereas the fixed-layout onPrint fetches it
        // again for each item.
        val outputStream = mPrintSocket.outputStream
        for (i in 0 until size) {
            val item = items[i]
            val printTextList = buildPrintTexts(item, customLabels)
            val commands = PrintUtils.buildTscCommands2(context,2, true, printTextList)
            for (command in commands) {
                outputStream?.write(command)
                outputStream?.flush()
                Thread.sleep(1000)
            }
        }
    }

    /**
     * USB counterpart of the context-taking onPrint: the same lines and commands go out through
     * bulkTransfer on the given endpoint instead of a socket stream. The return value of
     * bulkTransfer is ignored. A negative value for a failed or timed-out transfer therefore
     * neither stops the batch nor gets logged. The USB paths write nothing to bp.txt.
     */
    fun onUsbPrint(
        context: Context,
        usbDeviceConnection: UsbDeviceConnection,
        endpoint: UsbEndpoint, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>
    ) {
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            val printTextList = buildPrintTexts(item, customLabels)
            val commands = PrintUtils.buildTscCommands2(context, 2, true, printTextList)
            for (command in commands) {
                // The last argument is a 1000 ms timeout per transfer; together with the following
                // one-second sleep, a single command can take about two seconds.
                usbDeviceConnection?.bulkTransfer(endpoint, command, command.size, 1000)
                Thread.sleep(1000)
            }
        }
    }

    /**
     * USB counterpart of onPrintMulti: buildPrintTexts2 lines plus the shared text line, sent by
     * bulkTransfer with the same per-command pause.
     */
    fun onUsbPrintMulti(
        context: Context,
        usbDeviceConnection: UsbDeviceConnection,
        endpoint: UsbEndpoint, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>,text:String
    ) {
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            val printTextList = buildPrintTexts2(item, customLabels) as ArrayList<String>
            printTextList.add(text)
            val commands = PrintUtils.buildTscCommands2(context, 2, true, printTextList)
            for (command in commands) {
                usbDeviceConnection?.bulkTransfer(endpoint, command, command.size, 1000)
                Thread.sleep(1000)
            }
        }
    }


    /**
     * USB counterpart of onPrintMulti2: product and customer lines plus the productPackage
     * entries, sent by bulkTransfer.
     */
    fun onUsbPrintMulti2(
        context: Context,
        usbDeviceConnection: UsbDeviceConnection,
        endpoint: UsbEndpoint, items: List<SortingCommodityCustomerList>, customLabels: List<CustomLabel>
    ) {
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            val printTextList = buildPrintTexts3(item, customLabels) as ArrayList<String>
            item.productPackage?.let {
                for (it in it) {
                    printTextList.add(it)
                }
            }
            val commands = PrintUtils.buildTscCommands2(context, 2, true, printTextList)
            for (command in commands) {
                usbDeviceConnection?.bulkTransfer(endpoint, command, command.size, 1000)
                Thread.sleep(1000)
            }
        }
    }

    /**
     * Turns one item into label lines by walking customLabels in order and adding at most one line
     * per label whose display is 1. A label with itemType 1 is a field: its itemKey picks an item
     * value, which is printed after a Chinese prefix, and an unknown key produces no line. Any
     * other itemType, null included, prints itemDesc as literal text. Example: a shown
     * customerName field, a shown literal "Thanks" and a productPrice field with display 0 give
     * two lines, the customer line and then "Thanks".
     */
    private fun buildPrintTexts(
        item: SortingCommodityCustomerList,
        customLabels: List<CustomLabel>
    ): List<String> {
        val printTextList = ArrayList<String>()
        //小数位数
        val fractionalDigits = AppConfig.currentUser?.productQuantityFractionalDigits
        val auxUnitId = item.auxUnitId
        var auxCount = ""
        var previousAuxCount2 = ""
        // Aux-unit suffixes are built only for items with a positive auxUnitId and only for
        // non-gifts. gift must be non-null here because of the !!. Each suffix is the aux amount
        // and aux unit name in parentheses, appended later to the matching main quantity.
        if (auxUnitId != null && auxUnitId > 0) {
            val auxCount1 = item.auxCount
            val gift = item.gift!!
            if (!gift && auxCount1 != null) {
                auxCount = "(${NumberUtils.toIntString(auxCount1)}${item.auxUnitName})"
            }
            val previousAuxCount = item.previousAuxCount
            if (!gift && previousAuxCount != null) {
                previousAuxCount2 = "(${NumberUtils.toIntString(previousAuxCount)}${item.auxUnitName})"
            }
        }
        customLabels.forEach { customLabel ->
            val display = customLabel.display
            // Only a display value of exactly 1 shows the label; null, 0 or any other value hides
            // it.
            if (display != null && display == 1) {
                var text: String? = null
                val itemType = customLabel.itemType
                if (itemType != null && itemType == 1) {
                    val itemKey = customLabel.itemKey
                    if (itemKey != null) {
                        when(itemKey){
                            //收货地址
                            "receiveFullAddress"->{
                                // A missing receive object prints the prefix with an empty value
                                // rather than the word null.
                                text = "收货地址：${item.receive?.receiveFullAddress ?: ""}"
                            }
                            //物流编码
                            "customerLogisticsCode"->{
                                val customerLogisticsCode = item.customerLogisticsCode
                                if (customerLogisticsCode != null) {
                                    text =   "物流编码：${customerLogisticsCode}"
                                }else{
                                    text =   "物流编码："
                                }
                            }
                            //客户分区
                            "customRegionName"->{
                                // customRegionName is interpolated as it is, so a null value
                                // prints the text "null"; the same applies to productRemark,
                                // customerName and fullAddress below.
                                text =  "区域：${item.customRegionName}"
                            }
                            //打印时间
                            "printTime"->{
                                // The current time is read per label, so items in one batch can
                                // show different times.
                                text =  "时间：${DateUtils.getDateFormatStr(Date())}"
                            }
                            //商品
                            "productName"->{
                                var description: String
                                // isBlank() != false is true both for a null description (null !=
                                // false) and for a blank one, so only a non-blank description gets
                                // the brackets. Example: productName Apple with description 5kg
                                // gives Apple[5kg], plus the gift marker when gift is true.
                                description = if (item.description?.isBlank() != false) {
                                    ""
                                } else {
                                    "[${item.description}]"
                                }
                                val productNameStr: String
                                productNameStr = if (item.gift!!) {
                                    "${item.productName}$description(赠品)"
                                } else {
                                    "${item.productName}${description}"
                                }
                                text =  "商品：${productNameStr}"
                            }
                            //收货人
                            "receiveLabel"->{
                                text =  "收货人：${item.receive?.receiveLabel ?: ""}"
                            }
                            //小计
                            "totalMoney"->{
                                //精度控制
                                var totalMoneyString = "0.00"
                                if (!item.gift!!) {
                                    // The subtotal multiplies the same scaled quantity that the
                                    // sortingCount line prints, so the two agree. A missing price
                                    // counts as 0.0, and a gift always shows 0.00 without reading
                                    // count or price.
                                    val doubleForScale = NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)
                                    totalMoneyString = NumberUtils.getDoubleForScale3(doubleForScale.toDouble() * (item.price?.toDouble() ?: 0.0),2)
                                }
                                text =  "小计：${totalMoneyString}元"
                            }
                            //分拣人
                            "sorterName"->{
                                // The sorter shown is the current user, not a field of the item.
                                text =  "分拣：${AppConfig.currentUser?.displayName ?: ""}"
                            }
                            //实配
                            "sortingCount"->{
                                // Main quantity scaled to the user's fractional digits, then the
                                // main unit, then the aux suffix built above, which is empty for
                                // gifts and for items without an aux unit.
                                text =  "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}${auxCount}"
                            }
                            //下单
                            "orderCount"->{
                                // The order line reads previousCount and previousAuxCount, while
                                // the sorted line above reads count and auxCount. Both require a
                                // non-null main count.
                                text =  "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}${previousAuxCount2}"
                            }
                            //客户
                            "customerName"->{
                                text =  "客户：${item.customerName}"
                            }
                            //产品价格
                            "productPrice"->{
                                var priceString = "0.00"
                                if (!item.gift!!) {
                                    // The price prints as the raw toString() of the value, without
                                    // the 2-decimal formatting used for the subtotal; a missing one
                                    // stays 0.00, as the subtotal counts it.
                                    priceString = item.price?.toString() ?: priceString
                                }
                                text =  "价格：${priceString}元"
                            }
                            "productRemark"->{
                                text =  "备注：${item.productRemark}"
                            }
                            "receiveMobile"->{
                                text =  "收货人电话：${item.receive?.receiveMobile ?: ""}"
                            }
                            "fullAddress"->{
                                text =  "地址：${item.fullAddress}"
                            }
                        }
                    }
                } else {
                    text = customLabel.itemDesc
                }
                // text stays null for a null itemKey, an unknown itemKey or a null itemDesc, and
                // such labels add no line.
                if (text != null) {
                    printTextList.add(text)
                }
            }
        }
        return printTextList
    }

    /**
     * Same walk and keys as buildPrintTexts, except that the sortingCount and orderCount lines
     * carry only the main quantity and unit, with no aux-unit suffix. The result is an ArrayList,
     * which onPrintMulti and onUsbPrintMulti rely on when they cast it to append their extra line.
     */
    private fun buildPrintTexts2(
        item: SortingCommodityCustomerList,
        customLabels: List<CustomLabel>
    ): List<String> {
        val printTextList = ArrayList<String>()
        //小数位数
        val fractionalDigits = AppConfig.currentUser?.productQuantityFractionalDigits
        val auxUnitId = item.auxUnitId
        var auxCount = ""
        var previousAuxCount2 = ""
        if (auxUnitId != null && auxUnitId > 0) {
            val auxCount1 = item.auxCount
            val gift = item.gift!!
            if (!gift && auxCount1 != null) {
                auxCount = "(${NumberUtils.toIntString(auxCount1)}${item.auxUnitName})"
            }
            val previousAuxCount = item.previousAuxCount
            if (!gift && previousAuxCount != null) {
                previousAuxCount2 = "(${NumberUtils.toIntString(previousAuxCount)}${item.auxUnitName})"
            }
        }
        customLabels.forEach { customLabel ->
            val display = customLabel.display
            if (display != null && display == 1) {
                var text: String? = null
                val itemType = customLabel.itemType
                if (itemType != null && itemType == 1) {
                    val itemKey = customLabel.itemKey
                    if (itemKey != null) {
                        when(itemKey){
                            //收货地址
                            "receiveFullAddress"->{
                                text = "收货地址：${item.receive?.receiveFullAddress ?: ""}"
                            }
                            //物流编码
                            "customerLogisticsCode"->{
                                val customerLogisticsCode = item.customerLogisticsCode
                                if (customerLogisticsCode != null) {
                                    text =   "物流编码：${customerLogisticsCode}"
                                }else{
                                    text =   "物流编码："
                                }
                            }
                            //客户分区
                            "customRegionName"->{
                                text =  "区域：${item.customRegionName}"
                            }
                            //打印时间
                            "printTime"->{
                                text =  "时间：${DateUtils.getDateFormatStr(Date())}"
                            }
                            //商品
                            "productName"->{
                                var description: String
                                description = if (item.description?.isBlank() != false) {
                                    ""
                                } else {
                                    "[${item.description}]"
                                }
                                val productNameStr: String
                                productNameStr = if (item.gift!!) {
                                    "${item.productName}$description(赠品)"
                                } else {
                                    "${item.productName}${description}"
                                }
                                text =  "商品：${productNameStr}"
                            }
                            //收货人
                            "receiveLabel"->{
                                text =  "收货人：${item.receive?.receiveLabel ?: ""}"
                            }
                            //小计
                            "totalMoney"->{
                                //精度控制
                                var totalMoneyString = "0.00"
                                if (!item.gift!!) {
                                    val doubleForScale = NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)
                                    totalMoneyString = NumberUtils.getDoubleForScale3(doubleForScale.toDouble() * (item.price?.toDouble() ?: 0.0),2)
                                }
                                text =  "小计：${totalMoneyString}元"
                            }
                            //分拣人
                            "sorterName"->{
                                text =  "分拣：${AppConfig.currentUser?.displayName ?: ""}"
                            }
                            //实配
                            "sortingCount"->{
                                text =  "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}"
                            }
                            //下单
                            "orderCount"->{
                                text =  "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}"
                            }
                            //客户
                            "customerName"->{
                                text =  "客户：${item.customerName}"
                            }
                            //产品价格
                            "productPrice"->{
                                var priceString = "0.00"
                                if (!item.gift!!) {
                                    priceString = item.price?.toString() ?: priceString
                                }
                                text =  "价格：${priceString}元"
                            }
                            "productRemark"->{
                                text =  "备注：${item.productRemark}"
                            }
                            "receiveMobile"->{
                                text =  "收货人电话：${item.receive?.receiveMobile ?: ""}"
                            }
                            "fullAddress"->{
                                text =  "地址：${item.fullAddress}"
                            }
                        }
                    }
                } else {
                    text = customLabel.itemDesc
                }
                if (text != null) {
                    printTextList.add(text)
                }
            }
        }
        return printTextList
    }

    /**
     * Reduced builder: among field labels only productName and customerName produce lines, and
     * every other key is dropped without a line. Shown literal labels still print their itemDesc,
     * and the order follows customLabels.
     */
    private fun buildPrintTexts3(
        item: SortingCommodityCustomerList,
        customLabels: List<CustomLabel>
    ): List<String> {
        val printTextList = ArrayList<String>()
        //小数位数
        val fractionalDigits = AppConfig.currentUser?.productQuantityFractionalDigits
        customLabels.forEach { customLabel ->
            val display = customLabel.display
            if (display != null && display == 1) {
                var text: String? = null
                val itemType = customLabel.itemType
                if (itemType != null && itemType == 1) {
                    val itemKey = customLabel.itemKey
                    if (itemKey != null) {
                        when(itemKey){
                            //商品
                            "productName"->{
                                var description: String
                                description = if (item.description?.isBlank() != false) {
                                    ""
                                } else {
                                    "[${item.description}]"
                                }
                                val productNameStr: String
                                productNameStr = if (item.gift!!) {
                                    "${item.productName}$description(赠品)"
                                } else {
                                    "${item.productName}${description}"
                                }
                                text =  "商品：${productNameStr}"
                            }
                            //客户
                            "customerName"->{
                                text =  "客户：${item.customerName}"
                            }
                        }
                    }
                } else {
                    text = customLabel.itemDesc
                }
                if (text != null) {
                    printTextList.add(text)
                }
            }
        }
        return printTextList
    }

    /**
     * Read-only access to the wrap threshold; callers cannot change it through this object.
     */
    fun getMaxLenth(): Int {
        return maxLenth
    }

    /**
     * Appends one line to yfj/bp.txt under the external storage root, creating the folder first.
     * Any exception is printed and swallowed, so logging never aborts a print job. Each call opens
     * and closes the file again.
     */
    private fun logToFile(msg: String) {
        try {
            val effectivePath = getEffectivePath()
            // The path is also echoed to standard output on every call.
            println("effectivePath=${effectivePath}")
            val folder = File(effectivePath, "yfj")
            FileUtils.mkdirs(folder)
            save(File(folder, "bp.txt"), msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the file in append mode (second FileWriter argument true), so earlier lines are kept.
     * Returns true once the line is written and the writer closed, and false on any exception;
     * logToFile ignores the result.
     */
    private fun save(logFile: File,msg: String): Boolean {
        try {
            val fw = FileWriter(logFile, true)
            val pw = PrintWriter(fw, true)
            pw.println(msg)
            pw.flush()
            fw.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * All log output from this object lands under this storage root.
     */
    private fun getEffectivePath(): File {
        return Environment.getExternalStorageDirectory()
    }



    /**
     * Lays out a fixed label instead of using custom labels, called only by the two-argument
     * onConnectAndPrint. The label holds customer, product, ordered and sorted quantities and the
     * time, followed by a beep and one copy per item. Each item is logged to bp.txt before and
     * after its write, and exceptions propagate so the caller can close the socket.
     */
    private fun onPrint(
        mPrintSocket: BluetoothSocket, items: List<SortingCommodityCustomerList>
    ) {
        val size = items.size
        logToFile("要打印的对象大小：$size")

        for (i in 0 until size) {
            val item = items[i]
            logToFile("开始打印对象：${i + 1}，${item.id}，${item.customerName}，${item.productName}")
            //小数位数
            val fractionalDigits = AppConfig.currentUser?.productQuantityFractionalDigits
            val outputStream = mPrintSocket.outputStream
            // Each item gets a new LabelCommand, so size, gap, text and sound settings never carry
            // over from the previous label.
            val tsc = LabelCommand()
            // 设置标签尺寸
            tsc.addSize(50, 30)
            // 设置标签间隙
            tsc.addGap(2)
            // 设置打印方向
            tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL)
            // 设置原点坐标
            tsc.addReference(0, 0)
            // 撕纸模式开启
            tsc.addTear(LabelUtils.ENABLE.ON)
            // 清除打印缓冲区
            tsc.addCls()
            //速度
            tsc.speed(2)
            var description: String
            description = if (item.description?.isBlank() != false) {
                ""
            } else {
                "[${item.description}]"
            }
            val customer = item.customerName
            // gift and, a few lines below, customerName are unwrapped with !!, so both must be
            // non-null for every item.
            val gift = item.gift!!
            val productName: String
            productName = if (gift) {
                "${item.productName}$description(赠品)"
            } else {
                "${item.productName}$description"
            }
            //如果字符串超过12个，需要换行
            val customerRet = customer!!.length > maxLenth
            val productNameRet = productName.length > maxLenth

            val auxUnitId = item.auxUnitId
            var auxCount = ""
            var previousAuxCount2 = ""
            // Unlike buildPrintTexts, the sorted aux suffix is built for gifts too; only the
            // ordered suffix skips gifts.
            if (auxUnitId != null && auxUnitId > 0) {
                val auxCount1 = item.auxCount
                if (auxCount1 != null) {
                    auxCount = "(${NumberUtils.toIntString(auxCount1)}${item.auxUnitName})"
                }
                val previousAuxCount = item.previousAuxCount
                if (!gift && previousAuxCount != null) {
                    previousAuxCount2 = "(${NumberUtils.toIntString(previousAuxCount)}${item.auxUnitName})"
                }
            }
            //两个换行
            if (customerRet && productNameRet) {
                val s = customer!!.substring(0, maxLenth)
                tsc.addTextDsc(30, 15, "客户：$s")
                val s2 = customer.substring(maxLenth)
                tsc.addTextDsc(30, 50, s2)
                val s1 = productName!!.substring(0, maxLenth)
                tsc.addTextDsc(30, 85, "商品：$s1")
                val s3 = productName.substring(maxLenth)
                tsc.addTextDsc(30, 120, s3)
                tsc.addTextDsc(30, 155, "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}${previousAuxCount2}")
                tsc.addTextDsc(30, 185, "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}${auxCount}")
                tsc.addTextDsc(30, 215, "时间：${DateUtils.getDateFormatStr(Date())}")
            } else if (customerRet && !productNameRet) {
                //一个换行
                val s = customer!!.substring(0, maxLenth)
                tsc.addTextDsc(30, 30, "客户：$s")
                val s2 = customer.substring(maxLenth)
                tsc.addTextDsc(30, 65, s2)
                tsc.addTextDsc(30, 100, "商品：$productName")
                tsc.addTextDsc(30, 135, "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}${previousAuxCount2}")
                tsc.addTextDsc(30, 170, "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}${auxCount}")
                tsc.addTextDsc(30, 200, "时间：${DateUtils.getDateFormatStr(Date())}")
            } else if (!customerRet && productNameRet) {
                //一个换行
                tsc.addTextDsc(30, 30, "客户：$customer")
                val s1 = productName!!.substring(0, maxLenth)
                tsc.addTextDsc(30, 65, "商品：$s1")
                val s3 = productName.substring(maxLenth)
                tsc.addTextDsc(30, 100, s3)
                tsc.addTextDsc(30, 135, "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}${previousAuxCount2}")
                tsc.addTextDsc(30, 170, "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}${auxCount}")
                tsc.addTextDsc(30, 200, "时间：${DateUtils.getDateFormatStr(Date())}")
            } else {
                //不换行
                tsc.addTextDsc(30, 50, "客户：$customer")
                tsc.addTextDsc(30, 85, "商品：$productName")
                tsc.addTextDsc(30, 120, "下单：${NumberUtils.getDoubleForScale(item.previousCount!!, fractionalDigits!!)}${item.unitName}${previousAuxCount2}")
                tsc.addTextDsc(30, 155, "实配：${NumberUtils.getDoubleForScale(item.count!!, fractionalDigits!!)}${item.unitName}${auxCount}")
                tsc.addTextDsc(30, 185, "时间：${DateUtils.getDateFormatStr(Date())}")
            }
            // 蜂鸣器响
            tsc.addSound(2, 100)
            // 打印标签
            tsc.addPrint(1, 1)
            // command must be non-null; it is converted to bytes by LabelUtils.ByteTo_byte before
            // the write.
            val datas = tsc.command
            // 发送数据
            outputStream.write(LabelUtils.ByteTo_byte(datas!!))
            outputStream.flush()
            // Logged only after write and flush returned. When an item fails, its start line in
            // bp.txt has no matching success line, which marks where the batch stopped.
            logToFile("第${i+1}个标签打印成功")
            // One label command per item here, so the pause is one second per item: 4 items keep
            // the thread blocked for at least 4 seconds.
            Thread.sleep(1000)
        }
    }
}
