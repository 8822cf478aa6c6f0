/*
 * Shows a filter side menu built from a customer-type list stored as JSON in shared preferences,
 * laid out in a four-column grid of label, date and selectable text cells. The user can switch the
 * time basis through a popup, change the date range through WheelDialogFragment, and toggle text
 * cells. On OK, the selected cells are joined into comma-separated pay-status and level-id strings
 * and passed to the host's ConfirmListener. customerTypeList, startDate, endDate and mType are
 * shared by the dialog, its adapter and the click handlers. showConfirm must set the arguments
 * before onViewCreated reads them, and onAttach takes the listener from the host context.
 */
package com.elnora.yfj.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fasterxml.jackson.core.type.TypeReference
import com.elnora.yfj.R
import com.elnora.yfj.model.CustomerType2
import com.elnora.yfj.model.SortName
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.DateUtils
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.tencent.bugly.crashreport.BuglyLog

import kotlinx.android.synthetic.main.dialog_menu.*
import kotlinx.android.synthetic.main.popupwindow_sorting.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * A dialog fragment that handles its own button clicks and receives the date range chosen in
 * WheelDialogFragment through onConfirmOK.
 */
class MenuDialogFragment : DialogFragment(), WheelDialogFragment.ConfirmListener, View.OnClickListener {

    /**
     * Parsed from preferences in setAdapter and replaced on every reset; index 0 is treated as the
     * time-basis label and index 1 as the date-range cell.
     */
    var customerTypeList: MutableList<CustomerType2>? = null

    /**
     * Set in onAttach only when the host context implements the interface; while it is null, OK
     * and cancel do nothing.
     */
    var confirmListener: ConfirmDialogFragment.ConfirmListener? = null
    /**
     * Time basis: 1 makes onClick send deliveryTime and any other value sends createTime; it also
     * matches the index of the chosen entry in list_time_name.
     */
    var mType: Long = 0
    /**
     * Assigned in onViewCreated before any click can read them; a missing argument becomes an
     * empty string.
     */
    lateinit var startDate: String
    lateinit var endDate: String

    override fun onClick(v: View?) {
        println("id--->"+v?.id)
        when (v?.id) {
            R.id.btnOk -> {
                // Requires the actionType argument, set through showConfirm or setActionType, and
                // throws if arguments are absent.
                val actionType = arguments!!["actionType"] as String
                val strType: String = if (mType == 1L) {
                    "deliveryTime"
                } else {
                    "createTime"
                }
                var stringPayStatus = StringBuilder()
                var stringLevelId = StringBuilder()
                // Without a stored customer type list no adapter was set, and nothing is selected.
                val data = recyclerView.adapter as? MenuAdapter
                // Selected items with payStatus -1 add their id to the level list, and all other
                // selected items add their payStatus. For example, selected ids 3 and 7 with
                // payStatus -1 plus one item with payStatus 2 give levels "3,7" and pay status
                // "2".
                data?.data.orEmpty().let { list ->
                    for (customerType2 in list) {
                        if (customerType2.isSelected) {
                            if (customerType2.payStatus == -1) {
                                stringLevelId.append(",${customerType2.id}")
                            } else {
                                stringPayStatus.append(",${customerType2.payStatus}")
                            }
                        }
                    }

                    // Drops the leading comma left by the append pattern; an empty selection is
                    // sent as the single value "0".
                    if (stringLevelId.toString().isNotEmpty()) {
                        stringLevelId.deleteCharAt(0)
                    } else {
                        stringLevelId.append("0")
                    }
                    if (stringPayStatus.isNotEmpty()) {
                        stringPayStatus.deleteCharAt(0)
                    } else {
                        stringPayStatus.append("0")
                    }
                }
                // Only printed, not passed on.
                val msg =
                    "刷选条件-->${startDate.toString()},${endDate.toString()},${strType}"+",:${stringPayStatus}"+",:${stringLevelId}"
                println(msg)
                // The receiver reads the values by position: actionType, start date, end date,
                // time field name, pay statuses, then level ids.
                confirmListener?.run {
                    onConfirmOK(
                        this@MenuDialogFragment, *arrayOf(
                            actionType,
                            startDate.toString(),
                            endDate.toString(),
                            strType,
                            //支付状态
                            stringPayStatus.toString(),
                            stringLevelId.toString()
                        )
                    )
                }
            }
            // Reset reloads the list from preferences, discarding toggled selections, and restores
            // the dates and type from the arguments.
            R.id.btnReset -> setAdapter()
            // Tapping the area around the menu cancels it
            R.id.menuContainer -> confirmListener?.run {
                onConfirmCancel(this@MenuDialogFragment, arguments!!["actionType"] as String)
            }
        }
    }

    /**
     * Called back from the wheel dialog with the chosen time basis and dates. It renames item 0
     * for that basis and writes the formatted range into item 1, then refreshes both cells. If
     * formatting throws, item 1 keeps its old text, but the new dates are already stored.
     */
    override fun onConfirmOK(actionType: Long, startDate: String, endDate: String) {
        this.mType = actionType
        this.startDate = startDate
        this.endDate = endDate
        val type0 = customerTypeList?.get(0)
        if (actionType == 1L) {
            type0?.name= "交货日期"
        } else {
            type0?.name= "下单时间"
        }

        try {
            val strStartDate = DateUtils.getDateStrFormatStr(startDate)
            val strEndDate = DateUtils.getDateStrFormatStr(endDate)
            val type1 = customerTypeList?.get(1)
            type1?.name=strStartDate + " — " + strEndDate
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The wheel opens only from a date cell bound by this adapter, so the adapter is set
        // whenever this runs.
        val data = recyclerView.adapter as MenuAdapter
        data.updateItem(0,2)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless dialog using the app's base dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Base_Dialog_Style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Applies the right-side window animation; the window exists once super has built the
        // dialog.
        dialog.window!!.attributes.windowAnimations = R.style.base_dialog_right_anim
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.dialog_menu, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The listener is taken from the host activity context, not from a target or parent
        // fragment.
        if (context is ConfirmDialogFragment.ConfirmListener) {
            confirmListener = context
        } else {
            BuglyLog.e(
                TAG, "未实现ConfirmListener，无法监听二次确认对话框事件"
            )
        }
    }

    /**
     * Builds a fresh Bundle that replaces any arguments set earlier through the chainable setters,
     * then shows the dialog on the back stack so Back pops it.
     */
    fun showConfirm(
        supportFragmentManager: FragmentManager?,
        type: Long,
        startDate: String?,
        endDate: String?,
        actionType: String
    ) {
        val args = Bundle()
        args.putLong("type", type)
        args.putString("startDate", startDate)
        args.putString("endDate", endDate)
        args.putString("actionType", actionType)
        arguments = args
        val ft = supportFragmentManager?.beginTransaction()
        ft?.addToBackStack(null)
        show(ft, TAG)
    }

    /**
     * Each setter keeps the existing Bundle and adds one key, so the calls can be chained in any
     * order before showing.
     */
    fun setMsg(msg: String): MenuDialogFragment {
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("msg", msg)
        arguments = args
        return this
    }

    fun setTitle(title: String): MenuDialogFragment {
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("title", title)
        arguments = args
        return this
    }

    fun setOkText(okText: String): MenuDialogFragment {
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("okText", okText)
        arguments = args
        return this
    }

    fun setCancelText(cancelText: String): MenuDialogFragment {
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("cancelText", cancelText)
        arguments = args
        return this
    }

    fun setActionType(actionType: String): MenuDialogFragment {
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("actionType", actionType)
        arguments = args
        return this
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and touches outside the window do not dismiss the dialog; tapping
        // menuContainer is the cancel route.
        isCancelable = false
        startDate = arguments?.getString("startDate") ?: ""
        endDate = arguments?.getString("endDate") ?: ""
        mType = arguments?.getLong("type") ?: 0
        btnOk.setOnClickListener(this)
        btnReset.setOnClickListener(this)
        menuContainer.setOnClickListener(this)
        // In SortingCommodityMainActivity, label and date cells span the full row of 4 and text
        // cells take 1, so chips sit four to a row. In other hosts, and when the list is null,
        // every cell takes 1 span.
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // This reads customerTypeList directly, which is the same list instance the
                // adapter holds after setAdapter.
                return if (activity is SortingCommodityMainActivity) {
                    val customerType2 = customerTypeList?.get(position)
                    customerType2?.run {
                        if (isLabel) {
                            4
                        } else {
                            if (isDate) {
                                4
                            } else {
                                1
                            }
                        }

                    } ?: 1

                } else {
                    1
                }
            }
        }
        val manager = GridLayoutManager(context, 4)
        manager.setSpanSizeLookup(spanSizeLookup)
        recyclerView.layoutManager = manager
        setAdapter()
    }

    @Suppress("UNCHECKED_CAST")
    private fun setAdapter() {
        try {
            // Reads the stored JSON, defaulting to an empty string when the key is absent.
            var json = SPUtils.get(this.context, Contants.CUSTOMER_TYPE, "") as String
            // An empty value leaves any previous list and adapter untouched.
            if (!TextUtils.isEmpty(json)) {
                customerTypeList = JsonEngineUtil.fromJson(
                    json,
                    object : TypeReference<MutableList<CustomerType2?>?>() {}) as MutableList<CustomerType2>?
                customerTypeList?.let { list ->
                    startDate = arguments?.getString("startDate") ?: ""
                    // Re-read from the arguments so a reset also undoes date and type changes made
                    // through the wheel or the popup.
                    endDate = arguments?.getString("endDate") ?: ""
                    mType = arguments?.getLong("type") ?: 0
                    val adapter = MenuAdapter(this.context, list)
                    recyclerView.adapter = adapter
                }
            }
        } catch (e: Exception) {
            // A parse failure is only printed, and the previous adapter stays in place.
            e.printStackTrace()
        }
    }

    /**
     * Chooses one of three cell layouts per item: isLabel takes priority over isDate, and
     * everything else is a selectable text cell.
     */
    inner class MenuAdapter(context: Context, list: MutableList<CustomerType2>) :
        RecyclerView.Adapter<MenuAdapter.MenuHolder?>() {
        var mContext = context
        var data = list
        override fun getItemViewType(position: Int): Int {
            val customerType = data[position]
            return when {
                customerType.isLabel -> TYPE_LABEL
                customerType.isDate -> TYPE_DATE
                else -> {
                    TYPE_TEXT
                }
            }
        }

        fun updateItem(index: Int) {
            if (data == null) {
                return
            }
            // Ignores out-of-range positions instead of passing them to RecyclerView.
            if (index >= 0 && index < data.size) {
                notifyItemChanged(index)
            }
        }

        fun updateItem(index: Int, itemCount: Int) {
            if (data == null) {
                return
            }
            // The whole range must fit in the list; for example, updateItem(0, 2) needs at least
            // two items.
            if (index >= 0 && index + itemCount <= data.size) {
                notifyItemRangeChanged(index, itemCount)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MenuHolder {
            val holder: MenuHolder
            val view: View
            when (viewType) {
                TYPE_LABEL -> {
                    view = LayoutInflater.from(mContext)
                        .inflate(R.layout.dialog_menu_item_label, null, false)
                    holder = MenuHolder(view, viewType)
                }

                TYPE_DATE -> {
                    view = LayoutInflater.from(mContext)
                        .inflate(R.layout.dialog_menu_item_date, null, false)
                    holder = MenuHolder(view, viewType)
                }
                else -> {
                    view = LayoutInflater.from(mContext)
                        .inflate(R.layout.dialog_menu_item, null, false)
                    holder = MenuHolder(view, viewType)
                }
            }
            return holder
        }

        /**
         * Each bind creates a new MenuClick that captures this position and item, so clicks always
         * act on the currently bound item.
         */
        override fun onBindViewHolder(holder: MenuHolder?, position: Int) {
            val viewType = getItemViewType(position)
            val customerType = data[position]
            val menuClick = MenuClick(position, customerType)
            when (viewType) {
                TYPE_LABEL -> {
                    val name = customerType.name
                    holder?.labelView?.text=name
                    holder?.labelView?.setOnClickListener(menuClick)
                    // Only time labels get the drop-down arrow; other labels have it cleared
                    // because holders are recycled across positions.
                    if (customerType.isTime) {
                        val drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_drop_down)
                        holder?.labelView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    } else {
                        holder?.labelView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }
                TYPE_DATE -> {
                    val name = customerType.name
                    holder?.dateView?.text=name
                    holder?.dateView?.setOnClickListener(menuClick)
                }
                else -> {
                    val name = customerType.name
                    holder?.textView?.text=name
                    val selected = customerType.isSelected
                    // The view's selected state mirrors the model flag, so recycled views show the
                    // right state.
                    holder?.textView?.isSelected = selected
                    holder?.textView?.setOnClickListener(menuClick)
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        inner class MenuHolder(itemView: View, viewType: Int) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * Only the field matching the view type is initialised; onBindViewHolder touches only
             * that one, and reading another would throw.
             */
            lateinit var textView: TextView
            lateinit var dateView: TextView
            lateinit var labelView: TextView

            init {
                when (viewType) {
                    TYPE_LABEL -> labelView = itemView.findViewById(R.id.labelView)
                    TYPE_DATE -> dateView = itemView.findViewById(R.id.dateView)
                    else -> textView = itemView.findViewById(R.id.textView)
                }
            }
        }

        inner class MenuClick(position: Int, customerType: CustomerType2) : View.OnClickListener {
            var index = position
            var mCustomerType = customerType

            override fun onClick(v: View?) {
                when (v?.id) {
                    // The toggle is stored on the model item, which the OK handler scans, and only
                    // this cell is redrawn.
                    R.id.textView -> {
                        val selected: Boolean = mCustomerType.isSelected
                        mCustomerType.isSelected = !selected
                        updateItem(index)
                    }
                    // Time labels open a popup listing the names from list_time_name, using each
                    // array index as the id that is compared with mType.
                    R.id.labelView -> if (mCustomerType.isTime) {
                        val context = v!!.context
                        val popupView = LayoutInflater.from(context)
                            .inflate(R.layout.popupwindow_sorting, null)
                        val recyclerView = popupView.mRvSorting
                        val list: MutableList<SortName> = ArrayList()
                        val sortAdapter = SortAdapter(R.layout.popupwindow_sorting_item, list)
                        val mTimeName = resources.getStringArray(R.array.list_time_name)
                        for (i in mTimeName.indices) {
                            val name = mTimeName[i]
                            val sortName = SortName()
                            sortName.sortName = name
                            sortName.id = i.toLong()
                            list.add(sortName)
                        }
                        recyclerView.layoutManager = LinearLayoutManager(context)
                        recyclerView.adapter = sortAdapter
                        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp50)
                        val itemWidth = resources.getDimensionPixelSize(R.dimen.dp210)
                        val padding = resources.getDimensionPixelSize(R.dimen.dp12)
                        // The popup height fits every entry plus top and bottom padding; for
                        // example, two names give 2 × 50dp + 2 × 12dp = 124dp, converted to
                        // pixels.
                        val popupWindow = PopupWindow(
                            popupView,
                            itemWidth,
                            list.size * itemHeight + padding * 2
                        )
                        popupWindow.isFocusable = true
                        popupWindow.isOutsideTouchable = true
                        // Anchored below the label and shifted left by 30dp.
                        popupWindow.showAsDropDown(
                            v,
                            -context.resources.getDimensionPixelSize(R.dimen.dp30),
                            0
                        )
                        sortAdapter.setOnItemClickListener { adapter, view, position ->
                            popupWindow.dismiss()
                            val sortNameBean = sortAdapter.getItem(position)
                            val id = sortNameBean?.id ?: 0L
                            // Picking the type already in use only closes the popup.
                            if (mType == id) {
                                return@setOnItemClickListener
                            }
                            val sortName= sortNameBean?.sortName
                            mType = id
                            println("sortAdapter-->mType:$mType,sortName:$sortName")
                            mCustomerType.name = sortName
                            // Switching to type 0 pulls any future dates back to the present, and
                            // this runs only when the list has more than two items. For example,
                            // an end date of tomorrow becomes the current time, and a future start
                            // becomes now rounded down to the minute. If parsing fails, the dates
                            // and the range text stay unchanged.
                            if (mType == 0L) {
                                if (data.size > 2) {
                                    try {
                                        val sdf = SimpleDateFormat(DateUtils.YYYY_MM_DD_HH_MM_SS)
                                        println("sortAdapter-->startDate:$startDate,endDate:$endDate")
                                        var date = sdf.parse(endDate)
                                        if (date.time > System.currentTimeMillis()) {
                                            date.time = System.currentTimeMillis()
                                            endDate = sdf.format(date)
                                            println("sortAdapter-->endDate:$endDate")
                                        }
                                        date = sdf.parse(startDate)
                                        if (date.time > System.currentTimeMillis()) {
                                            // Current time rounded down to the whole minute
                                            date.time =
                                                System.currentTimeMillis() / 60 / 1000 * 60 * 1000
                                            startDate = sdf.format(date)
                                            println("sortAdapter-->startDate:$startDate")
                                        }
                                        val dateStrStart = DateUtils.getDateStrFormatStr(startDate)
                                        val dateStrEnd = DateUtils.getDateStrFormatStr(endDate)
                                        val customerType2 = customerTypeList?.get(1)
                                        customerType2?.run { name= "$dateStrStart — $dateStrEnd" }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        println("sortAdapter-->Exception:")
                                    }
                                }
                            }
                            // Redraws this label and the next cell, which is assumed to be the
                            // date range.
                            updateItem(index, 2)
                        }
                    }
                    R.id.dateView -> showWheel()
                }
            }
        }
    }

    /**
     * Popup rows show the time-basis names; the row whose id equals mType gets green text and a
     * visible check icon, and the others get grey text with the icon hidden.
     */
    inner class SortAdapter(layout: Int, data: MutableList<SortName>?) :
        BaseQuickAdapter<SortName, BaseViewHolder>(layout, data) {
        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
            val isSelect = item?.id == mType
            val imageView = helper?.getView<ImageView>(R.id.checkImageView)
            // Colours and icon visibility are set only when the row layout contains the check
            // image.
            imageView?.run {
                if (isSelect) {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                } else {
                    helper?.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                }
                visibility = if (isSelect) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Passes this fragment as the listener, so the chosen range comes back through onConfirmOK.
     */
    private fun showWheel() {
        WheelDialogFragment().showConfirm(
            activity.supportFragmentManager,
            mType,
            startDate,
            endDate,
            this
        )
    }

    companion object {
        /**
         * Used as the fragment transaction tag in showConfirm and for crash logging; only this
         * class can change it.
         */
        var TAG = "ConfirmDialogFragment"
            private set
        /**
         * View-type ids returned by getItemViewType and used to pick the layout in
         * onCreateViewHolder.
         */
        private const val TYPE_LABEL = 0
        private const val TYPE_DATE = 1
        private const val TYPE_TEXT = 2
    }
}
