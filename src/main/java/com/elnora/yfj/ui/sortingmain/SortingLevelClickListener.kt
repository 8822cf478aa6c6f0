/*
 * Opens a drop-down list of customer levels when clicked. Each click cancels the previous query,
 * loads the customer-type list, puts an all-levels entry first and shows the list in a two-column
 * grid inside a PopupWindow under groupButton. While the popup is open, levelButton is
 * highlighted, and dismissing the popup restores it. Picking an entry stores it as the activity's
 * customerType, shows its name on levelButton and rebuilds the commodity view.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elnora.yfj.R
import com.elnora.yfj.model.CustomerType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class SortingLevelClickListener(private val activity: SortingCommodityMainActivity) : View.OnClickListener {
    /**
     * Latest customer-type query subscription; null until the first click, kept so the next click
     * can dispose it.
     */
    private var levelThread: Disposable? = null

    override fun onClick(it: View) {
        activity.sortingCommodityGridAdapter?.dismissWindow() //关闭弹窗

        // Without this, two quick clicks could each deliver a list and open two popups.
        levelThread?.dispose() //取消上一次的查询
        // The query runs on an IO thread and results arrive on the main thread, where the popup
        // views are built.
        levelThread = Observable.create(SortingCommodityMainActivity.CustomerTypeListSubscriber)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<CustomerType>> {
                    override fun accept(customerTypeList: List<CustomerType>) {
                        println("查到数据")
                        val view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_group, null)
                        val groupRecyclerView = view.findViewById<RecyclerView>(R.id.group)
                        val customerTypeAll = CustomerType()
                        customerTypeAll.name = "全部级别"
                        (customerTypeList as MutableList<CustomerType>).add(0, customerTypeAll)
                        val customerTypeAdapter = activity.CustomerTypeAdapter(R.layout.popupwindow_group_item, customerTypeList)
                        groupRecyclerView.layoutManager = GridLayoutManager(activity, 2)
                        groupRecyclerView.adapter = customerTypeAdapter

                        val screenWidth = activity.resources.displayMetrics.widthPixels //屏幕的宽度
                        // Integer division: a 1920-pixel-high screen gives a 960-pixel popup, and
                        // 1921 also gives 960.
                        val screenHeight = activity.resources.displayMetrics.heightPixels / 2 //屏幕高度的一半
                        val popupWindow = PopupWindow(view, screenWidth, screenHeight) //新建popupwindow对象
                        popupWindow.isFocusable = true //设置可获取焦点
                        popupWindow.isOutsideTouchable = true //使弹窗以外的地方也可以点击
                        popupWindow.showAsDropDown(activity.findViewById(R.id.groupButton)) //弹窗位于按钮下
                        // Runs on any dismissal, whether from an outside tap or an item pick, and
                        // undoes the highlight set just below.
                        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {
                                activity.findViewById<TextView>(R.id.levelButton).setTextColor(Color.parseColor("#444444"))
                                val drawable = activity.resources.getDrawable(R.drawable.ic_arrow_drop_down)
                                activity.findViewById<TextView>(R.id.levelButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                            }
                        })

                        activity.findViewById<TextView>(R.id.levelButton).setTextColor(Color.parseColor("#74bd4c"))
                        val drawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
                        activity.findViewById<TextView>(R.id.levelButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

                        //弹窗中的单条点击后事件
                        customerTypeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                            popupWindow.dismiss()
                            // Position 0 yields the all-levels entry, whose only field set here is
                            // its name.
                            activity.customerType = customerTypeAdapter.getItem(position)!!
                            activity.findViewById<TextView>(R.id.levelButton).apply {
                                text = activity.customerType.name
                            }

                            // Rebuilds the commodity view with the activity's current sort
                            // settings after customerType has changed.
                            activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                        }

                    }

                }, CustomerTypeErrorConsumer, CustomerTypeCompleteAction, CustomerTypeDisposableConsumer)
    }
}
