/*
 * Shows Bluetooth search results as list rows with the device name, its bond and connection state,
 * and connect, disconnect and unpair buttons. getView inflates a row or reuses one, tags it with a
 * ViewHolder holding the row's position, remembers the row in viewSet, and binds it through
 * bindItemView. bindItemView calls onVisibleItem to set the state-dependent views, then sets the
 * name. The adapter is the click listener for all three buttons, and it finds the clicked item by
 * climbing from the button to its row. updateViewByItem redraws one item's row in place after its
 * flags change. The context is cast to WeighBluetoothSettingActivity to reach the service binder
 * and the fragment manager, so the adapter works only inside that activity.
 */
package com.elnora.yfj.ui.wbs

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.ui.sortingmain.MyBaseAdapter
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils

class BlueDeviceListAdapter(private val mContext: Context) :
    MyBaseAdapter<BluetoothDeviceSearch>(), View.OnClickListener {

    /**
     * Every row view that getView has returned, kept so that an item can be traced back to the row
     * now showing it. A recycled row is added again, but the set holds each view only once.
     */
    private val viewSet: MutableSet<View> = mutableSetOf()

    /**
     * Climbs the parent chain from a clicked child until it reaches the row whose id getView set
     * to R.id.itemView, and returns that row's ViewHolder tag. It returns null if it reaches a
     * view with no parent first. Each parent on the way is cast to View.
     */
    private fun getViewHolderByView(view: View): ViewHolder? {
        var tmpView: View = view
        while (true) {
            if (tmpView.id == R.id.itemView) {
                return tmpView.tag as ViewHolder
            }
            if (tmpView.parent == null) {
                return null
            }
            tmpView = tmpView.parent as View
        }
    }

    /**
     * Searches the remembered rows in order. A row matches when the item at the position its
     * holder last bound equals the given item, so a recycled row matches whatever it shows now.
     * Returns the first match, or null.
     */
    private fun getViewByItem(item: BluetoothDeviceSearch): View? {
        viewSet.forEach {
            if (it.tag != null) {
                val viewHolder = it.tag as ViewHolder
                if (getItem(viewHolder.position!!) == item) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Maps the clicked view to its row's holder, then to the item at that holder's position.
     * Returns null when there is no row or the position was never set.
     */
    private fun getItemByView(view: View): BluetoothDeviceSearch? {
        val viewHolder = getViewHolderByView(view)
        return if (viewHolder == null) null else viewHolder.position?.let { getItem(it) }
    }

    /**
     * Rebinds only the row that currently shows this item, for example after the disconnect
     * handler clears its flags. Does nothing if no remembered row shows the item.
     */
    fun updateViewByItem(item: BluetoothDeviceSearch) {
        LoggerUtils.debug(this, "updateViewByItem.item=${item}")
        val viewByItem = getViewByItem(item)
        LoggerUtils.debug(this, "viewByItem=${viewByItem}")
        if (viewByItem != null) {
            val viewHolder = viewByItem.tag as ViewHolder
            bindItemView(item, viewHolder)
        }

    }

    /**
     * onVisibleItem runs first. Then the row shows the trimmed name, or the trimmed address when
     * hasLength rejects the name. item.device must not be null.
     */
    private fun bindItemView(item: BluetoothDeviceSearch, viewHolder: ViewHolder) {
        LoggerUtils.debug(this, "bindItemView")
        onVisibleItem(item, viewHolder)

        val deviceName = item.device!!.name
        val deviceAddress = item.device!!.address
        if (AndroidUtils.hasLength(deviceName)) {
            viewHolder.mConnectedDeviceName!!.text = deviceName!!.trim()
        } else {
            viewHolder.mConnectedDeviceName!!.text = deviceAddress!!.trim()
        }

    }

    /**
     * Connecting goes through the binder the activity holds. Nothing happens if the item has no
     * device or the binder is null.
     */
    fun connectDevice(deviceItem: BluetoothDeviceSearch) {
        val device = deviceItem.device
        if (device != null) {
            val binder: WeighService.MyBinder? =
                (mContext as WeighBluetoothSettingActivity).mWeighServiceBinder
            binder?.connectBluetoothDevice(device)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.connectButton -> {
                LoggerUtils.debug(this, "连接")
                val clickedItem = getItemByView(v!!)
                connectDevice(clickedItem!!)
            }

            // Disconnect calls the binder, then clears both flags on the item and redraws its row
            // at once.
            R.id.disconnectButton -> {
                LoggerUtils.debug(this, "断开")
                val clickedItem = getItemByView(v!!)
                if (clickedItem != null) {
                    val binder: WeighService.MyBinder? =
                        (mContext as WeighBluetoothSettingActivity).mWeighServiceBinder
                    binder?.disConnect()
                    clickedItem.isConneted = false
                    clickedItem.isConnecting = false
                    updateViewByItem(clickedItem)
                }
            }

            // The device is not unpaired here. A confirmation dialog with action type
            // "cancelMatch" is shown, and the item is placed in the dialog's arguments under the
            // key "BluetoothDeviceSearch". The arguments bundle must already exist after the
            // setters, or the !! throws.
            R.id.dontMatchButton -> {
                LoggerUtils.debug(this, "取消配对")
                val clickedItem = getItemByView(v!!)
                val dialogFragment = ConfirmDialogFragment()
                    .setMsg("取消与 ${getItemByView(v)?.getUiName()} 设备配对？")
                    .setOkText("确定")
                    .setCancelText("取消")
                    .setActionType("cancelMatch")
                dialogFragment.arguments!!
                    .putSerializable("BluetoothDeviceSearch", clickedItem!!)
                dialogFragment.show(
                    (mContext as WeighBluetoothSettingActivity).supportFragmentManager,
                    "cancelMatchDialog"
                )
            }
        }
    }

    /**
     * A new row is inflated only when there is no convertView to reuse. A reused row brings its
     * holder back from its tag.
     */
    @SuppressLint("MissingPermission")
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        var convertViewNotNull: View? = convertView
        val viewHolderNotNull: ViewHolder?
        if (convertView == null) {
            viewHolderNotNull = ViewHolder()
            convertViewNotNull =
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_bluetooth_device, viewGroup, false)
            convertViewNotNull?.run {
                // This id is the marker that getViewHolderByView climbs to. Without it, no button
                // click can find its item.
                this.id = R.id.itemView

                viewHolderNotNull!!.mConnectedDeviceName =
                    convertViewNotNull.findViewById(R.id.mConnectedDeviceName)
                viewHolderNotNull.mBlueUnSelectedLabel =
                    convertViewNotNull.findViewById(R.id.mBlueUnSelectedLabel)
                viewHolderNotNull.mBlueItemSelectedLabel =
                    convertViewNotNull.findViewById(R.id.mBlueItemSelectedLabel)

                viewHolderNotNull.mLabel = convertViewNotNull.findViewById(R.id.mLabel)

                viewHolderNotNull.actionGroupView =
                    convertViewNotNull.findViewById(R.id.actionGroupView)

                viewHolderNotNull.connectButton =
                    convertViewNotNull.findViewById(R.id.connectButton)
                viewHolderNotNull.disconnectButton =
                    convertViewNotNull.findViewById(R.id.disconnectButton)
                viewHolderNotNull.dontMatchButton =
                    convertViewNotNull.findViewById(R.id.dontMatchButton)

                // Listeners are attached once per inflated row. On a recycled row the holder's
                // position, refreshed below, decides which item a click acts on.
                viewHolderNotNull.connectButton?.setOnClickListener(this@BlueDeviceListAdapter)
                viewHolderNotNull.disconnectButton?.setOnClickListener(this@BlueDeviceListAdapter)
                viewHolderNotNull.dontMatchButton?.setOnClickListener(this@BlueDeviceListAdapter)

                viewHolderNotNull.connectionStatusTextView =
                    convertViewNotNull.findViewById(R.id.connectionStatusTextView)

                viewHolderNotNull.connectionTypeTextView =
                    convertViewNotNull.findViewById(R.id.connectionTypeTextView)

                this.tag = viewHolderNotNull
            }


        } else {
            viewHolderNotNull = convertView.tag as ViewHolder
        }
        // The position is set on every call, because a recycled row may now show a different item.
        // getItemByView and getViewByItem both read it.
        viewHolderNotNull!!.position = position

        val item = getItem(position)
        bindItemView(item, viewHolderNotNull!!)

        // The row is added after binding. The set keeps a recycled row from being listed twice.
        viewSet.add(convertViewNotNull!!)

        return convertViewNotNull
    }

    /**
     * Sets the status label, icon, action group and buttons from bonded, isConneted, isConnecting
     * and deviceType. For a bonded row the label reads connected in color c7 or not connected in
     * c13. Weight and print types get a selected or unselected icon, and other types hide the
     * icon. Example: a bonded weight device that is not connected shows ic_blue_weight_unselected
     * with the not-connected text.
     */
    private fun onVisibleItem(item: BluetoothDeviceSearch, viewHolder: ViewHolder) {
        LoggerUtils.debug(this, "onVisibleItem.item=${item},viewHolder=${viewHolder}")
        //<editor-fold desc="logic">

        if (item.bonded) {
            // mLabel is hidden in the bonded branch and in the unbonded branch alike.
            viewHolder.mLabel!!.visibility = View.GONE
            if (item.isConneted) {
                when (item.deviceType) {
                    Contants.WEIGHT_TYPE -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        viewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                        viewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_selected)
                    }

                    Contants.PRINT_TYPE -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        viewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                        viewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_selected)
                    }

                    else -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
                        viewHolder.mBlueUnSelectedLabel!!.text = "已连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                    }
                }
            } else {
                when (item.deviceType) {
                    Contants.WEIGHT_TYPE -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        viewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                        viewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_unselected)
                    }

                    Contants.PRINT_TYPE -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        viewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                        viewHolder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_unselected)
                    }

                    else -> {
                        viewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
                        viewHolder.mBlueUnSelectedLabel!!.text = "未连接"
                        viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                    }
                }

            }

        } else {
            // Unbonded devices read as not connected, with no icon, whatever the row showed before.
            viewHolder.mLabel!!.visibility = View.GONE
            viewHolder.mBlueItemSelectedLabel!!.visibility = View.GONE
            viewHolder.mBlueUnSelectedLabel!!.text = "未连接"
            viewHolder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
        }

        //</editor-fold>
        //<editor-fold desc="view">

        //允许操作
        viewHolder.actionGroupView!!.visibility =
            if (item.bonded) View.VISIBLE else View.GONE            //已经配对的才允许操作
        //连接按钮
        viewHolder.connectButton!!.isEnabled = !item.isConnecting                 //连接中不能再次连接
        // Example: a row that is bonded, not connected and connecting shows the connect button
        // disabled, with the connecting text. Once isConneted is true, this button is hidden and
        // the disconnect button shows instead.
        viewHolder.connectButton!!.text = if (item.isConnecting) "连接中" else "连接"
        viewHolder.connectButton!!.visibility =
            if (item.bonded && !item.isConneted) View.VISIBLE else View.GONE

        // Only the weight type can read connected or connecting. Connected also needs bonded and
        // is checked before connecting. Every other type reads not connected, whatever its flags,
        // and a print device also gets the print-device type label below.
        val charSequence =
            if (item.deviceType == Contants.WEIGHT_TYPE && item.bonded && item.isConneted) {
                "已连接"
            } else if (item.deviceType == Contants.WEIGHT_TYPE && item.isConnecting) {
                "连接中"
            } else "未连接"

        LoggerUtils.debug(this, "item.deviceType=${item.deviceType}")
        LoggerUtils.debug(this, "item.bonded=${item.bonded}")
        LoggerUtils.debug(this, "item.isConneted=${item.isConneted}")
        LoggerUtils.debug(this, "charSequence=$charSequence")
        viewHolder.connectionStatusTextView!!.text = charSequence
        viewHolder.connectionTypeTextView!!.text =
            if (item.deviceType == Contants.PRINT_TYPE) "（打印设备）" else ""

        //断开连接按钮
        viewHolder.disconnectButton!!.visibility =
            if (item.bonded && item.isConneted) View.VISIBLE else View.GONE

        //取消配对按钮
        viewHolder.dontMatchButton!!.visibility = if (item.bonded) View.VISIBLE else View.GONE

        //</editor-fold>

    }

    /**
     * Caches a row's child views and the adapter position last bound, and is stored as the row's
     * tag. Its fields stay null until getView fills them, and the binding code dereferences them
     * with !!, so the layout must hold every id looked up.
     */
    inner class ViewHolder {
        /**
         * Null only until getView first binds the row.
         */
        var position: Int? = null

        var mConnectedDeviceName: TextView? = null
        var mBlueUnSelectedLabel: TextView? = null
        var mBlueItemSelectedLabel: ImageView? = null
        var connectionStatusTextView: TextView? = null      //已连接、未连接、连接中
        var connectionTypeTextView: TextView? = null        //连接的蓝牙设备类型

        var mLabel: View? = null
        //以下按钮
        var actionGroupView: View? = null
        var connectButton: Button? = null
        var disconnectButton: Button? = null
        var dontMatchButton: View? = null
    }
}
