/*
 * Hosts the sorting screen, where a grid of commodities or customers is filtered, sorted and
 * searched. On creation it restores the saved goods and customer groups from shared preferences as
 * JSON, starts WeighService and registers with EventBus. Each filter button either opens a
 * ListPopupWindow built from fixed labels, or first runs a DAO lookup in Observable.just("").map{}
 * passed through uiTransformer() and then shows a list. Every filter, sort and search change ends
 * in initSortingCommodityView(leftSort, rightSort), which rebuilds the grid from the current
 * group, status, type and search state. setContentView must run before any of the synthetic view
 * properties are touched.
 */
package com.elnora.yfj.ui.sortingmain

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.CustomerList
import com.elnora.yfj.model.CustomerType
import com.elnora.yfj.model.GLModel
import com.elnora.yfj.model.GoodsType
import com.elnora.yfj.model.Group
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.UIUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_sorting_commodity_main.*
import org.greenrobot.eventbus.EventBus

/**
 * Takes callbacks from the confirm dialog, the number keyboard dialog and the APK installer; those
 * methods are declared elsewhere in this class.
 */
class SortingCommodityMainActivity : BaseActivity(),
        ConfirmDialogFragment.ConfirmListener,
        NumberKeyboardDialogFragment.EditorListener,
        NumberKeyboardDialogFragment.NumberKeyboardListener,
        OnInstallApkListener {

    /**
     * Replaced in onCreate by the stored JSON. If nothing is stored, it falls back to the JSON of
     * this empty Group.
     */
    var groupGoods = Group()//商品分组
    var groupCustomer = Group()//客户分组
    /**
     * A null value means no status filter; 0 and 1 are the two states offered in the status popup.
     */
    var status = Status()//状态选择
    var currentGoodsType = GoodsType()//商品类型
    var goodsTypeChilds = ArrayList<GoodsType>()
    var customerType = CustomerType()//客户级别
    /**
     * Set to 1 when the screen sorts by goods and to 2 when it sorts by customers, based on
     * TYPE_SELECTED_SORTING.
     */
    private var groupType = 1
    private lateinit var weighServiceIntent: Intent
    /**
     * Index of the selected row in the left sort popup, compared with the row position to decide
     * the highlight and whether a click changes anything.
     */
    private var mCommoditySortType: Long = 0L//左边的分类
    /**
     * The same for the right sort popup. A choice in one popup passes 99L in place of the other
     * index.
     */
    private var mCommoditySummarySortType: Long = 0L//右边的分类
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null

    /**
     * One entry of the status popup: name is the shown label and value is the filter code, left
     * null for the "all" entry.
     */
    class Status {
        var name: String? = null
        var value: Int? = null
    }

    /**
     * Wires every control on the screen and loads the first page of the grid with both sort
     * indexes at their initial 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sorting_commodity_main)

        // The stored value defaults to the JSON of the current empty Group, so fromJson always
        // gets a string. The cast is needed because SPUtils.get returns Any.
        groupGoods = JsonEngineUtil.fromJson(SPUtils.get(this, Contants.TYPE_GROUP_GOODS, JsonEngineUtil.toJson(groupGoods)) as String, Group::class.java)
        groupCustomer = JsonEngineUtil.fromJson(SPUtils.get(this, Contants.TYPE_GROUP_CUSTOMER, JsonEngineUtil.toJson(groupCustomer)) as String, Group::class.java)
        // Kept in a field so the same Intent can be reused after the service is started here on
        // every onCreate.
        weighServiceIntent = Intent(this@SortingCommodityMainActivity, WeighService::class.java)
        this@SortingCommodityMainActivity.startService(weighServiceIntent)

        // Defaults to true (goods) when nothing is stored. It is compared with == true below
        // because the value comes back untyped.
        val isGoods = SPUtils.get(this, Contants.TYPE_SELECTED_SORTING, true)
        statusButton.text = status.name
        typeButton.text = currentGoodsType!!.name
        println("ThreadMode  isGoods:" + isGoods + ",groupGoods:" + groupGoods.toString())
        println("ThreadMode  groupCustomer:" + groupCustomer!!.toString())
        groupButton.text = groupGoods!!.groupName
        customerButton.text = groupCustomer!!.groupName

        // Both branches hide levelButton; only groupType and the search hint differ.
        if (isGoods == true) {
            groupType = 1
            levelButton.visibility = View.GONE
            searchEditText.hint = "请输入商品名称"
        } else {
            groupType = 2
            levelButton.visibility = View.GONE
            searchEditText.hint = "请输入客户名称"
        }

        //加载引导页
        initGuidePage()
        // The view tag holds the current layout mode as a Boolean, so the click handler can read
        // it without a field.
        var isNineItem = SPUtils.get(this@SortingCommodityMainActivity, Contants.IS_NINE_ITEM, false) as Boolean
        toggleLayout.tag = isNineItem
        // The icon shows the mode you can switch to: in nine-item mode the four-grid icon is
        // shown, and the other way round.
        if (isNineItem)
            toggleLayout.setImageResource(R.drawable.ic_four_grid)
        else
            toggleLayout.setImageResource(R.drawable.ic_nine_grid)
        // Flips the mode, saves it and re-lays out the grid from the adapter's current data
        // without querying again. The adapter's popup is closed first so it is not left over the
        // rebuilt cells.
        toggleLayout.setOnClickListener {
            val isNine = toggleLayout.tag as Boolean
            if (isNine)
                toggleLayout.setImageResource(R.drawable.ic_nine_grid)
            else
                toggleLayout.setImageResource(R.drawable.ic_four_grid)
            toggleLayout.tag = !isNine
            SPUtils.put(this@SortingCommodityMainActivity, Contants.IS_NINE_ITEM, !isNine)
            val adapter = (mSortingCommodityGridView.adapter)
            if (adapter is SortingCommodityGridAdapter) {
                val findAll = adapter.listData
                if (findAll != null) {
                    getSortingCommodityGridAdapter()?.dismissWindow()
                    toUpdateSortingCommodityCustomerList(findAll!!)
                }
            }
        }

        // First load, using the sort indexes 0L and 0L.
        initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)

        onClickErrorPage()
        EventBus.getDefault().register(this)
        checkUpdateDelayed()
        // Captured by the click lambdas below; each tap replaces the stored Disposable.
        var groupThread: Disposable? = null
        var customerThread: Disposable? = null

        // The *Name arrays give the popup row labels and the *Name2 arrays give the button text
        // after a choice. The left popup takes its count from mCommodityName2 but its text from
        // mCommodityName, so mCommodityName needs at least as many entries.
        val mCommodityName = resources.run { getStringArray(R.array.list_sort_name) }
        val mCommodityName2 = resources.run { getStringArray(R.array.list_sort_name2) }
        val mCommoditySummaryName = resources.run { getStringArray(R.array.list_sort_summary_name) }
        val mCommoditySummaryName2 = resources.run { getStringArray(R.array.list_sort_summary_name2) }
        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp50)
        val padding = resources.getDimensionPixelSize(R.dimen.dp12)
        val padding7 = resources.getDimensionPixelSize(R.dimen.dp6)
        // Builds a new popup on each tap. A vertical offset of minus the anchor's height places it
        // over the button instead of under it.
        mCommoditySort.setOnClickListener {


            val listPopupWindow = ListPopupWindow(this@SortingCommodityMainActivity)
            listPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            listPopupWindow!!.anchorView = mCommoditySort
            listPopupWindow!!.verticalOffset = -mCommoditySort.height
            listPopupWindow!!.horizontalOffset = 0
            listPopupWindow!!.width = resources.getDimensionPixelSize(R.dimen.dp72)
            listPopupWindow!!.height = resources.getDimensionPixelSize(R.dimen.dp100)
            listPopupWindow!!.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return mCommodityName2.size
                }

                override fun getItem(position: Int): Any? {
                    return mCommodityName2[position]
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                @SuppressLint("SetTextI18n")
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val textView = TextView(this@SortingCommodityMainActivity)
                    textView.minWidth = listPopupWindow!!.width
                    textView.minHeight = itemHeight
                    textView.setPadding(padding7, 0, padding, 0)
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.setTextColor(Color.BLACK)
                    textView.text = mCommodityName[position]
                    // Only the row that matches the current left sort index gets the white-on-blue
                    // highlight.
                    if (mCommoditySortType == position.toLong()) {
                        textView.setTextColor(Color.WHITE)
                        textView.setBackgroundColor(resources.getColor((android.R.color.holo_blue_light)))
                    } else {

                        textView.setBackgroundColor(resources.getColor((android.R.color.transparent)))
                    }
                    return textView
                }
            })
            listPopupWindow!!.setOnItemClickListener { parent, view, position, id ->

                if (mCommoditySortType != position.toLong()) {
                    mCommoditySort.text = mCommodityName2[position]
                    initSortingCommodityView(position.toLong(), 99L)
                }

                listPopupWindow!!.dismiss()
            }
            // overLayIn(mCommoditySort) is applied as the popup opens, and
            // overLayOut(mCommoditySort) runs 1000 ms after it closes, posted on the main looper.
            listPopupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener {
                Handler(Looper.getMainLooper()).postDelayed({
                    overLayOut(mCommoditySort)

                }, 1000)
            })
            listPopupWindow!!.setModal(true)
            listPopupWindow!!.show()
            overLayIn(mCommoditySort)

        }
        // Mirrors the left sort popup. Here count, items and row text all come from
        // mCommoditySummaryName, and the button text comes from mCommoditySummaryName2.
        mCommoditySummarySort.setOnClickListener {

            val listPopupWindow = ListPopupWindow(this@SortingCommodityMainActivity)
            listPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            listPopupWindow!!.anchorView = mCommoditySummarySort
            listPopupWindow!!.verticalOffset = -mCommoditySummarySort.height
            listPopupWindow!!.horizontalOffset = 0
            listPopupWindow!!.width = resources.getDimensionPixelSize(R.dimen.dp72)
            listPopupWindow!!.height = resources.getDimensionPixelSize(R.dimen.dp100)
            listPopupWindow!!.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return mCommoditySummaryName.size
                }

                override fun getItem(position: Int): Any? {
                    return mCommoditySummaryName[position]
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                @SuppressLint("SetTextI18n")
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val textView = TextView(this@SortingCommodityMainActivity)
                    textView.minWidth = listPopupWindow!!.width
                    textView.minHeight = itemHeight
                    textView.setPadding(padding, 0, 0, 0)
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.text = mCommoditySummaryName[position]
                    textView.setTextColor(Color.BLACK)
                    if (mCommoditySummarySortType == position.toLong()) {
                        textView.setTextColor(Color.WHITE)
                        textView.setBackgroundColor(resources.getColor((android.R.color.holo_blue_light)))
                    } else {
                        textView.setBackgroundColor(resources.getColor((android.R.color.transparent)))
                    }
                    return textView
                }
            })
            listPopupWindow!!.setOnItemClickListener { parent, view, position, id ->

                if (mCommoditySummarySortType != position.toLong()) {
                    mCommoditySummarySort.text = mCommoditySummaryName2[position]
                    initSortingCommodityView(99L, position.toLong())
                }
                listPopupWindow!!.dismiss()
            }
            listPopupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener {
                Handler(Looper.getMainLooper()).postDelayed({
                    overLayOut(mCommoditySummarySort)

                }, 1000)
            })
            listPopupWindow!!.setModal(true)
            listPopupWindow!!.show()
            overLayIn(mCommoditySummarySort)

        }


        // Looks up the groups for the current groupType through groupEntityDao, then passes the
        // result to showGroupList. No check is made for a running lookup, so each tap starts
        // another one.
        groupButton.setOnClickListener(View.OnClickListener {

            groupThread = Observable.just("")
                    .map {
                        groupEntityDao!!.findByType(groupType)
                    }
                    .compose(uiTransformer())
                    .subscribe {
                        showGroupList(it)
                    }
        })
        customerButton.setOnClickListener(View.OnClickListener {

            // In company mode the customer lists are filtered by checkedCompanyId, whose !! throws
            // if it is null. Otherwise every customer list is read.
            customerThread = Observable.just("")
                    .map {
                        val groupList: List<CustomerList>
                        //客户分组数据
                        if (GLModel.isCompanyModel()) {
                            groupList = customerDao!!.findAllAndCustomerListCompanyChecky(GLModel.checkedCompanyId!!)
                        } else {
                            groupList = customerDao!!.findAllAndCustomerListChecky()
                        }

                        groupList

                    }
                    .compose(uiTransformer())
                    .subscribe {
                        // The result is cast to a MutableList so showGroupCustomerList can take
                        // it.
                        showGroupCustomerList(it as MutableList<CustomerList>?)
                    }


        })
        // Offers three fixed choices: all (value null), 0 and 1. The popup height is set to 3 ×
        // dp50 so every row fits.
        statusButton.setOnClickListener {

            val listPopupWindow = ListPopupWindow(this@SortingCommodityMainActivity)
            val dataMap = mutableListOf<Status>(Status().apply { name = "全部状态" }, Status().apply {
                value = 0
                name = "未称"
            }, Status().apply {
                value = 1
                name = "已称"
            })
            listPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            listPopupWindow!!.anchorView = statusButton
            listPopupWindow!!.verticalOffset = resources.getDimensionPixelOffset(R.dimen.dp5)
            listPopupWindow!!.horizontalOffset = -listPopupWindow!!.width
            listPopupWindow!!.width = resources.getDimensionPixelSize(R.dimen.dp160)
            listPopupWindow!!.height = dataMap.size * resources.getDimensionPixelSize(R.dimen.dp50)
            listPopupWindow!!.setAdapter(object : BaseAdapter() {
                override fun getCount(): Int {
                    return dataMap.size
                }

                override fun getItem(position: Int): Any? {
                    return dataMap[position]
                }

                override fun getItemId(position: Int): Long {
                    return 0
                }

                @SuppressLint("SetTextI18n")
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val textView = TextView(this@SortingCommodityMainActivity)
                    textView.minWidth = listPopupWindow!!.width
                    textView.minHeight = resources.getDimensionPixelSize(R.dimen.dp50)
                    textView.setPadding(resources.getDimensionPixelSize(R.dimen.dp12), 0, 0, 0)
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.text = dataMap[position].name
                    textView.setTextColor(Color.BLACK)
                    // The row position is shifted by one to match value: row 1 matches 0 and row 2
                    // matches 1. Row 0 gives -1, which never equals null, so the "all" row is
                    // never highlighted.
                    if (status!!.value == position - 1) {
                        textView.setTextColor(Color.WHITE)
                        textView.setBackgroundColor(resources.getColor((android.R.color.holo_blue_light)))
                    } else {
                        textView.setBackgroundColor(resources.getColor((android.R.color.transparent)))
                    }
                    return textView
                }
            })
            listPopupWindow!!.setOnItemClickListener { parent, view, position, id ->

                status = dataMap[position]
                statusButton.text = status!!.name
                initSortingCommodityView(mCommoditySortType, mCommoditySummarySortType)
            }

            listPopupWindow!!.setModal(true)
            listPopupWindow!!.show()
        }
        // While an earlier type lookup has not terminated, isDisposed is false and new taps are
        // ignored. Before the first tap the value is null, so the check passes.
        var typeThread: Disposable? = null
        typeButton.setOnClickListener(View.OnClickListener {

            if (typeThread?.isDisposed == false) {
                return@OnClickListener
            }
            typeThread = Observable.just("")
                    .map {
                        // Reads the top-level goods types (parent 0L) for show types "0" and "1".
                        // In company mode it uses checkedCompanyId, otherwise currentCompanyId.
                        goodsTypeDao?.run {
                            if (GLModel.isCompanyModel()) {
                                findByCompanyChildIdsCompanyLiangkindShowtypePar(GLModel.checkedCompanyId!!, mutableListOf(
                                        "0",
                                        "1"
                                ), 0L)
                            } else {
                                findByCompanyChildIdsCompanyLiangkindShowtypePar(GLModel.currentCompanyId, mutableListOf(
                                        "0",
                                        "1"
                                ), 0L)
                            }
                        }

                    }
                    .compose(uiTransformer())
                    .subscribe {
                        // A "全部分类" entry with no id is placed before the real types to serve as
                        // the no-filter choice.
                        showGroupTypeList(mutableListOf<GoodsType>(GoodsType().apply {
                            name = "全部分类"
                        }).apply {
                            addAll(it!!)
                        })
                    }


        })
        var levelThread: Disposable? = null
        levelButton.setOnClickListener(View.OnClickListener {

            // Uses the same guard as typeButton, so only one level lookup runs at a time.
            if (levelThread?.isDisposed == false) {
                return@OnClickListener
            }
            levelThread = Observable.just("")
                    .map {
                        // In company mode the levels come from all companyChildIds; otherwise they
                        // come from currentCompanyId only.
                        if (GLModel.isCompanyModel()) {
                            customerTypeDao?.run {
                                findByCompanyChildIdsAndAll(GLModel.companyChildIds)
                            }
                        } else {
                            customerTypeDao?.run {
                                findByCompanyCompanyIdAndAll(GLModel.currentCompanyId)
                            }
                        }

                    }
                    .compose(uiTransformer())
                    .subscribe {
                        // Prepends a "全部级别" entry with no id, as the type list does.
                        showCustomerLevelList(mutableListOf<CustomerType>(CustomerType().apply {
                            name = "全部级别"
                        }).apply {
                            addAll(it!!)
                        })
                    }

        })
        //清空选项
        clearCateButton.setOnClickListener {

            getSortingCommodityGridAdapter()?.dismissWindow()
            // Resets and reloads only when at least one filter holds a value. With nothing
            // selected, the tap only closes the adapter popup.
            if (groupGoods.id != null
                    || groupCustomer.id != null
                    || status.value != null
                    || currentGoodsType.id != null
                    || customerType.id != null) {
                // The labels depend on getGroupType(): with type 1, groupGoods reads "全部商品" and
                // groupCustomer reads "全部客户"; with type 2 the two labels swap.
                groupGoods = Group().apply {
                    groupName = if (getGroupType() == 1) "全部商品" else "全部客户"
                }
                groupCustomer = Group().apply {
                    groupName = if (getGroupType() == 1) "全部客户" else "全部商品"
                }
                groupButton.text = groupGoods!!.groupName
                customerButton.text = groupCustomer!!.groupName
                status = Status().apply {
                    name = "全部状态"
                }
                statusButton.text = "全部状态"
                // A new GoodsType and an empty child list drop any chosen type along with its
                // sub-types before the label is set.
                currentGoodsType = GoodsType()
                goodsTypeChilds = ArrayList()
                currentGoodsType!!.name = "全部分类"
                typeButton.text = "全部分类"
                customerType = CustomerType().apply {
                    name = "全部级别"
                }
                initSortingCommodityView(getMCommoditySortType(), getMCommoditySummarySortType())
            }
        }


        // Closes the adapter popup first, then hides the keyboard and runs the search.
        searchButton.setOnClickListener {

            getSortingCommodityGridAdapter()?.dismissWindow()
            hideSoftInputAndSearch()
        }

        // These three images belong to the guide shown by initGuidePage; each hides itself when
        // tapped.
        simpleDraweeView3.setOnClickListener {

            simpleDraweeView3.visibility = View.GONE
        }
        simpleDraweeView2.setOnClickListener {

            simpleDraweeView2.visibility = View.GONE
        }
        simpleDraweeView.setOnClickListener {
            simpleDraweeView.visibility = View.GONE
        }

        UIUtils.attatchClearButton(searchEditText = searchEditText, clearButton = clearButton)

        // Hides the cursor and the keyboard, resets the search state with initSearchInfo, and
        // reloads the grid with the current sort indexes.
        clearButton.setOnClickListener {
            searchEditText.isCursorVisible = false
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchEditText.windowToken, 0)
            initSearchInfo()
            initSortingCommodityView(getMCommoditySortType(), getMCommoditySummarySortType())
        }
        // The cursor stays hidden until the field is tapped, so the box does not look active
        // before the user chooses it.
        searchEditText.isCursorVisible = false
        searchEditText.setOnClickListener {
            getSortingCommodityGridAdapter()?.dismissWindow()
            searchEditText.isCursorVisible = true
        }
        // Returning true consumes the keyboard's search action. Other actions return false and get
        // the default handling.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInputAndSearch()

                return@setOnEditorActionListener true
            }
            false
        }
        // Called last, once every view listener is in place.
        registerBluetoothReceiver()
    }

}
