package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ContentDetailDialogFragment
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortingCommodityGridAdapter(val mContext: Context) : MyBaseAdapter<SortingCommodityCustomerList>() {

    var selectedItem: SortingCommodityCustomerList? = null

    /**
     * 商品备注点击
     */
    inner class NoteClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val holder = (v?.tag as ViewHolder)

            // A second click on the already selected item opens the remark dialog instead of
            // changing the selection. With a null remark, nothing is shown.
            if (selectedItem == holder.item) {
                //显示备注详情
                var content = selectedItem?.productRemark
                if (content != null) {
                    var contentDetailDialogFragment = ContentDetailDialogFragment()
                    contentDetailDialogFragment.showContentDetailDialogFragment(activity.supportFragmentManager,"商品备注",content)
                }
            } else {
                // Unlocks the previously selected goods before locking the new ones. Only one item
                // stays locked, and the first selection passes null here.
                unlockGoods(selectedItem)
                lockGoods(holder)

                //设置选中项
                selectedItem = holder.item

                holder.position?.let {
                    val mSortingCommodityGridView = activity.findViewById<GridView>(R.id.mSortingCommodityGridView)
                    // Scrolls the newly selected item to the top of the grid. It is skipped when
                    // the holder has no position set.
                    mSortingCommodityGridView.smoothScrollToPositionFromTop(it, 0)
                }

                //更新数据
                notifyDataSetChanged()
            }
        }
    }

    inner class SaveAndPrintClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            var address =
                SPUtils.get(mContext, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()

            val printBluetoothUtils = PrintBluetoothUtils.getInstance()
            // An existing USB connection takes priority over Bluetooth and skips the saved-address
            // check.
            if (printBluetoothUtils.usbDeviceConnection != null) {
                checkCountAndSavePrint(v, true)
            } else if (address.isBlank()) {
                showDialogConnectPrintDeviceAndSetCurrentPrintView(v)
            } else {
                //连接已保存的打印设备
                Observable.create(SaveAndPrintOnSubscribe(address))
                    .compose(activity.bindToLifecycle<Any>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        SaveAndPrintOnNext(this, v),
                        SaveAndPrintOnError(this, v),
                        SaveAndPrintOnComplete,
                        SaveAndPrintOnSubscribeConsumer
                    )

            }
        }
    }

    inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Saves without printing. The false flag tells checkCountAndSavePrint not to print.
            checkCountAndSavePrint(v, false)
        }
    }

    inner class ViewHolder {
        var mLlClickNote: View? = null
        var contentGroup: ViewGroup? = null
        var leftPaddingView: View? = null
        var rightPaddingView: View? = null
        var outGroup: ViewGroup? = null
        var mStockout: View? = null
        var tvStockOut: TextView? = null
        var mSplitPrint: View? = null
        var mRepealView: View? = null
        var mRepealButton: View? = null
        var mBtnView: View? = null
        var gridGroup: ViewGroup? = null
        var mEditCount: TextView? = null
        var mSortingCommodityGridItemNote: TextView? = null
        var mGridItemSave: Button? = null
        var mGridItemSaveAndPrint: Button? = null
        var mSortingCommodityGridItemNoteLable: ImageView? = null

        var mSortingCommodityGridItemName: TextView? = null// 销售品名称：
        var position: Int? = null
        var item: SortingCommodityCustomerList? = null
        var gridBackground: ViewGroup? = null
        var mSortingCommodityGridItemPreviousCount: TextView? = null// 上次购买
        var mSortingCommodityGridItemLabel: View? = null// 标签
        //辅单位使用数量标签
        var auxCountTextView : TextView? = null
        var auxLayout: View? = null
        //辅单位数量textview
        var unitNameTextView1: TextView? = null
        //销售单位数量textview
        var unitNameTextView2: TextView? = null
        var unitNameTextView3: TextView? = null
        //辅单位上次购买标签
        var previousAuxCountTextView : TextView? = null
        var previousAuxCountTextView3 : TextView? = null
        //辅单位价格上次购买标签
        var previousAuxCountLayout: View? = null
        var previousAuxCountLayout3: View? = null

        var unitNameTextView4: TextView? = null

        var scalesButton: View? = null
        var scalesButton2: View? = null

        var unitNameText3: TextView? = null
    }


    companion object {
         // 重量模式
        val WEIGH_STATE = 1
        //键盘模式
        var KEYBOARD_STATE = 0
            /**
             * Readable everywhere but only settable inside this class.
             */
            private set
        var TAG: String = ""
        /**
         * Returns the item's rate, or 1.0 when no ViewHolder is found or the item or its rate is
         * null, so callers can always multiply by the result.
         */
        fun getRateByView(v: View?): Double {
            var viewHolder = findViewHolderByView(v)
            if(viewHolder != null && viewHolder?.item != null && viewHolder?.item?.rate != null){
                return viewHolder?.item?.rate!!
            }
            return 1.0
        }
        /**
         * 向上查找item根view上的ViewHolder
         */
        private fun findViewHolderByView(v: View?): ViewHolder? {
            LoggerUtils.debug(this,"findViewHolderByView")
            if (v == null) {
                return null
            }
            // Walks up the parent chain from the clicked view until it finds a view whose tag is a
            // ViewHolder, so a click on any nested child still resolves its grid item. Returns
            // null if the walk reaches a parent that is not a View, such as the root's view
            // parent.
            var view = v
            var tag = view?.tag
            if (tag != null && tag is ViewHolder) {
                return tag
            }

            while (view?.parent != null) {
                view = view?.parent as? View ?: return null
                tag = view?.tag
                if (tag != null && tag is ViewHolder) {
                    return tag
                }
            }
            return null
        }
    }
}
