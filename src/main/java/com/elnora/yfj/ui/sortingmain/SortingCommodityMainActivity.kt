package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.util.UIUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class SortingCommodityMainActivity {

    /**
     * Opens the goods-type popup. The popup has up to three linked category columns, and each
     * column's items come from one fetched type list. typeThread is shared and holds the current
     * fetch subscription.
     */
    private class TypeButtonClickListener(private val activity: SortingCommodityMainActivity,
                                          private val typeThread: Ref.ObjectRef<Disposable>) : View.OnClickListener {

        /**
         * The sorting popup is dismissed first, so the two popups are never open at the same time.
         */
        override fun onClick(it: View) {

            // 关闭排序气泡窗口
            this.activity.sortingCommodityGridAdapter?.dismissWindow()

            // A previous fetch is disposed before a new one starts. Without this, repeated taps
            // would each open their own popup when their results arrive.
            if (null != this.typeThread.element) {
                this.typeThread.element!!.dispose()
            }

            // 获取商品分类的数据
            this.typeThread.element = Observable.create<List<GoodsType>>(goodsTypeSubscriber)
                    .compose(this.activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ goodsTypeList ->
                        println("查到数据")

                        // Only entries with typeLevel 1 go in the first column. Entries with a
                        // null level never appear here.
                        val rootList = ArrayList<GoodsType>()
                        for (goodsType in goodsTypeList) {
                            val typeLevel = goodsType.typeLevel
                            if (typeLevel != null && typeLevel == 1) {
                                rootList.add(goodsType)
                            }
                        }

                        // The inflated layout has four RecyclerViews, but the code below fills
                        // only the first three.
                        val view = LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_goods_type, null)
                        val recyclerView1 = view.findViewById<RecyclerView>(R.id.recyclerView)
                        val recyclerView2 = view.findViewById<RecyclerView>(R.id.recyclerView1)
                        val recyclerView3 = view.findViewById<RecyclerView>(R.id.recyclerView2)
                        val recyclerView4 = view.findViewById<RecyclerView>(R.id.recyclerView3)


                        // This synthetic "全部分类" entry is placed at index 0. Only its name is set.
                        // Tapping it goes to the branch that closes the popup and makes it the
                        // current type, unless its leafTypeFlag is "0".
                        val goodsType = GoodsType()
                        goodsType.name = "全部分类"
                        rootList.add(0, goodsType)

                        // 分类气泡窗口的列表适配器
                        val goodsTypeAdapter = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList)
                        recyclerView1!!.layoutManager = LinearLayoutManager(activity)
                        recyclerView1.adapter = goodsTypeAdapter

                        // 创建分类气泡窗口，参数：内容布局元素，宽度，高度
                        val popupWindow = PopupWindow(view, activity.resources.displayMetrics.widthPixels, activity.resources.displayMetrics.heightPixels / 2)
                        // Focusable plus outside-touchable lets a tap outside the popup or the
                        // back key dismiss it. Each dismissal fires the listener below.
                        popupWindow.isFocusable = true // 使其聚集
                        popupWindow.isOutsideTouchable = true // 设置允许在外点击消失
                        popupWindow.showAsDropDown(activity.findViewById(R.id.groupButton))
                        // The listener restores the default grey colour and drop-down arrow. The
                        // lines after it switch the button to green with a triangle while the
                        // popup is open.
                        popupWindow.setOnDismissListener {
                            // 气泡窗口消失时的回调方法
                            activity.findViewById<TextView>(R.id.typeButton).setTextColor(Color.parseColor("#444444"))
                            val drawable = activity.resources.getDrawable(R.drawable.ic_arrow_drop_down)
                            activity.findViewById<TextView>(R.id.typeButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                        }
                        activity.findViewById<TextView>(R.id.typeButton).setTextColor(Color.parseColor("#74bd4c"))
                        val drawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
                        activity.findViewById<TextView>(R.id.typeButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

                        // 给适配器添加单击事件
                        goodsTypeAdapter.setOnItemClickListener { adapter, view, position ->
                            println("被点击了" + position)
                            val oneGoodsType = goodsTypeAdapter.getItem(position)


                            // A leafTypeFlag of "0" marks a type that has children. Such a tap
                            // opens the next column and keeps the popup open. Any other flag, or a
                            // null item, goes to the else branch and selects the type.
                            if (oneGoodsType != null && oneGoodsType.leafTypeFlag == "0") {
                                // 如果获取的是非底层数据，即leafTypeFlag == "0"
                                val rootList1 = ArrayList<GoodsType>()
                                for (goodsType3 in goodsTypeList) {
                                    val typeLevel = goodsType3.typeLevel
                                    // Children are entries exactly one level deeper whose
                                    // parentTypeId equals the tapped id. For example, tapping a
                                    // level-1 type with id 7 lists the level-2 entries that have
                                    // parentTypeId 7.
                                    if (typeLevel == oneGoodsType.typeLevel!! + 1) {
                                        if (goodsType3.parentTypeId == oneGoodsType.id) {
                                            rootList1.add(goodsType3)
                                        }
                                    }
                                }
                                // The header row copies only the parent's name and id. Choosing it
                                // selects the whole parent category rather than a specific child.
                                val goodsType1 = GoodsType()
                                goodsType1.name = oneGoodsType.name
                                goodsType1.id = oneGoodsType.id
                                rootList1.add(0, goodsType1)
                                val goodsTypeAdapter1 = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList1)
                                recyclerView2!!.layoutManager = LinearLayoutManager(activity)
                                recyclerView2.adapter = goodsTypeAdapter1
                                // Deeper columns are cleared so they don't keep lists from an
                                // earlier, different selection.
                                recyclerView3!!.adapter = null
                                recyclerView4!!.adapter = null
                                // 给适配器添加单击事件
                                goodsTypeAdapter1.setOnItemClickListener { adapter, view, position ->
                                    println("被点击了" + position)
                                    val twoSelectedGoodsType = goodsTypeAdapter1.getItem(position)
                                    if (twoSelectedGoodsType != null && twoSelectedGoodsType.leafTypeFlag == "0") {
                                        val rootList2 = ArrayList<GoodsType>()
                                        for (goodsType in goodsTypeList) {
                                            val typeLevel = goodsType.typeLevel
                                            if (typeLevel == twoSelectedGoodsType.typeLevel!! + 1) {
                                                if (goodsType.parentTypeId == twoSelectedGoodsType.id) {
                                                    rootList2.add(goodsType)
                                                }
                                            }
                                        }
                                        val goodsType2 = GoodsType()
                                        goodsType2.name = twoSelectedGoodsType.name
                                        goodsType2.id = twoSelectedGoodsType.id
                                        rootList2.add(0, goodsType2)
                                        val goodsTypeAdapter2 = activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, rootList2)
                                        recyclerView3!!.layoutManager = LinearLayoutManager(activity)
                                        recyclerView3.adapter = goodsTypeAdapter2
                                        // The fourth column is cleared each time the third column
                                        // is refilled.
                                        recyclerView4!!.adapter = null
                                        // 给适配器添加单击事件
                                        goodsTypeAdapter2.setOnItemClickListener { adapter, view, position ->
                                            println("被点击了" + position)
                                            val threeSelectedGoodsType = goodsTypeAdapter2.getItem(position)
                                            // In the third column, only items whose flag is not
                                            // "0" do anything. Tapping an item with children here
                                            // leaves the popup open and changes nothing.
                                            if (threeSelectedGoodsType!!.leafTypeFlag != "0") {
                                                popupWindow.dismiss()

                                                // 遍历商品分类，并获取选择分类下的所有分类
                                                activity.currentGoodsType = threeSelectedGoodsType
                                                // The list is cleared before pickGoodsTypes fills
                                                // it. This way it holds only the types under the new
                                                // selection, computed from the full fetched list.
                                                activity.goodsTypeChilds.clear()
                                                activity.pickGoodsTypes(activity.goodsTypeChilds, goodsTypeList, activity.currentGoodsType)

                                                val typeButton = activity.findViewById<TextView>(R.id.typeButton)
                                                typeButton.text = activity.currentGoodsType.name
                                                println("点击---第2层-->" + activity.currentGoodsType.id)

                                                // When groupType is 1, the commodity view is rebuilt
                                                // with the current sort settings. Otherwise the
                                                // already-loaded list is re-sorted in place. That
                                                // happens only if a list has been loaded; if not,
                                                // nothing refreshes.
                                                if (activity.groupType == 1) {
                                                    activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                                                } else {
                                                    if (null != activity.mCurrentSortingCommodityList) {
                                                        activity.updateSortingCommodityForPosition(activity.mCurrentSortingCommodityList!!, activity.mCommoditySummarySortType)
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // This branch handles a second-column item that is a leaf,
                                        // or a null item. It selects the item and closes the
                                        // popup, the same as in the other columns.
                                        popupWindow.dismiss()

                                        // 遍历商品分类，并获取选择分类下的所有分类
                                        activity.currentGoodsType = twoSelectedGoodsType!!
                                        activity.goodsTypeChilds.clear()
                                        activity.pickGoodsTypes(activity.goodsTypeChilds, goodsTypeList, activity.currentGoodsType)

                                        val typeButton = activity.findViewById<TextView>(R.id.typeButton)
                                        typeButton.text = activity.currentGoodsType.name
                                        println("点击---第2层-->" + activity.currentGoodsType.id)

                                        if (activity.groupType == 1) {
                                            activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                                        } else {
                                            if (null != activity.mCurrentSortingCommodityList) {
                                                activity.updateSortingCommodityForPosition(activity.mCurrentSortingCommodityList!!, activity.mCommoditySummarySortType)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This branch handles a first-column item that is a leaf,
                                // including the synthetic "全部分类" entry when its flag is not "0".
                                popupWindow.dismiss()

                                // 遍历商品分类，并获取选择分类下的所有分类
                                activity.currentGoodsType = oneGoodsType!!
                                activity.goodsTypeChilds.clear()
                                activity.pickGoodsTypes(activity.goodsTypeChilds, goodsTypeList, activity.currentGoodsType)

                                val typeButton = activity.findViewById<TextView>(R.id.typeButton)
                                typeButton.text = activity.currentGoodsType.name
                                println("点击---第2层-->" + activity.currentGoodsType.id)

                                if (activity.groupType == 1) {
                                    activity.initSortingCommodityView(activity.mCommoditySortType, activity.mCommoditySummarySortType)
                                } else {
                                    if (null != activity.mCurrentSortingCommodityList) {
                                        activity.updateSortingCommodityForPosition(activity.mCurrentSortingCommodityList!!, activity.mCommoditySummarySortType)
                                    }
                                }
                            }
                        }

                    }, { error ->
                        UIUtils.handleError(activity, error)
                        error.printStackTrace()
                    }, {
                        // finish
                    }) {
                    }
        }
    }

    /**
     * Runs on the subscribing thread and makes a blocking call to fetch the customer types. Values
     * are emitted only when an access token exists and the response has data.items. In any other
     * case the stream completes without emitting.
     */
    private object CustomerTypeListSubscriber : ObservableOnSubscribe<List<CustomerType>> {
        override fun subscribe(emitter: ObservableEmitter<List<CustomerType>>) {
            try {
                val accessToken = AppConfig.getCurrentAccessToken()
                if (null != accessToken) {
                    // execute() is synchronous. It relies on subscribeOn placing this call off the
                    // main thread.
                    val response = ApiManager.getApiService().getCustomerTypeList(accessToken).execute()
                    val result = response.body()
                    var items: List<CustomerType>? = null
                    if (null != result) {
                        // A non-successful HTTP response has a null body, so it ends up here as
                        // "no items" rather than as an error.
                        val apiData = result!!.data
                        if (null != apiData) {
                            items = apiData!!.items
                        }
                    }
                    if (null != items) {
                        emitter.onNext(items)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // tryOnError is used so that a failure after the downstream has been disposed is
                // dropped, not thrown as an undeliverable error.
                emitter.tryOnError(ex)
            } finally {
                // onComplete runs after every path, including the error path. Once onError has
                // been delivered, the Rx contract makes this call a no-op.
                emitter.onComplete()
            }
        }
    }
}
