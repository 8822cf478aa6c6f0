/*
 * Fills a list of Bluetooth search results with one row per BluetoothDeviceSearch, reusing row
 * views through a ViewHolder kept in the view tag. getView inflates or recycles the row, lets
 * onVisibleItem set the status area, then shows the device name, or the MAC address when there is
 * no name. The status area appears only for bonded devices. The connected flag picks the text and
 * colour, and deviceType picks the weight or printer icon.
 */
package com.elnora.yfj.ui.bluetooth

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.model.BluetoothDeviceSearch
import com.elnora.yfj.ui.sortingmain.MyBaseAdapter
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.Contants

class BlueDeviceListAdapter(private val mContext: Context) : MyBaseAdapter<BluetoothDeviceSearch>() {


    @SuppressLint("MissingPermission")
    override
    fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        // A local copy shadows the parameter so it can be replaced by a newly inflated view.
        var convertView: View? = convertView
        val holder: ViewHolder
        // findViewById runs only when a row is first inflated; recycled rows get their views from
        // the stored holder.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_bluetooth_device, viewGroup, false)
            holder.mConnectedDeviceName = convertView.findViewById(R.id.mConnectedDeviceName)
            holder.mBlueUnSelectedLabel = convertView.findViewById(R.id.mBlueUnSelectedLabel)
            holder.mBlueItemSelectedLabel = convertView.findViewById(R.id.mBlueItemSelectedLabel)
            holder.mLabel = convertView.findViewById(R.id.mLabel)
            convertView.setTag(holder)
        } else {
            holder = convertView.tag as ViewHolder
        }
        val item = getItem(position)
        onVisibleItem(item, holder)
        // The item must carry a device; a null device throws here.
        val mBluetoothDevice = item.device!!
        val deviceName = mBluetoothDevice.name
        val macAddress = mBluetoothDevice.address
        // When AndroidUtils.hasLength rejects the name, the row falls back to the MAC address,
        // e.g. "00:11:22:33:44:55".
        if (AndroidUtils.hasLength(deviceName)) {
            holder.mConnectedDeviceName!!.text = deviceName.trim()
        } else {
            holder.mConnectedDeviceName!!.text = macAddress.trim()
        }
        return convertView!!
    }

    private fun onVisibleItem(item: BluetoothDeviceSearch, holder: ViewHolder) {
        // Comparing with true treats a null bonded flag the same as false.
        if (item.bonded == true) {
            holder.mLabel!!.visibility = View.VISIBLE
            if (item.isConneted == true) {
                // Connected rows get the text "已连接" ("connected") in colour c7. Weight and print
                // types also get their selected icon.
                when (item.deviceType) {
                    Contants.WEIGHT_TYPE -> {
                        holder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        holder.mBlueUnSelectedLabel!!.text = "已连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                        holder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_selected)
                    }
                    Contants.PRINT_TYPE -> {
                        holder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        holder.mBlueUnSelectedLabel!!.text = "已连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                        holder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_selected)
                    }
                    else -> {
                        // Other device types hide the icon instead of setting one.
                        holder.mBlueItemSelectedLabel!!.visibility = View.GONE
                        holder.mBlueUnSelectedLabel!!.text = "已连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c7))
                    }
                }
            } else {
                // Unconnected rows mirror the connected case with "未连接" ("not connected"), colour
                // c13 and the unselected icons.
                when (item.deviceType) {
                    Contants.WEIGHT_TYPE -> {
                        holder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        holder.mBlueUnSelectedLabel!!.text = "未连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                        holder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_weight_unselected)
                    }
                    Contants.PRINT_TYPE -> {
                        holder.mBlueItemSelectedLabel!!.visibility = View.VISIBLE
                        holder.mBlueUnSelectedLabel!!.text = "未连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                        holder.mBlueItemSelectedLabel!!.setImageResource(R.drawable.ic_blue_print_unselected)
                    }
                    else -> {
                        holder.mBlueItemSelectedLabel!!.visibility = View.GONE
                        holder.mBlueUnSelectedLabel!!.text = "未连接"
                        holder.mBlueUnSelectedLabel!!.setTextColor(mContext.resources.getColor(R.color.app_color_c13))
                    }
                }
            }
        } else {
            // Only the container is hidden; the text, colour and icon a recycled row had before
            // stay set underneath it.
            holder.mLabel!!.visibility = View.GONE
        }
    }

    /**
     * Fields stay null until getView fills them on inflation, which is why every use above asserts
     * non-null.
     */
    inner class ViewHolder {
        var mConnectedDeviceName: TextView? = null
        var mBlueUnSelectedLabel: TextView? = null
        var mBlueItemSelectedLabel: ImageView? = null
        var mLabel: View? = null
    }
}
