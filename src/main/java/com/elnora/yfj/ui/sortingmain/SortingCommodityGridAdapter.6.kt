package com.elnora.yfj.ui.sortingmain

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.PopupWindow
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.GoodsLock
import com.elnora.yfj.model.SortingCommodityCustomerItems
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortingCommodityGridAdapter(
        internal val mContext: Context?,
        private val columnNum: Int
) : MyBaseAdapter<SortingCommodityCustomerList>() {

    /**
     * 商品选中状态
     * */
    internal var stateMap: MutableMap<String, Int>? = null
    private var isNeedToLockGoods = false
    var sortingWindow: PopupWindow? = null
    var goodsLock: GoodsLock = GoodsLock()
    private var loadingDialogFragment: LoadingDialogFragment? = null

    internal val activity: SortingCommodityMainActivity
        get() = mContext as SortingCommodityMainActivity

    private fun getScrollOffset(scrollToPos: Int, indexItem: Int): Float {
        val mVerticalSpacing = 0//上下设置的间距
        val mOffset = mVerticalSpacing
        val mSortingCommodityGridView = activity.findViewById<GridView>(R.id.mSortingCommodityGridView)
        val mScrollRows = (indexItem - scrollToPos) / 3
        println("SortingWindow  getScrollOffset  scrollToPos:" + scrollToPos + ",firstVisiblePosition:" + mSortingCommodityGridView.firstVisiblePosition + ",mScrollRows:" + mScrollRows)
        val mItemHeight = activity.resources.getDimension(R.dimen.dp176)
        // The result is always one item height, dp176, plus a spacing of 0; scrollToPos and
        // indexItem only feed the logged row count.
        return 1 * mItemHeight + mOffset
    }

    private fun selectItemView(viewHolder: ViewHolder?, isSelected: Boolean) {
        LoggerUtils.debug(this, "selectItemView：position=${viewHolder?.position},isSelected=$isSelected")
        if (viewHolder != null) {
            if (isSelected) {
                run {
                    (if (viewHolder.outGroup?.getTag(R.id.animator) == null) {
//                        选中状态：
                        val set = AnimatorSet()
                        val animator1 = ObjectAnimator.ofFloat(viewHolder.outGroup, "scaleX", 0.85f, 1f)
                        val animator2 = ObjectAnimator.ofFloat(viewHolder.outGroup, "scaleY", 0.85f, 1f)
                        set.play(animator1).with(animator2)
                        set.duration = 500
                        viewHolder.outGroup?.setTag(R.id.animator, set)
                        set
                    } else {
                        viewHolder.outGroup?.getTag(R.id.animator) as AnimatorSet?
                    })?.run {
                        start()
                    }
                }
                lockActivated(viewHolder)
                viewHolder.gridGroup?.isSelected = true
                viewHolder.mEditCount?.isSelected = true
                viewHolder.mBtnView?.visibility = View.VISIBLE
                // isNeedToLockGoods is cleared before lockGoods is called, so one request locks
                // only the first item selected after it.
                if (isNeedToLockGoods) {
                    isNeedToLockGoods = false
                    lockGoods(viewHolder)
                }
                // An item without an id, an id missing from stateMap, or a null stateMap is
                // treated as WEIGH_STATE.
                val state = stateMap?.run { viewHolder.item?.id?.let { this.get(it) } }
                        ?: WEIGH_STATE
                if (state == WEIGH_STATE) {
//                    称重状态
                    viewHolder.scalesButton?.visibility = View.GONE
                    viewHolder.scalesButton2?.visibility = View.GONE
                    // Only the selected item in weigh state becomes the weigh input target; the
                    // deselect branch clears the target only if it still points at this item's
                    // field.
                    activity.weighInputTextView = viewHolder.mEditCount
                } else {
                    viewHolder.scalesButton?.visibility = View.VISIBLE
                    viewHolder.scalesButton2?.visibility = View.INVISIBLE
                }
            } else {
                // The running animation is ended before the scale is set, because end() jumps to
                // its final value of 1 and would otherwise override the 0.85 deselected scale.
                viewHolder.outGroup?.run {
                    (getTag(R.id.animator) as AnimatorSet?)?.run {
                        end()
                    }
                }
                viewHolder.outGroup?.scaleX = 0.85f
                viewHolder.outGroup?.scaleY = 0.85f
                viewHolder.gridGroup?.isHovered = false
                viewHolder.gridGroup?.isSelected = false
                viewHolder.mEditCount?.isSelected = false
                viewHolder.mEditCount?.isActivated = false
                viewHolder.mBtnView?.visibility = View.GONE
                viewHolder.mRepealButton?.visibility = View.GONE
                viewHolder.scalesButton?.visibility = View.GONE
                viewHolder.scalesButton2?.visibility = View.GONE
                if (activity.weighInputTextView == viewHolder.mEditCount)
                    activity.weighInputTextView = null
            }
        }
    }


    fun lockActivated(viewHolder: ViewHolder) {
        // With three columns the highlight lives on the gridGroup inside sortingWindow's content
        // view, not on the grid cell, so both the check and the update use that view.
        val isActivated = if (columnNum == 3)
            sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered
        else
            viewHolder.gridGroup?.isHovered

        Log.e("smoothScrollToPosition", "lockActivated  isActivated:$isActivated")
        // The hover highlight is switched on only for the item whose id matches
        // goodsLock.detailId, only when lockState is 2, and only if it is not already hovered.
        if (isActivated != true && viewHolder.item?.id == goodsLock.detailId) {
            val lockState = goodsLock.lockState
            Log.e("smoothScrollToPosition", "lockActivated  lockState:$lockState")
            if (lockState == 2) {
                if (columnNum == 3) {
                    sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered = true
                } else {
                    viewHolder.gridGroup?.isHovered = true
                }
            }
        }
    }

    fun unlockActivated(viewHolder: ViewHolder) {
        val isActivated = if (columnNum == 3)
            sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered
        else
            viewHolder.gridGroup?.isHovered

        Log.e("smoothScrollToPosition", "unlockActivated  isActivated:$isActivated")
        // This mirrors lockActivated: the highlight is cleared only for the locked item and only
        // when its lockState is anything other than 2.
        if (isActivated == true && viewHolder.item?.id == goodsLock.detailId) {
            val lockState = goodsLock.lockState
            Log.e("smoothScrollToPosition", "unlockActivated  lockState:$lockState")
            if (lockState != 2) {
                if (columnNum == 3) {
                    sortingWindow?.contentView?.findViewById<View>(R.id.gridGroup)?.isHovered = false
                } else {
                    viewHolder.gridGroup?.isHovered = false
                }
            }
        }
    }

    /**
     * 保存全部数据
     */
    fun onSortingCommodityListSave(items: List<SortingCommodityCustomerList>, isPrint: Boolean) {
        val dataTextView = activity.weighInputTextView
        // The weigh input is detached while the batch save runs, and both the error and the
        // completion callbacks put the same view back, so scale readings do not go into a field
        // while its data is being submitted.
        activity.weighInputTextView = null
        if (isPrint) {
            onPrintLabel(items, true, false)
        }
        Observable.fromCallable {
            UIUtils.checkNetwork(activity)
            BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "正在批量提交分拣数据")
            val sortedItems = SortingCommodityCustomerItems()
            sortedItems.items = items
            val customer: SortingCommodityCustomerItems = JsonEngineUtil.fromJson(
                    JsonEngineUtil.toJson(sortedItems), SortingCommodityCustomerItems::class.java)
            // The cast keeps the copy typed as the adapter's item type, so previousCount can be
            // read and count written on each entry.
            val customerItems = customer.items as List<SortingCommodityCustomerList>
            customerItems.forEach {
                it.count = it.previousCount
            }

            // The body sent to the server is a JSON round-trip copy of items, so setting count to
            // previousCount on that copy leaves the on-screen items untouched until the request
            // succeeds.
            ApiManager.getApiService().toUpdateFreshOrder(
                    AppConfig.get().currentAccessToken!!,
                    activity.timeRange?.beginTime!!,
                    activity.timeRange?.endTime!!, JsonEngineUtil.toJson(customerItems)
            ).execute().run {
                body()
                // A non-null result from analyzeResponse is thrown inside the callable, so it
                // reaches the error callback on the main thread instead of completing.
                ApiException.analyzeResponse(this, ApiCode.TO_UPDATE_FRESH_ORDER)?.let {
                    BuglyLog.d(Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG, "批量提交分拣数据异常")
                    throw it
                }
            }
            Unit
        }.compose(activity.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
        }, {
            activity.weighInputTextView = dataTextView
            loadingDialogFragment?.dismiss()
            it.printStackTrace()
            UIUtils.handleError(mContext, it)
        }, {
            activity.weighInputTextView = dataTextView
            loadingDialogFragment?.dismiss()
            // The local items are marked updateStatus 1 and their counts reset only after the
            // server accepted the batch, so a failed save leaves them editable with their entered
            // counts.
            items.forEach {
                it.updateStatus = 1
                it.count = it.previousCount
            }
            if (isPrint) {
                mUpdateListener.invoke(
                        toAllItemsFinish(), true, false
                )
            } else {
                mUpdateListener.invoke(toAllItemsFinish(), true,  false)
            }
            ToastUtil.showToast(
                    mContext,
                    "数据保存成功"
            )
        }, {
            // This onSubscribe callback creates and shows the loading dialog before the background
            // work starts, and the error and completion callbacks dismiss it.
            loadingDialogFragment = LoadingDialogFragment()
            val bundle = Bundle()
            bundle.putString("msg", "保存数据中")
            loadingDialogFragment?.arguments = bundle
            loadingDialogFragment?.show(activity.supportFragmentManager, "LoadingDialogFragment")

        })

    }
}
