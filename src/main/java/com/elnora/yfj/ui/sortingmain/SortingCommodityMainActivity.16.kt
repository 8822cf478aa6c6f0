/*
 * Drives a sorting screen's drop-down lists, hides the search keyboard on outside taps, and
 * connects to the weighing service. Each inner adapter draws one list and marks the row whose id
 * or value equals a selection field held by the activity (groupGoods, groupCustomer,
 * currentGoodsType, customerType, status or the two sort-type fields). Changing one of those
 * fields and then rebinding the list moves the checkmark. WeightConnection stores the service
 * binder and then calls connectWeighAndReadData. checkUpdateDelayed runs a five-second pause off
 * the main thread, tied to the activity lifecycle.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.graphics.Color
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.model.SortName
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.LoggerUtils
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The activity also receives callbacks from the confirm dialog, the number keyboard dialog and the
 * APK installer through the listener interfaces it implements.
 */
class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener, OnInstallApkListener {

//region Field

    /** 本地商品的排序规则 */
    var mCommoditySortType: Long = 0
    /** 本地商品汇总的排序规则 */
    var mCommoditySummarySortType: Long = 0

    /**
     * Selection compared by GroupAdapter when it is built with isGoods true; groupCustomer plays
     * the same role when isGoods is false.
     */
    private var groupGoods: Group = Group()
    private var groupCustomer: Group = Group()


    /**
     * Row model for StatusAdapter; both fields may be null, and rows are matched by value, not by
     * name.
     */
    class Status {
        var name: String? = null
        var value: Int? = null
    }

    /**
     * Current status choice; its value starts as null, so any row whose value is also null shows
     * as checked until this is replaced.
     */
    private var status: Status = Status()

    private var currentGoodsType: GoodsType = GoodsType()

    private var customerType: CustomerType = CustomerType()

//endregion Field



    //region private fun checkUpdateDelayed()

    /**
     * 延迟检查更新
     */
    private fun checkUpdateDelayed() {
        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed")
        // The source emits no item: it sleeps, then completes, so the completion Action is the
        // callback that marks the end of the delay.
        Observable.create<Boolean> {
            LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onDoing")
            // Blocking here is acceptable only because subscribeOn moves this body onto the io
            // scheduler rather than the main thread.
            Thread.sleep(5000)
            it.onComplete()
        }
                .compose(this@SortingCommodityMainActivity.bindToLifecycle<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    @Throws(Exception::class)
                    override fun accept(result: Boolean) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onNext(result=$result)")
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onError")
                        throwable.printStackTrace()
                    }
                }, object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onComplete")
                    }
                }, object : Consumer<Disposable> {
                    @Throws(Exception::class)
                    override fun accept(disposable: Disposable) {
                        LoggerUtils.debug(this@SortingCommodityMainActivity, "checkUpdateDelayed.onSubscribe")
                    }
                })
    }

    //endregion private fun checkUpdateDelayed()


    //region override fun dispatchTouchEvent()

    /**
     * 设置搜索框点击以后，键盘点击空白失去焦点
     */

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The event is assumed non-null; a null one would throw here. Only ACTION_DOWN is
        // inspected, so moves and releases pass straight through.
        when (ev!!.action) {
            MotionEvent.ACTION_DOWN -> {
                //获取当前焦点视图
                val view = currentFocus
                // The test uses whichever view has focus, but the cursor and keyboard changes
                // below always target searchEditText.
                if (isShouldHideInput(view, ev)) {
                    // Gating on the visible cursor means the keyboard is hidden once per tap-away;
                    // later outside taps find the cursor already off and do nothing.
                    if(findViewById<EditText>(R.id.searchEditText).isCursorVisible){//判断光标是否显示
                        findViewById<EditText>(R.id.searchEditText).isCursorVisible=false//隐藏光标
                        //隐藏键盘
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchEditText).windowToken, 0)
                    }
                }
            }
        }
        // Always handing the event on keeps the tapped view working even when the keyboard was
        // just hidden.
        return super.dispatchTouchEvent(ev)
    }
    //判断当前触摸区域是否应该隐藏输入法
    private fun isShouldHideInput(view: View?, event: MotionEvent): Boolean {
        // Null focus or a focused non-EditText view never triggers hiding.
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的位置
            view.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + view.height
            val right = left + view.width
            // Bounds come from window coordinates and the comparisons are strict. For example, an
            // EditText at (20,100) sized 300x48 keeps taps with x in 21..319 and y in 101..147; a
            // tap at (50,200) lies below it and returns true, and a tap exactly on an edge counts
            // as outside.
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                false
            } else {
                true
            }
        }
        return false
    }

    //endregion override fun dispatchTouchEvent()

//region Adapter

    inner class GroupAdapter(layout: Int, data: List<Group>?, isGoods: Boolean) : BaseQuickAdapter<Group, BaseViewHolder>(layout, data) {
        var mIsGoods: Boolean = false

        init {
            mIsGoods = isGoods
        }

        override fun convert(helper: BaseViewHolder?, item: Group?) {
            helper?.setText(R.id.groupNameTextView, item?.groupName)
            println("mGroupType:" + mIsGoods)
            // The flag picks which activity selection to compare against. If that selection's id
            // is null, every item with a null id is drawn as checked.
            val currentSelectId: Long? = if (mIsGoods) groupGoods.id else groupCustomer.id
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                if (item?.id == currentSelectId) {
                    // Green text plus a visible check mark marks the selected row; every other row
                    // gets grey text and a hidden mark, because recycled holders must be reset
                    // both ways.
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }


    /**
     * 排序下拉框的adapter
     */
    inner class SortAdapter(layout: Int, data: List<SortName>?, private val isSortCommodity: Boolean) : BaseQuickAdapter<SortName, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
            // 设置勾选状态
            var isChecked = false
            println("-----------SortAdapter: " + mCommoditySortType + ",---" + mCommoditySummarySortType)
            // Selection is read from the activity fields at bind time. Both start at 0, so the row
            // whose id is 0 is checked until a field changes and the list is rebound.
            if (isSortCommodity) {
                isChecked = item?.id == mCommoditySortType
            } else {
                isChecked = item?.id == mCommoditySummarySortType
            }

            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                if (isChecked) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 客户类型Adapter
     */
    inner class CustomerTypeAdapter(layout: Int, data: List<CustomerType>?) : BaseQuickAdapter<CustomerType, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: CustomerType?) {
            helper?.setText(R.id.groupNameTextView, item?.name)
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                // Compared against the activity's customerType, which is replaced by a new
                // selection rather than edited in place.
                if (item?.id == customerType.id) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }

    inner class GoodsTypeAdapter(layout: Int, data: List<GoodsType>?) : BaseQuickAdapter<GoodsType, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: GoodsType?) {
            // The first row always shows the fixed label regardless of its item's name, but its
            // checked state is still decided by that item's id.
            if (helper?.adapterPosition == 0) {
                helper?.setText(R.id.groupNameTextView, "全部分类")
            } else {
                helper?.setText(R.id.groupNameTextView, item?.name)
            }
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)

            if (checkImageView != null) {
                if (item?.id == currentGoodsType.id) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
            // 设置分类箭头的显示状态
            val toRightImageView = helper?.getView<ImageView>(R.id.toRight)
            if (toRightImageView != null) {
                // The arrow shows only when leafTypeFlag is exactly the string "0"; null or any
                // other value hides it.
                toRightImageView.visibility = if (item?.leafTypeFlag == "0") View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 状态下拉框
     */
    inner class StatusAdapter(layout: Int, data: List<Status>?) : BaseQuickAdapter<Status, BaseViewHolder>(layout, data) {

        override fun convert(helper: BaseViewHolder?, item: Status?) {
            helper?.setText(R.id.groupNameTextView, item?.name)
            // 设置勾选状态
            val checkImageView = helper?.getView<ImageView>(R.id.checkImageView)
            if (checkImageView != null) {
                // Matching uses the Int value, so two rows sharing a value would both be checked.
                if (item?.value == status.value) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                    checkImageView.visibility = View.VISIBLE
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                    checkImageView.visibility = View.GONE
                }
            }
        }
    }
    //endregion Adapter

//region Class

    /**
     * 称重的服务
     */
    inner class WeightConnection : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only logs; the stored binder is left as it was.
            BuglyLog.d(TAG, "onServiceDisconnected：name=$name")
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            BuglyLog.d(TAG, "onServiceConnected：name=$name,binder=$binder")
            // The cast throws if the service returns a null binder or a binder of another type.
            // The binder is stored before connectWeighAndReadData is called.
            mWeighServiceBinder = binder as WeighService.MyBinder

            // 读取称重的数值
            connectWeighAndReadData()
        }
    }

    /**
     * 表示一次调用的返回结果
     *
     * @param <T> 数据类型
     */
    class CallResult<T>(
            /** 返回的类型 */
            var type: String? = null,

            /** 返回的数据 */
            var data: T? = null)


//endregion Class

    companion object {
        /**
         * Simple class name, used as the tag for the BuglyLog messages in WeightConnection.
         */
        val TAG: String = SortingCommodityMainActivity::class.java.simpleName
    }
}
