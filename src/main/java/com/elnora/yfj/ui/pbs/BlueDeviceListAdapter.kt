/*
 * Shows searched Bluetooth devices as list rows with connect, disconnect and unpair buttons, and
 * connects to a printer in the background. getView inflates or reuses a row, stores a ViewHolder
 * in the row's tag along with the row's position, and records the row in viewSet. A click handler
 * climbs from the button to the row root to find the holder, then maps the holder's position back
 * to an item. Connection state lives on the BluetoothDeviceSearch items (isConneted, isConnecting,
 * deviceType), and each change to it is followed by updateViewByItem, which rebinds only the row
 * now showing that item. The Context must be a PrintBluetoothSettingActivity: it is cast for
 * lifecycle binding, for the service binder and for the fragment manager.
 */
package com.elnora.yfj.ui.pbs

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.ui.bluetooth.BlueSetView
import com.elnora.yfj.ui.sortingmain.MyBaseAdapter
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.connectOrClose
import com.tencent.bugly.crashreport.BuglyLog
import com.vicpin.krealmextensions.save
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashSet
import java.util.UUID

class BlueDeviceListAdapter(private val mContext: Context) : MyBaseAdapter<BluetoothDeviceSearch>(), View.OnClickListener {

    /**
     * 缓存当前View的集合
     */
    private val viewSet: MutableSet<View> = LinkedHashSet()

    /**
     * Its view lookups run once per inflated row. position is rewritten on every getView, so it
     * follows whichever item the row currently shows, not the item it was first built for.
     */
    inner class ViewHolder {
        var position: Int? = null
        var mConnectedDeviceName: TextView? = null // 设备名称

        var mBlueUnSelectedLabel: TextView? = null // 未选中
        var mBlueItemSelectedLabel: ImageView? = null // 选中
        var mLabel: View? = null

        /**
         * 操作区域;
         */
        var actionGroupView: View? = null

        /**
         * 连接按钮;
         */
        var connectButton: Button? = null

        /**
         * 断开连接按钮;
         */
        var disconnectButton: Button? = null

        /**
         * 取消配对按钮;
         */
        var dontMatchButton: View? = null

        /**
         * 连接状态;
         */
        var connectionStatusTextView: TextView? = null
        /**
         * 连接类型;
         */
        var connectionTypeTextView: TextView? = null
    }

    /**
     * 根据视图找到对应的ViewHolder
     */
    private fun getViewHolderByView(view: View): ViewHolder? {
        // Recurses up the parent chain until it meets the view whose id getView set to itemView;
        // that view's tag is its holder. For example, a tap on connectButton climbs through its
        // parents to the row root. It returns null if the top of the tree is reached without a
        // match.
        var tmpView = view
        return when (tmpView.id) {
            R.id.itemView -> tmpView.tag as ViewHolder
            else ->
                if (tmpView.parent == null) {
                    null
                } else {
                    tmpView = tmpView.parent as View
                    getViewHolderByView(tmpView)
                }
        }
    }

    /**
     * 根据数据项找到对应的视图
     */
    private fun getViewByItem(item: BluetoothDeviceSearch): View? {
        // Linear scan that compares with equals against the item at each row's stored position.
        // Since rows are recycled, only a row bound at that moment matches; an item scrolled out
        // of view yields null.
        for (view in viewSet) {
            if (view.tag != null) {
                val viewHolder = view.tag as ViewHolder
                val position = viewHolder.position

                // Every view in the set got its position in getView before being added, so
                // position is set here.
                if (getItem(position!!) == item) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * 根据视图找到数据项
     */
    private fun getItemByView(view: View?): BluetoothDeviceSearch? {
        // The view must not be null; onClick passes the clicked button, which is non-null for the
        // ids it handles.
        val viewHolder = getViewHolderByView(view!!) ?: return null
        return viewHolder.position?.let { getItem(it) }
    }

    /**
     * 通过数据项更新对应的视图
     */
    private fun updateViewByItem(item: BluetoothDeviceSearch) {
        // Refreshes a single row instead of notifying the whole list. If the item has no visible
        // row, nothing is redrawn, and its new state shows the next time getView binds it.
        LoggerUtils.debug(this, "updateViewByItem(item=$item)")
        val view = getViewByItem(item)
        if (view != null) {
            val viewHolder = view.tag as ViewHolder
            bindItemView(item, viewHolder)
        }
    }

    /**
     * 更新视图数据
     */
    private fun bindItemView(item: BluetoothDeviceSearch, viewHolder: ViewHolder) {
        LoggerUtils.debug(this, "bindItemView(item=$item, viewHolder=$viewHolder)")

        // Visibility and button state are set first; the name text is set after.
        onVisibleItem(item, viewHolder)
        val device = item.device
        val name = device!!.name
        val address = device.address

        // A device with an empty or missing name falls back to its address, and both are trimmed
        // of spaces and control characters (every char up to ' ').
        if (AndroidUtils.hasLength(name)) {
            viewHolder.mConnectedDeviceName!!.text = name.trim { it <= ' ' }
        } else {
            viewHolder.mConnectedDeviceName!!.text = address.trim { it <= ' ' }
        }
    }

    /**
     * 连接设备
     */
    fun connectDevice(deviceItem: BluetoothDeviceSearch) {
        // Builds a one-shot Observable that connects on an IO thread and reports a Boolean on the
        // main thread. The four subscriber callbacks move the item through connecting, then
        // connected or failed, then not connecting.
        LoggerUtils.debug(this, "connectDevice(deviceItem=$deviceItem)")
        val device = deviceItem.device
        if (device != null) {
            val observable = Observable.create(object : ObservableOnSubscribe<Boolean> {
                override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                    var socket: BluetoothSocket? = null
                    try {

                        LoggerUtils.debug(this@BlueDeviceListAdapter, "连接打印设备：name=${device.name?.trim({ it <= ' ' })},address=${device.address}")

                        // The socket is shared through the PrintBluetoothUtils instance, so it
                        // outlives this adapter and is seen by other callers of that instance.
                        val mInstance = PrintBluetoothUtils.instance
                        // 设备连接
                        socket = mInstance.bluetoothSocket
                        println("=====================================.onNext(ListAdapter,socket=$socket")
                        val connected = socket?.isConnected
                        println("=====================================.onNext(ListAdapter,socket=$socket,connected=$connected")
                        // A socket already held by PrintBluetoothUtils is reused when it reports
                        // connected to this device; a new RFCOMM socket is built when there is
                        // none, it is not connected or it is another printer's, so a second tap on
                        // an open printer makes no new connection.
                        if(connected != true || socket?.remoteDevice?.address != device.address){
                            println("=====================================.onNext(ListAdapter,重新创建=")
                            // The new RFCOMM socket targets the service UUID in
                            // Contants.PRINT_UUID and goes through connectOrClose before anything
                            // is stored.
                            val connectDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)
                            socket = connectDevice?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))

                            socket?.connectOrClose()

                            // The instance is closed before the new socket is assigned to it, so
                            // the earlier socket is handed to close() before it is replaced.
                            if (socket != null) {
                                mInstance.close()
                                mInstance.bluetoothSocket = socket
                            }
                        }
                        // A null socket, from a device the adapter could not resolve, is emitted
                        // as false, not as an error.
                        emitter.onNext(socket?.isConnected ?: false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (!emitter.isDisposed) {
                            emitter.onError(e)
                        }
                    } finally {
                        if (!emitter.isDisposed) {
                            emitter.onComplete()
                        }
                    }
                }
            })

            // bindToLifecycle ties the subscription to the activity, so the callbacks stop once
            // the activity's lifecycle ends it. Work runs on Schedulers.io(), and results come
            // back on the main thread, where the views can be touched.
            observable.compose((mContext as PrintBluetoothSettingActivity).bindToLifecycle<Boolean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(result: Boolean) {
                            LoggerUtils.debug(this@BlueDeviceListAdapter, "连接蓝牙设备结果：$result")
                            LoggerUtils.debug(this@BlueDeviceListAdapter, "1.更新视图数据")
                            // 设置设备连接状态
                            deviceItem.isConneted = result
                            LoggerUtils.debug(this@BlueDeviceListAdapter, "2.更新视图")
                            updateViewByItem(deviceItem)

                            if (result) {
                                LoggerUtils.debug(this@BlueDeviceListAdapter, "3.设置当前连接的蓝牙设备")
                                // 设置当前连接的蓝牙设备
                                SPUtils.put(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, device.address)
                                SPUtils.put(mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, true)

                                LoggerUtils.debug(this@BlueDeviceListAdapter, "4.保存蓝牙设备记录")
                                // 保存蓝牙设备记录
                                val record = BluetoothDeviceRecord()
                                record.address = device.address
                                record.name = device.name?.trim { it <= ' ' }
                                record.type = "PRINT"
                                record.save()
                            } else {
                                // A false result only clears the stored flag; the saved address is
                                // left as it was.
                                SPUtils.put(mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                            }
                        }
                    }, object : Consumer<Throwable> {
                        // A failure clears both item flags and the stored flag and shows a toast,
                        // so the row returns to its not-connected look with an enabled connect
                        // button.
                        override fun accept(error: Throwable) {
                            error.printStackTrace()

                            LoggerUtils.debug(this@BlueDeviceListAdapter, "连接蓝牙设备发生异常")
                            error.printStackTrace()
                            ToastUtil.showToast(mContext, "连接失败")
                            LoggerUtils.debug(this@BlueDeviceListAdapter, "1.更新视图数据")

                            // 设置设备连接状态
                            deviceItem.isConneted = false
                            deviceItem.isConnecting = false

                            SPUtils.put(mContext, Contants.PRINT_BLUETHOOTH_CONNECTED, false)

                            LoggerUtils.debug(this@BlueDeviceListAdapter, "2.更新视图")
                            updateViewByItem(deviceItem)
                        }
                    }, object : Action {
                        // Runs after the result is handled and clears the connecting flag, so the
                        // row leaves the "连接中" state.
                        override fun run() {
                            LoggerUtils.debug(this@BlueDeviceListAdapter, "连接蓝牙打印设备结束")
                            // 设置设备连接状态
                            deviceItem.isConnecting = false

                            updateViewByItem(deviceItem)
                        }
                    }, object : Consumer<Disposable> {
                        // Runs at subscribe time, before any IO work. It marks the item as a
                        // printer and as connecting, so the row at once shows a disabled "连接中"
                        // button.
                        override fun accept(it: Disposable) {
                            BuglyLog.d(BlueSetView.TAG, "连接蓝牙打印设备开始")
                            deviceItem.deviceType = Contants.PRINT_TYPE

                            deviceItem.isConnecting = true
                            updateViewByItem(deviceItem)
                        }
                    })
        }
    }

    /**
     * All three row buttons share this listener, set in getView, and each branch finds its item by
     * climbing from the button to the row.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.connectButton -> {
                LoggerUtils.debug(this, "连接")
                val item = getItemByView(v)
                // Throws if the row holder or its item cannot be found; the disconnect branch
                // checks for null instead.
                connectDevice(item!!)
            }
            R.id.disconnectButton -> {
                LoggerUtils.debug(this, "断开")
                val item = getItemByView(v)
                if (item != null) {
                    // 断开连接
                    (mContext as PrintBluetoothSettingActivity).mWeighServiceBinder?.disConnect()

                    item.isConneted = false
                    item.isConnecting = false

                    updateViewByItem(item)
                }
            }
            R.id.dontMatchButton -> {
                LoggerUtils.debug(this, "取消配对")
                val item = getItemByView(v)
                // Both arguments come from the same lookup on the same view, so they name the same
                // item.
                dialogShow(item,getItemByView(v))
            }
        }
    }

    /**
     * 加载弹窗View
     * @param item
     * @param itemByView
     */

    private fun dialogShow(item: BluetoothDeviceSearch?, itemByView: BluetoothDeviceSearch?){
        // Builds a confirm dialog with action type "cancelMatch" and stores the item in its
        // arguments under "BluetoothDeviceSearch", where the dialog's handler can read it. The
        // message uses the item's UI name.
        ConfirmDialogFragment().setMsg("取消与 ${ if (itemByView != null) {
            itemByView.getUiName()
        } else null } 设备配对？")
            .setOkText("确定")
                .setCancelText("取消").setActionType("cancelMatch").apply {
                    arguments!!.putSerializable("BluetoothDeviceSearch", item!!)
                }
                .show((mContext as PrintBluetoothSettingActivity).supportFragmentManager, "cancelMatchDialog")
    }

    @SuppressLint("MissingPermission")
    override fun getView(position: Int, convertViewSource: View?, viewGroup: ViewGroup): View {
        var convertView = convertViewSource
        // A null convertView means a new row: it is inflated, given the itemView id that
        // getViewHolderByView looks for, wired to this adapter's click listener and tagged with
        // its holder. A recycled row reuses the holder in its tag.
        val viewHolder: ViewHolder? = if (convertView == null) {
            val viewHolder = ViewHolder()
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, viewGroup, false)!!
            convertView.id = R.id.itemView

            viewHolder.mConnectedDeviceName = convertView.findViewById(R.id.mConnectedDeviceName)

            viewHolder.mBlueUnSelectedLabel = convertView.findViewById(R.id.mBlueUnSelectedLabel)
            viewHolder.mBlueItemSelectedLabel = convertView.findViewById(R.id.mBlueItemSelectedLabel)
            viewHolder.mLabel = convertView.findViewById(R.id.mLabel)

            viewHolder.actionGroupView = convertView.findViewById(R.id.actionGroupView)
            viewHolder.connectButton = convertView.findViewById(R.id.connectButton)
            viewHolder.disconnectButton = convertView.findViewById(R.id.disconnectButton)
            viewHolder.dontMatchButton = convertView.findViewById(R.id.dontMatchButton)

            viewHolder.connectionStatusTextView = convertView.findViewById<TextView>(R.id.connectionStatusTextView)
            viewHolder.connectionTypeTextView = convertView.findViewById(R.id.connectionTypeTextView)

            viewHolder.connectButton?.setOnClickListener(this)
            viewHolder.disconnectButton?.setOnClickListener(this)
            viewHolder.dontMatchButton?.setOnClickListener(this)

            convertView.tag = viewHolder
            viewHolder
        } else {
            convertView.tag as ViewHolder
        }
        // Setting position on every call, recycled rows included, keeps the button-to-item lookup
        // pointing at the item shown now.
        viewHolder?.position = position
        val item = getItem(position)
        bindItemView(item, viewHolder!!)
        // Adding an already tracked row has no effect, since it is a set.
        viewSet.add(convertView)
        return convertView
    }

    /**
     * Sets the status label, its colour and the device-type icon from bonded, isConneted and
     * deviceType, then the action buttons. For example, a bonded printer that is connected shows
     * "已连接" in colour c7 and the print-selected icon. An unbonded device of any type shows "未连接"
     * with no icon and no actions.
     */
    private fun onVisibleItem(item: BluetoothDeviceSearch, mViewHolder: ViewHolder) {
        LoggerUtils.debug(this, "onVisibleItem(item=$item, viewHolder=$mViewHolder)")
        // 视图展示处理
        if (item.bonded) {
            mViewHolder.mLabel!!.visibility = View.GONE
            if (item.isConneted) {
                // 连接设备
            when(item.deviceType){
                Contants.WEIGHT_TYPE -> {
                    // 重量
                    mViewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                    mViewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                    mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                    mViewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_selected)

                }
                Contants.PRINT_TYPE->{
                    //print
                    mViewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                    mViewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                    mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                    mViewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_selected)

                }
               else ->{
                   mViewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
                   mViewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                   // 已经连接
                   mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
               }

            }
            } else {
                when(item.deviceType) {
                     Contants.WEIGHT_TYPE ->{
                         // 重量
                         mViewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                         mViewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                         mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                         mViewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_unselected)

                     }
                    Contants.PRINT_TYPE->{
                        //print
                        mViewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        mViewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                        mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                        mViewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_unselected)

                    }
                    else ->{
                        mViewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
                        mViewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                        // 未连接
                        mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                    }

                }
            }
        } else {
            mViewHolder.mLabel!!.visibility = View.GONE
            mViewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
            mViewHolder.mBlueUnSelectedLabel!!.text = "未连接"
            mViewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
        }

        // 只展示已配对的操作区域(避免出现连接未配对的蓝牙设备)
        mViewHolder.actionGroupView!!.visibility = if (item.bonded) View.VISIBLE else View.GONE
        mViewHolder.connectButton!!.isEnabled = !item.isConnecting
        mViewHolder.connectButton!!.text = if (item.isConnecting) "连接中" else "连接"
        mViewHolder.connectButton!!.visibility = if (!item.bonded || item.isConneted) View.GONE else View.VISIBLE
        // This field reports connected or connecting only for PRINT_TYPE items, so a weight device
        // reads "未连接" here even when its label above says "已连接".
        mViewHolder.connectionStatusTextView!!.text = when {
            item.deviceType == Contants.PRINT_TYPE && item.bonded && item.isConneted -> "已连接"
            item.deviceType == Contants.PRINT_TYPE && item.isConnecting -> "连接中"
            else -> "未连接"
        }
        // Only weight devices get a type suffix; every other type gets an empty string.
        mViewHolder.connectionTypeTextView!!.text = when {
            item.deviceType == Contants.WEIGHT_TYPE -> "（称重设备）"
            else -> ""
        }
        mViewHolder.disconnectButton!!.visibility = if (!item.bonded || !item.isConneted) View.GONE else View.VISIBLE
        // Unpairing is offered for every bonded device, whether it is connected or not.
        mViewHolder.dontMatchButton!!.visibility = if (!item.bonded) View.GONE else View.VISIBLE
    }
}
