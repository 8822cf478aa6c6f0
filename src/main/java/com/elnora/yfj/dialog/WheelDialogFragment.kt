/*
 * Shows a non-cancelable dialog where the user picks a time-range type and start and end
 * date-times on two embedded wheel pickers, then checks the range and reports it to a
 * ConfirmListener. A caller passes the type and the two start texts to showConfirm, which stores
 * them in the arguments and shows the fragment. onViewCreated reads those arguments, sets the type
 * label and builds one picker inside each date container. Each picker writes every wheel change
 * into its TextView, and the OK handler parses those texts back, checks the range, dismisses, and
 * sends the type with start and end strings. Tapping the type label opens a popup list whose row
 * ids are indexes into list_time_name; choosing a row updates mType, which the adapter also reads
 * to mark the current row.
 */
package com.elnora.yfj.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.model.SortName
import com.tencent.bugly.crashreport.BuglyLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WheelDialogFragment : DialogFragment() {
    /**
     * Selected type, used as an index into list_time_name and as the row id in the popup list. It
     * is read from the arguments in onViewCreated and passed to onConfirmOK.
     */
    var mType = 0L
    /**
     * Both pickers are assigned only in onViewCreated, so touching them before the view exists
     * throws.
     */
    private lateinit var startDate: TimePickerView
    private lateinit var endDate: TimePickerView
    private var confirmListener: ConfirmListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Base_Dialog_Style)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_wheel, container, false)
    }

    fun getConfirmListener(): ConfirmListener? {
        return confirmListener
    }

    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    /**
     * Keeps a listener already set by showConfirm or setConfirmListener and otherwise falls back
     * to the host context. The error is logged whenever the context does not implement
     * ConfirmListener, even if a listener was passed in.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ConfirmListener) {
            confirmListener = confirmListener ?: context
        } else {
            BuglyLog.e(TAG, "未实现ConfirmListener，无法监听二次确认对话框事件")
        }
    }

    /**
     * Replaces the whole arguments bundle, so values stored earlier by setMsg, setTitle and the
     * other setters are dropped. The date texts should match the "yyyy-MM-dd HH:mm:ss" pattern in
     * parseTime, which is the same shape onConfirmOK sends out.
     */
    fun showConfirm(supportFragmentManager: FragmentManager?, type: Long, startDate: String, endDate: String, listener: ConfirmListener?) {
        val bundle = Bundle()
        bundle.putString("startDate", startDate)
        bundle.putString("endDate", endDate)
        bundle.putLong("type", type)
        arguments = bundle
        // The listener passed here wins; onAttach, which runs after show, falls back to a host
        // implementing ConfirmListener only when none was passed.
        confirmListener = listener
        show(supportFragmentManager?.beginTransaction()?.apply { addToBackStack(null) }, "ConfirmDialogFragment")
    }

    /**
     * This and the next setters add one key to the existing arguments, or to a new bundle, and
     * return this for chaining.
     */
    fun setMsg(msg: String): WheelDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("msg", msg)
        arguments = bundle
        return this
    }

    fun setTitle(title: String): WheelDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("title", title)
        arguments = bundle
        return this
    }

    fun setOkText(okText: String): WheelDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("okText", okText)
        arguments = bundle
        return this
    }

    fun setCancelText(cancelText: String): WheelDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("cancelText", cancelText)
        arguments = bundle
        return this
    }

    fun setActionType(actionType: String): WheelDialogFragment {
        val bundle = arguments ?: Bundle()
        bundle.putString("actionType", actionType)
        arguments = bundle
        return this
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sortList: MutableList<SortName> = mutableListOf()
        // These sizes drive the popup window size below. For example, three rows give a height of
        // 3 × dp50 + 2 × dp12 pixels.
        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp50)
        val itemWidth = resources.getDimensionPixelSize(R.dimen.dp210)
        val padding = resources.getDimensionPixelSize(R.dimen.dp12)

        resources.getStringArray(R.array.list_time_name).forEachIndexed { index, s ->
            val sortName = SortName()
            sortName.sortName = s
            // The row id is the array index, so it matches the mType values used to index
            // mTimeName.
            sortName.id = index.toLong()
            sortList.add(sortName)
        }
        mType = arguments?.getLong("type") ?: 0
        val mTimeName = resources.getStringArray(R.array.list_time_name)
        // mType must be a valid index into list_time_name. Otherwise this lookup throws.
        getView()!!.findViewById<TextView>(R.id.timeView).text = mTimeName[mType.toInt()]
        getView()!!.findViewById<TextView>(R.id.timeView).setOnClickListener {
            val cView: View = LayoutInflater.from(context).inflate(R.layout.popupwindow_sorting, null)
            val recyclerView: RecyclerView = cView.findViewById(R.id.mRvSorting)
            // A new adapter is built on every tap, so its rows show the mType that is current at
            // the moment of opening.
            val sortAdapter = SortAdapter(R.layout.popupwindow_sorting_item,sortList)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = sortAdapter
            val popupWindow = PopupWindow(cView, itemWidth, itemHeight * sortList.size + (padding * 2))
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.showAsDropDown(getView()!!.findViewById<TextView>(R.id.timeView))
            sortAdapter?.setOnItemClickListener(object :
                    BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    popupWindow.dismiss()
                    val sortId = sortAdapter.getItem(position)?.id
                    val sortName = sortAdapter.getItem(position)?.sortName
                    // Picking the row that is already selected only closes the popup. A null id
                    // counts as 0.
                    if (mType == sortId ?: 0L) return
                    mType = sortId ?: 0L
                    getView()!!.findViewById<TextView>(R.id.timeView).text = sortName
                }
            })

        }
        getView()!!.findViewById<Button>(R.id.btnOK).setOnClickListener {
            // The TextViews are the only record of the picked times, because the pickers write
            // into them on every change.
            val startDate = getView()!!.findViewById<TextView>(R.id.startDateView).text.toString()
            val endDate = getView()!!.findViewById<TextView>(R.id.endDateView).text.toString()
            val dateFormat = SimpleDateFormat("yyyy年MM月dd日HH:mm")
            var startTimeFormat = ""
            var endTimeFormat = ""
            try {
                val startTime = dateFormat.parse(startDate).let {
                    startTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm").format(it)
                    it.time
                }

                val endTime = dateFormat.parse(endDate).let {
                    endTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm").format(it)
                    it.time
                }

                val dValue = endTime - startTime
                val nowTime = System.currentTimeMillis()

                // 结束时间晚于当前时间时，只有类型 1 允许继续校验
                if (endTime > nowTime) {
                    if (mType == 1L) {
                        if (startTime > nowTime) {
                            Toast.makeText(context, "开始时间不能在当前时间之后", Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        } else {
                            if (dValue < 0L) {
                                Toast.makeText(context, "开始时间不能在结束时间之后", Toast.LENGTH_LONG).show()
                                return@setOnClickListener
                            }
                            // 3600000 * 24 is computed as an Int (86,400,000) and only becomes a
                            // Long after the multiplication by 7L, which stays well within Int
                            // range.
                            if (dValue > 3600000 * 24 * 7.toLong()) {
                                Toast.makeText(context, "开始至结束时间不能大于7天", Toast.LENGTH_LONG).show()
                                return@setOnClickListener
                            }
                        }
                    } else {
                        Toast.makeText(context, "结束时间不能在当前时间之后", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                } else {
                    if (dValue < 0L) {
                        Toast.makeText(context, "开始时间不能在结束时间之后", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    if (dValue > 3600000 * 24 * 7.toLong()) {
                        Toast.makeText(context, "开始至结束时间不能大于7天", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismiss()

            println("btnOK-->$startTimeFormat:00,endTimeFormat:$endTimeFormat:59")
            // Seconds are appended so the start covers the full first minute and the end covers
            // the full last minute. For example, a picked end of HH:mm becomes HH:mm:59.
            getConfirmListener()?.onConfirmOK(mType, "$startTimeFormat:00", "$endTimeFormat:59")
        }
        // Blocks back-press and outside-touch dismissal. The OK button and the wheelContainer
        // click below are the dialog's own ways to close.
        isCancelable = false
        val startDateText = arguments?.getString("startDate")
        val endDateText = arguments?.getString("endDate")
        val startDateView = getView()!!.findViewById<TextView>(R.id.startDateView)
        val startDateContainer = getView()!!.findViewById<FrameLayout>(R.id.startDateContainer)
        startDate = initTimePicker(startDateView, startDateContainer, startDateText)

        val endDateView = getView()!!.findViewById<TextView>(R.id.endDateView)
        val endDateContainer = getView()!!.findViewById<FrameLayout>(R.id.endDateContainer)
        endDate = initTimePicker(endDateView, endDateContainer, endDateText)

        startDate.show(false)
        endDate.show(false)
        // A click on the outer container closes the dialog without calling the listener.
        getView()!!.findViewById<LinearLayout>(R.id.wheelContainer).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Sets the text view from dateText, which falls back to the current time through parseTime,
     * and builds a picker that is embedded in the container rather than shown as its own dialog.
     * The picker has year, month, day, hour and minute wheels and no seconds wheel. The
     * OnTimeSelectListener result is discarded; the text view is updated from onTimeSelectChanged
     * instead.
     */
    private fun initTimePicker(
            view: TextView?,
            container: ViewGroup?,
            dateText: String?
    ): TimePickerView {
        println("wheel---->dateText:$dateText")
        val selectedDate: Calendar = Calendar.getInstance()
        selectedDate.time = parseTime(dateText)
        view?.text = getTime(selectedDate.time)
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so 10 here is the eleventh month. These two calendars
        // bound the range the wheels can scroll to.
        startDate.set(2013, 10, 15)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 10, 15)
        return TimePickerBuilder(activity, OnTimeSelectListener { date, v -> getTime(date) })
                .setLayoutRes(R.layout.item_picker_date)    {
                }
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date) {
                        println("时间选择器--------：" + getTime(date))
                        view?.text = getTime(date)
                    }
                })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "")
                .setDividerColor(Color.parseColor("#1572bf44"))
                .isDialog(false)
                .setContentTextSize(resources.getDimensionPixelSize(R.dimen.sp14))
                .setTextColorCenter(Color.parseColor("#444444"))
                .setDate(selectedDate)
                .setLineSpacingMultiplier(3f)
                .setRangDate(startDate, endDate)
                .setDecorView(container)
                .setBackgroundId(0)
                .setOutSideCancelable(false)
                .build().apply { setKeyBackCancelable(false) }
    }

    private fun getTime(date: Date): String {
        // This pattern is the same one the OK handler uses to parse the view text back, so the two
        // must stay in sync.
        val format = SimpleDateFormat("yyyy年MM月dd日HH:mm")
        return format.format(date)
    }

    /**
     * Any null or non-matching text is caught, and the method returns the current time.
     */
    private fun parseTime(date: String?): Date {
        println("parseTime-->$date")
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return format.parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Date(System.currentTimeMillis())
    }

    companion object {
        /**
         * Used as the log tag in onAttach. showConfirm writes the same text as a literal when it
         * shows the fragment.
         */
        val TAG: String = "ConfirmDialogFragment"
    }

    interface ConfirmListener {
        /**
         * actionType is the selected mType. The dates are "yyyy-MM-dd HH:mm" strings with ":00"
         * appended to the start and ":59" appended to the end.
         */
        fun onConfirmOK(actionType: Long, startDate: String, endDate: String)
    }

    /**
     * An inner class so that convert can read the fragment's current mType.
     */
    inner class SortAdapter(layout: Int, data: List<SortName>?) : BaseQuickAdapter<SortName, BaseViewHolder>(layout, data) {


        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
            val name = item?.id
            // A row is selected only when its id equals mType. A null item or id is never
            // selected.
            val isSelected: Boolean = name != null && name == mType
            // The colour and check-mark updates run only if the row layout has checkImageView.
            helper?.getView<ImageView>(R.id.checkImageView)?.let {
                if (isSelected) {
                    helper.setTextColor(R.id.groupNameTextView, Color.parseColor("#74bd4c"))
                } else {
                    helper.setTextColor(R.id.groupNameTextView, Color.parseColor("#444444"))
                }
                it.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }
    }
}
