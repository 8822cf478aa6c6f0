/*
 * Shows a dialog that splits one customer's order line for a product into numbered parcels. The
 * operator enters each parcel's quantity from the scale or an on-screen keyboard, and can print a
 * label per parcel or one batch label. The rows live in the inner SortingAdapter, and the dialog's
 * methods read them back to total the parcels, keep a local draft in SPUtils under line id, user
 * id and KEY, or submit the total. A save passes through checkCountAndSavePrint, then the server
 * status check in onCheckSortingCommodityStatus, then onSortingCommoditySave; each network step
 * runs on an io thread and is handled on the main thread. The host must be a
 * SortingCommodityMainActivity with a selected viewHolder item, showConfirm must supply the
 * arguments, and both lambda listeners must be set before the paths that call them run.
 */
package com.elnora.yfj.dialog

import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.exception.BluePrintException
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.CustomLabelStyle
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.SortingCommodityStatus
import com.elnora.yfj.model.SortingItem
import com.elnora.yfj.model.SortingItemData
import com.elnora.yfj.model.SortingItemDataList
import com.elnora.yfj.model.SortingItemList
import com.elnora.yfj.ui.sortingmain.SortingCommodityGridAdapter
import com.elnora.yfj.ui.sortingmain.SortingCommodityMainActivity
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.BluetoothUtils
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.elnora.yfj.view.LabelSpan
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.net.URLDecoder

class SplitDialogFragment : DialogFragment(), ConfirmSortingFragment.ConfirmListener, DialogInterface.OnKeyListener {

    /**
     * Consumes the back key by returning true, so back never closes this dialog. Together with
     * setCancelable(false) in onViewCreated, the dialog only goes away through its own buttons or
     * through the host's handling of dismissDialog. Every other key returns false and is handled
     * as usual.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return false
    }

    /**
     * The order line being split. onViewCreated takes it from the activity's selected viewHolder
     * item, and later code dereferences it with !!, so that item must exist when the view is
     * created. Each parcel row holds a clone of it, and a finished save writes the submitted
     * count, aux count and updateStatus back onto it.
     */
    var sortingCommodityCustomerList: SortingCommodityCustomerList? = null
    /**
     * Set in onAttach only when the host is a SortingCommodityMainActivity. Most paths reach the
     * selected grid row, the time range, the weighing and keyboard inputs and the fragment manager
     * through it, several with !!, so those paths need a host of that type.
     */
    var mainActivity: SortingCommodityMainActivity? = null
    /**
     * Receives the dialog's outcome: dismissDialog reports onConfirmCancel to it and a finished
     * save reports onConfirmOK, both with the actionType argument. When the host does not
     * implement the interface it stays null and both reports are skipped.
     */
    var confirmListener: ConfirmDialogFragment.ConfirmListener? = null
    /**
     * Progress dialogs: the first is shown while a save is posted, the second while the sorting
     * status is checked. Each is created when its request is subscribed and dismissed on
     * completion or error.
     */
    private var loadingDialogFragment: LoadingDialogFragment? = null
    private var checkLoadingDialogFragment: LoadingDialogFragment? = null
    /**
     * Print button of the parcel whose count was last tapped; saveData enables it only while that
     * parcel's parsed count is above zero.
     */
    private var printView: View? = null
    /**
     * Reference screen size that getScaleWidth and getScaleHeight use to turn design sizes into
     * pixels.
     */
    private val designWidthDp = 1280f
    private val designHeightDp = 720f
    /**
     * Input mode of the selected parcel, WEIGH_STATE or KEYBOARD_STATE. While it is WEIGH_STATE,
     * binding the selected row makes its count field the activity's weighing input; the keyboard
     * modes switch it to KEYBOARD_STATE so a rebind does not hand the field back to the scale.
     */
    var weightState = SortingCommodityGridAdapter.WEIGH_STATE
    /** Whether the screen's weighing input is kept for dismiss; only the first take-over keeps it. */
    private var lastWeighInputKept = false
    /**
     * Prompt shown when closing with changed parcels; it is created once, with this fragment as
     * its listener, and shown again on later closes.
     */
    private var tipDialogFragment: ConfirmSortingFragment? = null
    /**
     * Called after a status check reports the line as already sorted, once mItem and the other
     * stashed values are set. It must be assigned through setCheckSortingCommodityStatusListener
     * first, because reading an unassigned lateinit property throws.
     */
    lateinit var mCheckSortingCommodityStatusListener: () -> Unit
    /**
     * Handed to the Bluetooth print helpers in onPrintLabel; it must be assigned through
     * setPrintConnectListener before a Bluetooth print runs.
     */
    lateinit var mPrintConnectListener: () -> Unit
    /**
     * Snapshot of the rows as first shown, taken in onViewCreated; the close icon compares the
     * current rows with it to decide whether to ask about saving.
     */
    var oldSortingList: ArrayList<SortingItem>? = null
    var isAux = false
    /**
     * Order quantity of the line, read in onViewCreated and shown as the order count.
     */
    var previousCount = 0.0
    /**
     * Arguments of a save held back by onCheckSortingCommodityStatus when the server reports the
     * line as already sorted. saveAndCommit reads mItem and mNewCount with !!, so it may only run
     * after that stash.
     */
    var mItem: SortingCommodityCustomerList? = null
    var mIsPrint: Boolean? = null
    var mNewCount: Double? = null
    var mNewCountAux: Double? = null
    /**
     * Registered on each adapter built in onViewCreated, so the parcel count label follows inserts
     * and full refreshes.
     */
    var dataObserver: SortingDataObserver = SortingDataObserver()

    /**
     * OK on the unsaved-changes prompt: closes the prompt, then totals the parcels and starts the
     * save path.
     */
    override fun onConfirmOK(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
        saveAndCommitData()
    }

    /**
     * Builds the one line to submit: a clone of the order line whose count and aux count are sums
     * over the parcel rows. It then validates and saves that clone through checkCountAndSavePrint
     * with isSave true. If the list has no SortingAdapter, the clone keeps the line's own counts.
     */
    private fun saveAndCommitData() {
        val sortingItem = SortingItem()
        val clone = sortingCommodityCustomerList?.clone()
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recyclerView.adapter
        if (adapter != null && adapter is SortingAdapter) {
            val listData = adapter.data
            var sumCount = 0.0
            var sumAuxCount = 0.0
            for (sortingItem in listData) {
                // The trailing add row carries no quantity and is skipped.
                if (!sortingItem.isAdd) {
                    val item = sortingItem.item
                    val newCount = item?.count ?: 0.0
                    val newCountAux = item?.auxCount ?: 0.0
                    // Only parcels with a positive count or aux count add to the totals. Example:
                    // parcels of 2.0, empty and 3.5 give a count of 5.5, because the empty one
                    // reads as 0.0 and is left out.
                    if (newCount > 0 || newCountAux > 0) {
                        sumCount += newCount
                        sumAuxCount += newCountAux
                    }
                }
            }
            clone?.count = sumCount
            clone?.auxCount = sumAuxCount
        }
        sortingItem.item = clone
        //保存
        checkCountAndSavePrint(sortingItem, 0, true)
    }

    /**
     * Cancel on the prompt: closes it and reports a cancel to the host without keeping the edits.
     */
    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
        dismissDialog()
    }

    /**
     * Third choice on the prompt: keeps the parcels as a local draft for this line and user
     * instead of submitting them.
     */
    override fun onConfirmOther(confirmDialogFragment: DialogFragment, actionType: String) {
        confirmDialogFragment.dismiss()
        val appConfig = AppConfig.get()
        val currentUserId = appConfig.currentUserId
        val id = sortingCommodityCustomerList?.id ?: ""
        //暂存，保存数据在客户端
        tempData(id, currentUserId)
    }

    /**
     * No frame style, so the dialog's look comes from the inflated layout and the given theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Base_Dialog_Style)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Routes key events to onKey, where the back key is swallowed.
        dialog.setOnKeyListener(this)
        val view = inflater?.inflate(R.layout.dialog_split_base, container, false)
        val dialogContainer = view?.findViewById<FrameLayout>(R.id.dialog_container)

        // The split content is inflated into the base layout's container; onViewCreated finds its
        // views through this.view.
        View.inflate(context, R.layout.dialog_split, dialogContainer)
        return view
    }

    companion object {
        //历史数据缓存,一次分拣,多次保存-暂存
        const val KEY = "MultiSorting"
        /**
         * Log tag; it can be read from outside but set only inside this class.
         */
        var TAG = "SplitDialogFragment"
            private set
    }

    /**
     * Scales a width given on the 1280-wide design to this screen's pixels, truncating toward
     * zero. Example: on a 1920-pixel-wide screen, 640 becomes 1920 × 640 / 1280 = 960.
     */
    fun getScaleWidth(width: Float): Int {
        val metrics = resources.displayMetrics
        val screenWidthPixels = metrics.widthPixels
        println("scale  screenWidthPixels:" + screenWidthPixels)
        return (screenWidthPixels * width / designWidthDp).toInt()
    }

    /**
     * Same as getScaleWidth for heights, against the 720-high design. Example: on a
     * 1080-pixel-high screen, 360 becomes 540.
     */
    fun getScaleHeight(height: Float): Int {
        val metrics = resources.displayMetrics
        val screenHeightPixels = metrics.heightPixels
        println("scale  screenHeightPixels:" + screenHeightPixels)
        return (screenHeightPixels * height / designHeightDp).toInt()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Without this listener the dialog still works, but neither its cancel nor its save result
        // reaches the host; the case is only logged.
        if (context is ConfirmDialogFragment.ConfirmListener) {
            confirmListener = context
        } else {
            BuglyLog.e(TAG, "未实现ConfirmListener，无法监听二次确认对话框事件")
        }
        // Kept for the many calls that reach the activity's grid, inputs and fragment manager.
        if (context is SortingCommodityMainActivity) {
            mainActivity = context
        }

    }

    /**
     * Called with the count TextView after input. It writes the parsed value into that parcel's
     * item and refreshes the total line. Text that is not a number, such as the empty text that
     * delete and clear can leave, empties the parcel's count, as a new parcel's is.
     */
    fun saveData(view: TextView?) {
        //保存
        val tag = view?.getTag(R.id.mEditCount)
        println("fragment  tag:" + tag)
        // The TextView carries its parcel row as a tag under the R.id.mEditCount key, set when the
        // row is bound. For any other view this method does nothing.
        if (tag is SortingItem) {
            val item = tag.item
            val count = view!!.text.toString().toDoubleOrNull()
            item!!.count = count
            // printView is the print button of the parcel last tapped, so only that button follows
            // the new value; a null or zero count disables it.
            printView?.isEnabled = count != null && count > 0
            val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = recyclerView.adapter
            if (adapter != null && adapter is SortingAdapter) {
                //数量汇总显示
                val recommendNumDecimalDigits = AppConfig.currentUser?.productQuantityFractionalDigits
                val listData = adapter.data
                var sumCount = 0.0
                var sumAuxCount = 0.0
                for (sortingItem in listData) {
                    // Every parcel row is summed here and a null count reads as 0.0. The total
                    // shown therefore matches what saveAndCommitData submits, where zero and null
                    // rows add nothing either.
                    if (!sortingItem.isAdd) {
                        val item = sortingItem.item
                        val newCount = item?.count ?: 0.0
                        val newCountAux = item?.auxCount ?: 0.0
                        sumCount += newCount
                        sumAuxCount += newCountAux
                    }
                }
                if (sortingCommodityCustomerList!!.auxUnitId != null && sortingCommodityCustomerList!!.auxUnitId!! > 0) {
                    val gift = sortingCommodityCustomerList!!.gift
                    val previousAuxCount = sortingCommodityCustomerList!!.previousAuxCount
                    if (!gift!! && previousAuxCount != null) {
                        val auxText = "(" + NumberUtils.getDoubleForScale(
                            sumAuxCount,
                            recommendNumDecimalDigits!!
                        ) + sortingCommodityCustomerList!!.auxUnitName + ")"
                    }
                }
                val textView =
                    this.view!!.findViewById<TextView>(R.id.textView)//合计
                // The label starts with the three characters "合计：", which is why both spans start
                // at index 3: they style only the number and unit. Example: a sum of 5.5 with unit
                // kg styles the "5.5kg" part.
                val text =
                    "合计：" + NumberUtils.getDoubleForScale(
                        sumCount,
                        recommendNumDecimalDigits!!
                    ) + sortingCommodityCustomerList?.unitName
                val ssb = SpannableStringBuilder(text)
                //字体颜色值
                val colorSpan = ForegroundColorSpan(Color.parseColor("#74bd4c"))
                ssb.setSpan(colorSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                //字号
                val absoluteSizeSpan = AbsoluteSizeSpan(context!!.resources.getDimensionPixelSize(R.dimen.dp26))//dp字号
                ssb.setSpan(absoluteSizeSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                textView.setText(ssb, TextView.BufferType.SPANNABLE)
            }
        }
    }

    /**
     * 清除称重输入控件
     */
    fun onKeyboardClose() {
        // Drops the activity's weighing input so scale readings stop reaching a parcel field;
        // unlike dismiss, it does not restore the saved input.
        mainActivity?.weighInputTextView = null
    }


    /**
     * Opens the dialog. It stores the texts and flags as arguments and shows the dialog through a
     * back-stack transaction. onViewCreated reads isLocked, okText and cancelText from these
     * arguments, dismissDialog and the save result read actionType, and checkCountAndSavePrint
     * reads column, so the dialog must be opened this way.
     */
    fun showConfirm(
        supportFragmentManager: FragmentManager?,
        title: CharSequence,
        msg: CharSequence,
        okText: String,
        cancelText: String,
        actionType: String,
        isLocked: Boolean,
        column: Int
    ) {
        val bundle = Bundle()
        bundle.putCharSequence("title", title)
        bundle.putCharSequence("msg", msg)
        bundle.putString("okText", okText)
        bundle.putString("cancelText", cancelText)
        bundle.putString("actionType", actionType)
        bundle.putBoolean("isLocked", isLocked)
        bundle.putInt("column", column)
        // Replaces any earlier arguments, including a msg set by setMsg before this call.
        this.arguments = bundle
        val transaction = supportFragmentManager?.beginTransaction()
        // Because the transaction is on the back stack, a later dismiss pops it again.
        transaction?.addToBackStack(null)
        this.show(transaction, "SplitDialogFragment")
    }

    /**
     * Adds or replaces msg in the arguments and returns this, so the call can be chained.
     */
    fun setMsg(msg: String): SplitDialogFragment {
        val bundle = this.arguments ?: Bundle()
        bundle.putString("msg", msg)
        this.arguments = bundle
        return this
    }

    /**
     * True when the line was opened while someone else is sorting it. While it is true, the
     * selected row shows as hovered and warns each time it is bound; a status check that does not
     * return 525 sets it back to false.
     */
    var isLocked = false//是否加锁-正在被分拣

    /**
     * Fills the header from the grid's selected line and wires the buttons. It builds the parcel
     * list from the saved draft when one exists, otherwise from a fresh default. It also takes the
     * deep-copy snapshot in oldSortingList that the close icon compares with, and sets the parcel
     * count label.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key fails this cast, so showConfirm must have put isLocked.
        isLocked = arguments!!["isLocked"] as Boolean
        sortingCommodityCustomerList = mainActivity?.viewHolder?.item
        println("viewHolder---onViewCreated:" + sortingCommodityCustomerList?.toString())
        val description = sortingCommodityCustomerList?.description
        // A non-blank description is appended in brackets after the product name; a null or blank
        // one adds nothing.
        val descriptionText = if (!description.isNullOrBlank()) "[${description}]" else ""
        val mSortingCommodityGridItemTitle =
            sortingCommodityCustomerList?.productName + descriptionText
        val gift = sortingCommodityCustomerList?.gift//赠品应用特殊显示
        val recommendNumDecimalDigits =
            AppConfig.currentUser?.productQuantityFractionalDigits
        val aus =
            if (sortingCommodityCustomerList!!.auxUnitId != null && sortingCommodityCustomerList!!.auxUnitId!! > 0) {
                val auxCount = sortingCommodityCustomerList!!.auxCount
                val aux =
                    if (!sortingCommodityCustomerList!!.gift!! && auxCount != null) "(" + NumberUtils.toIntString(
                        auxCount
                    ) + sortingCommodityCustomerList!!.auxUnitName + ")" else ""
                val previousAuxCount = sortingCommodityCustomerList!!.previousAuxCount
                val paux =
                    if (!sortingCommodityCustomerList!!.gift!! && previousAuxCount != null) "(" + NumberUtils.toIntString(
                        previousAuxCount
                    ) + sortingCommodityCustomerList!!.auxUnitName + ")" else ""
                aux
            } else {
                ""
            }

        // previousCount must be non-null, and the current user must have its digit count set, for
        // the view to be built.
        previousCount = sortingCommodityCustomerList?.previousCount!!
        val pcount = NumberUtils.getDoubleForScale(previousCount, recommendNumDecimalDigits!!)
        val pcountText = "订货数：" + pcount + sortingCommodityCustomerList!!.unitName
        this.view!!.findViewById<TextView>(R.id.mSortingCommodityGridItemPreviousCount).text =
            pcountText
        // A gift line gets the "赠" prefix, drawn as a label over character 0 alone. Other lines
        // show the plain title followed by the customer name.
        if (gift!!) {
            val spanText =
                "赠$mSortingCommodityGridItemTitle  (${sortingCommodityCustomerList?.customerName})"
            val ssb = SpannableStringBuilder(spanText)
            //尺寸值
            val textpaint = activity.resources.getDimension(R.dimen.sp16)
            val color = ActivityCompat.getColor(
                activity,
                R.color.app_color_gift
            )
            val strokeWidth = activity.resources.getDimension(R.dimen.dp1)
            val spanHorizontalPadding = activity.resources.getDimension(R.dimen.dp4)
            val spanTopMargin = activity.resources.getDimension(R.dimen.dp7)
            val radius = activity.resources.getDimension(R.dimen.dp4)
            val customLabelSpan = LabelSpan(textpaint, color, strokeWidth, color, 0)
            customLabelSpan.setPadding(spanHorizontalPadding, strokeWidth, spanHorizontalPadding, 0f)
            customLabelSpan.setMargin(0f, spanTopMargin)
                .setRadius(radius)
            ssb.setSpan(customLabelSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val textTitleView = this.view!!.findViewById<TextView>(R.id.msgTextViewTitle)
            textTitleView.text = ssb
        } else {
            this.view!!.findViewById<TextView>(R.id.msgTextViewTitle).text =
                "$mSortingCommodityGridItemTitle  (${sortingCommodityCustomerList?.customerName})"
        }

        val okText = arguments!!["okText"]
        if (okText != null) this.view!!.findViewById<Button>(R.id.okButton).text = okText as String
        val cancelText = arguments!!["cancelText"]
        // The cancel button stores a draft (see its click handler below), so hiding it leaves only
        // the full save.
        if (cancelText != null && !(cancelText as String).isBlank()) {
            this.view!!.findViewById<Button>(R.id.cancelButton).visibility = View.VISIBLE
        } else {//保存按钮显示全长
            this.view!!.findViewById<Button>(R.id.cancelButton).visibility = View.GONE
            this.view!!.findViewById<Button>(R.id.okButton).setBackgroundResource(R.drawable.button_layout)
        }
        if (cancelText != null) this.view!!.findViewById<Button>(R.id.cancelButton).text = cancelText as String
        val appConfig = AppConfig.get()
        val currentUserId = appConfig.currentUserId
        val id = sortingCommodityCustomerList?.id ?: ""
        // Both handlers capture id and currentUserId as read now, and tempData stores the draft
        // under the key built from them.
        this.view!!.findViewById<Button>(R.id.cancelButton)
            .setOnClickListener {
                //暂存，保存数据在客户端
                tempData(id, currentUserId)
            }
        // Saves and submits the sum of all parcels.
        this.view!!.findViewById<Button>(R.id.okButton)
            .setOnClickListener {
                saveAndCommitData()
            }
        // Close icon. It closes at once when the rows match the snapshot, otherwise it asks
        // whether to submit, cancel or keep a draft.
        this.view!!.findViewById<ImageView>(R.id.btnCancel)
            .setOnClickListener {
                //获取所有Item进行比较，用于判断是否保存并提交
                var isUpdate = false
                val recyclerView =
                    this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                val adapter = recyclerView.adapter as SortingAdapter
                val data = adapter.data
                // Both limits drop the trailing add row, and the loop compares parcel rows
                // pairwise up to the shorter list. Example: a snapshot of 3 rows and 4 current
                // rows give size 2 and max 3, so rows 0 and 1 are compared here and row 2 is
                // checked below.
                var size = Math.min(data.size, oldSortingList!!.size) - 1//减去添加项
                val max = Math.max(data.size, oldSortingList!!.size) - 1//减去添加项
                println("btnCancel,size:$size,max:$max")
                for (i in 0 until size) {
                    val sortingItem = oldSortingList!![i]
                    val adapterSortingItem = data[i]
                    val item = sortingItem.item
                    val count = item?.count ?: 0.0
                    val auxCount = item?.auxCount ?: 0.0
                    val newItem = adapterSortingItem.item
                    val newCount = newItem?.count ?: 0.0
                    val newCountAux = newItem?.auxCount ?: 0.0
                    println("btnCancel,newCount:$newCount,newCountAux:$newCountAux,oldCount:$count,oldAuxCount:$auxCount")
                    // Null and 0.0 both read as 0.0 here, so an empty parcel that stays empty is
                    // not a change.
                    if (count != newCount || auxCount != newCountAux) {
                        isUpdate = true
                        break
                    }
                }
                //比较完成后，检查超出部分是否有数量
                if (!isUpdate && max > size) {
                        // More current rows than snapshot rows: added parcels count as a change
                        // only if one holds a positive count or aux count, so adding empty parcels
                        // alone still closes directly. In the example above, row 2 is the one
                        // checked.
                        if (data.size - 1 > size) {
                            for (i in size until max) {
                                val sortingItem = data[i]
                                val newItem = sortingItem.item
                                val newCount = newItem?.count ?: 0.0
                                val newCountAux = newItem?.auxCount ?: 0.0
                                println("btnCancel,newCount:$newCount,newCountAux:$newCountAux")
                                if (newCount > 0 || newCountAux > 0) {
                                    isUpdate = true
                                    break
                                }
                            }
                        } else {
                            // Fewer current rows than in the snapshot means a parcel was deleted,
                            // which always counts as a change. Example: a snapshot of 4 rows and 3
                            // current rows give size 2 and max 3, and data.size - 1 = 2 is not
                            // above size.
                            isUpdate = true
                        }
                }
                if (isUpdate) {
                    // 展示对话框
                    if (this.tipDialogFragment == null) {
                        // The prompt calls back onConfirmOK, onConfirmCancel or onConfirmOther on
                        // this fragment.
                        this.tipDialogFragment = ConfirmSortingFragment()
                        this.tipDialogFragment!!.confirmListener = this
                    }
                    this.tipDialogFragment!!.showConfirm(
                        activity.supportFragmentManager,
                        "",
                        "分拣数据已变更，是否需要“暂存”或“保存并提交”数据？",
                        "保存并提交",
                        "取消",
                        "暂存",
                        "CheckPrintListener"
                    )
                } else {
                    // Nothing changed: reports a cancel to the host without saving.
                    dismissDialog()
                }
            }
        this.view!!.findViewById<LinearLayout>(R.id.mBatchPrint)
            .setOnClickListener {
                // Prints one batch label covering every parcel with a positive count.
                batchPrint(0, false)
            }
        this.setCancelable(false)//点外部不隐藏

        // Each adapter built below is registered with dataObserver so the parcel count follows
        // inserts and refreshes.
        val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        //判断缓存是否有数据

        val sortingItemDataItems = SortingItemDataList()
        sortingItemDataItems.items = ArrayList()
        // Reads the draft saved by tempData or onSortingCommoditySave for this line and user. The
        // default is an empty list serialised to JSON, so a missing draft takes the same path as
        // an empty one.
        val json = SPUtils.get(
            activity,
            id + currentUserId + KEY,
            JsonEngineUtil.toJson(sortingItemDataItems)
        ) as String
        println("toJson:" + json)
        val sortingItemDataList =
            JsonEngineUtil.fromJson(json, SortingItemDataList::class.java).items
        // No draft: the first parcel gets the whole order count and aux count and is selected, the
        // second starts empty, and the add row ends the list.
        if (sortingItemDataList == null || sortingItemDataList.isEmpty()) {
            //初始化时显示两项,第一项选中，最后是添加按钮
            val listBB = ArrayList<SortingItem>()
            val splitZero = SortingItem()
            //第一选项默认是选中状态
            splitZero.isSelected = true
            val cloneZero = sortingCommodityCustomerList?.clone()
            cloneZero?.count = sortingCommodityCustomerList?.count
            cloneZero?.auxCount = sortingCommodityCustomerList?.auxCount
            splitZero.item = cloneZero
            listBB.add(splitZero)
            //第二选项设置为无数量状态
            val splitOne = SortingItem()
            val cloneItem = cloneZero?.clone()
            cloneItem?.count = null
            cloneItem?.auxCount = null
            splitOne.item = cloneItem
            listBB.add(splitOne)
            //最后一个，是无数据的Item，作为添加按钮
            val newItem = SortingItem()
            newItem.isAdd = true
            listBB.add(newItem)
            // Each row is cloned into a SortingItemList, from which the snapshot is built.
            val listClone = ArrayList<SortingItem>()
            val savList = SortingItemList()
            var sum = 0.0
            for (i in listBB) {
                listClone.add(i.clone())
                sum += (i.item?.count ?: 0.0)
            }
            savList.items = listClone
            //保存的使用深克隆
            val fromClone = JsonEngineUtil.fromJson(JsonEngineUtil.toJson(savList), savList.javaClass)
            oldSortingList = fromClone.items as ArrayList<SortingItem>
            val list_new = listBB
            val splitAdapter = SortingAdapter(list_new)
            // Same total label as in saveData. Here the sum equals the first parcel's count,
            // because the second parcel starts empty.
            val text =
                "合计：" + NumberUtils.getDoubleForScale(sum, recommendNumDecimalDigits!!) + sortingCommodityCustomerList?.unitName
            val ssb = SpannableStringBuilder(text)
            //字体颜色值
            val colorSpan = ForegroundColorSpan(Color.parseColor("#74bd4c"))
            ssb.setSpan(colorSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            //字号
            val absoluteSizeSpan =
                AbsoluteSizeSpan(context!!.resources.getDimensionPixelSize(R.dimen.dp26))//dp字号
            ssb.setSpan(absoluteSizeSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            this.view!!.findViewById<TextView>(R.id.textView)
                .setText(ssb, TextView.BufferType.SPANNABLE)
            recyclerView.adapter = splitAdapter
            splitAdapter.registerAdapterDataObserver(dataObserver)
        } else {//包裹选项
            // 复制新的列表
            val copyFromList = ArrayList<SortingItem>()
            // Draft found: each saved parcel becomes a row with a fresh clone of the line carrying
            // the saved count, aux count and printed flag. This code marks none of these rows as
            // selected.
            sortingItemDataList.forEach {
                val cloneSortingItem = SortingItem()
                val clone = sortingCommodityCustomerList?.clone()
                clone?.count = it?.count
                clone?.auxCount = it?.auxCount
                cloneSortingItem.isPrinted = it?.isPrinted == true
                cloneSortingItem.item = clone
                copyFromList.add(cloneSortingItem)
            }
            // A new empty, selected parcel is appended unless the draft already holds 50 or more
            // parcels. Example: a draft of 50 parcels gets only the add row and no selected empty
            // parcel.
            var addFlag = true//追加空包裹
            if (copyFromList.size >= 50) {
                addFlag = false//不再追加
            }
            //达到50个包裹，就不再追加空包裹
            if (addFlag) {
                val splitOne = SortingItem()
                val cloneItem = sortingCommodityCustomerList?.clone()
                cloneItem?.count = null
                cloneItem?.auxCount = null
                splitOne.item = cloneItem
                splitOne.isSelected = true
                copyFromList.add(splitOne)
            }

            // The add row always ends the list, and the binding and the parcel counts here rely on
            // that.
            val newItem = SortingItem()
            newItem.isAdd = true
            copyFromList.add(newItem)

            val listClone = ArrayList<SortingItem>()
            val savList = SortingItemList()
            var sum = 0.0
            for (i in copyFromList) {
                listClone.add(i.clone())
                sum += (i.item?.count ?: 0.0)
            }
            savList.items = listClone
            //保存的使用深克隆
            val fromClone = JsonEngineUtil.fromJson(JsonEngineUtil.toJson(savList), savList.javaClass)
            oldSortingList = fromClone.items as ArrayList<SortingItem>
            val list_new = copyFromList
            val sortingAdapter = SortingAdapter(list_new)
            val text =
                "合计：" + NumberUtils.getDoubleForScale(sum, recommendNumDecimalDigits!!) + sortingCommodityCustomerList?.unitName
            val ssb = SpannableStringBuilder(text)
            //字体颜色值
            val colorSpan = ForegroundColorSpan(Color.parseColor("#74bd4c"))
            ssb.setSpan(colorSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            //字号
            val absoluteSizeSpan =
                AbsoluteSizeSpan(context!!.resources.getDimensionPixelSize(R.dimen.dp26))//dp字号
            ssb.setSpan(absoluteSizeSpan, 3, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            this.view!!.findViewById<TextView>(R.id.textView)
                .setText(ssb, TextView.BufferType.SPANNABLE)
            recyclerView.adapter = sortingAdapter
            sortingAdapter.registerAdapterDataObserver(dataObserver)
        }
        // The add row is not a parcel, hence the minus one. Example: 2 parcels plus the add row
        // show 包裹数：2.
        this.view!!.findViewById<TextView>(R.id.mParcelNum).text = "包裹数：" + (recyclerView.adapter!!.itemCount - 1)
    }

    /**
     * Saves the current parcels as a local draft under id, user id and KEY, closes through
     * dismissDialog, and marks the grid line as split with the summed count. Only parcels with a
     * positive count or aux count are kept, so empty parcels are gone when the draft is reopened.
     * Example: parcels of 2, empty and 3 store two entries and a count of 5.
     */
    private fun tempData(id: String, currentUserId: Int?) {
        val recyclerView =
            view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recyclerView.adapter
        if (adapter is SortingAdapter) {
            val sortingItemDataList = SortingItemDataList()
            val listData = adapter.data
            val saveSortingData = ArrayList<SortingItemData>()
            var sumCount = 0.0
            var sumAuxCount = 0.0
            for (sortingItem in listData) {
                if (!sortingItem.isAdd) {
                    val item = sortingItem.item
                    val newCount = item?.count ?: 0.0
                    val newCountAux = item?.auxCount ?: 0.0
                    if (newCount > 0 || newCountAux > 0) {//无数量不合计
                        sumCount += newCount
                        sumAuxCount += newCountAux
                        val itemData =
                            SortingItemData(newCount, newCountAux, sortingItem.isPrinted)
                        saveSortingData.add(itemData)
                    }
                }
            }
            // isMultiSorting and the totals are stored with the parcel list, but onViewCreated
            // reads back only the items.
            sortingItemDataList.items = saveSortingData
            sortingItemDataList.id = id
            sortingItemDataList.isMultiSorting = true
            sortingItemDataList.count = sumCount
            sortingItemDataList.auxCount = sumAuxCount
            println("toJson tempData:" + JsonEngineUtil.toJson(saveSortingData))
            SPUtils.put(
                activity,
                (id + currentUserId + KEY),
                JsonEngineUtil.toJson(sortingItemDataList)
            )
            mainActivity?.let { ToastUtil.showToast(it, "数据暂存成功") }
            // The updates below go to the activity's views, so they still apply after the host has
            // been told of the cancel.
            dismissDialog()
            val viewHolder = mainActivity?.viewHolder
            viewHolder?.item?.isMultiSorting = true
            // With a column count of 3, the line is shown in the single-item window, so that
            // window's controls are updated; otherwise the selected grid row's controls are
            // updated.
            if (mainActivity != null && mainActivity!!.sortingCommodityGridAdapter != null && mainActivity!!.sortingCommodityGridAdapter!!.columnNum == 3) {
                //切换单Item显示控件
                mainActivity?.sortingCommodityGridAdapter?.mWindowSplitPrint?.isActivated = true
                mainActivity?.sortingCommodityGridAdapter?.mWindowEditCount?.text =
                    NumberUtils.toIntString(sumCount)
            } else {
                viewHolder?.mSplitPrint?.isActivated = true
                viewHolder?.mEditCount?.text = NumberUtils.toIntString(sumCount)
            }
        }
    }

    /**
     * Does not dismiss on its own. It hands the cancel, with the actionType argument, to the host
     * listener, so closing depends on the host, and with no listener nothing happens. arguments
     * must hold actionType, or the cast throws.
     */
    private fun dismissDialog() {
        if (confirmListener != null)
            confirmListener?.onConfirmCancel(
                this,
                arguments!!["actionType"] as String
            )
    }

    /**
     * Before closing, gives the activity back the weighing input that changeToWeighMode saved, so
     * the scale again feeds the field it fed before this dialog took over.
     */
    override fun dismiss() {
        if (mainActivity != null) {
            mainActivity?.weighInputTextView = mainActivity?.lastWeighInputTextView
        }
        super.dismiss()
    }

    /**
     * 切换称重模式时，清空虚拟键盘模式。
     */
    fun changeToWeighMode(textView: TextView) {
        // Weighing and keyboard input exclude each other, so the keyboard target is cleared first.
        if (mainActivity != null) {
            mainActivity?.editorKeyboard = null
        }
        // Example: parcel 1 takes over and saves the grid's weighing field; selecting parcel 2
        // later leaves that saved field alone, so dismiss still restores the grid's field rather
        // than a parcel's.
        if (mainActivity != null && !lastWeighInputKept) {
            mainActivity?.lastWeighInputTextView =
                if (mainActivity?.weighInputTextView != null) mainActivity?.weighInputTextView else null
            lastWeighInputKept = true
        }
        if (mainActivity != null) {
            // From now on, scale readings are written to this parcel's count field.
            mainActivity?.weighInputTextView = textView
        }
        weightState = SortingCommodityGridAdapter.WEIGH_STATE
    }

    /**
     * 键盘输入模式，首先取消称重模式，然后显示键盘提供虚拟输入
     */
    fun changeToKeyboardMode(textView: TextView) {
        //首先，称重模式输入屏取消。
        if (mainActivity != null) {
            // Stops scale readings from overwriting the field that is about to be typed into.
            mainActivity?.weighInputTextView = null
        }
        if (mainActivity != null) {
            mainActivity?.editorKeyboard = textView
        }
        weightState = SortingCommodityGridAdapter.KEYBOARD_STATE
        // A new keyboard dialog is created and shown on each call.
        val numberKeyboardDialogFragment = NumberKeyboardDialogFragment()
        numberKeyboardDialogFragment.showKeyboard(activity.supportFragmentManager)
        val text = textView.text.toString() //得到输入框控件上的数字
        // The trimmed text replaces the field's text, so leading and trailing spaces are dropped.
        val realString = text.trim() //去除首尾空格
        val stop = realString.length //全选范围长度
        if (stop > 0) {
            //全选效果
            val ssb = SpannableStringBuilder(realString)
            val backgroundColorSpan = BackgroundColorSpan(Color.parseColor("#74bd4c"))
            // Colouring the whole text makes the field look fully selected. The foreground span is
            // EXCLUSIVE_INCLUSIVE, so text added at its end takes the white colour, while the
            // background span does not grow.
            ssb.setSpan(
                backgroundColorSpan,
                0,
                stop,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpan = ForegroundColorSpan(Color.WHITE)
            ssb.setSpan(
                foregroundColorSpan,
                0,
                stop,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            textView.setText(ssb, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * 辅助单位键盘输入模式，首先取消称重模式，然后显示键盘提供虚拟输入
     */
    fun changeToKeyboardModeAux(textView: TextView) {
        // Same as changeToKeyboardMode, but for the aux count field; the caller hides the scales
        // button for this field.
        if (mainActivity != null) {
            mainActivity?.weighInputTextView = null
        }
        if (mainActivity != null) {
            mainActivity?.editorKeyboard = textView
        }
        val numberKeyboardDialogFragment = NumberKeyboardDialogFragment()
        numberKeyboardDialogFragment.showKeyboard(activity.supportFragmentManager)
        weightState = SortingCommodityGridAdapter.KEYBOARD_STATE
        val text = textView.text.toString()
        val realString = text.trim() //去除首尾空格
        val stop = realString.length //全选范围长度
        if (stop > 0) {
            //全选效果
            val ssb = SpannableStringBuilder(realString)
            val backgroundColorSpan = BackgroundColorSpan(Color.parseColor("#74bd4c"))
            ssb.setSpan(
                backgroundColorSpan,
                0,
                stop,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpan = ForegroundColorSpan(Color.WHITE)
            ssb.setSpan(
                foregroundColorSpan,
                0,
                stop,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            textView.setText(ssb, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * 打印单个包裹，未连接USB打印机时先检查蓝牙打印机
     * @param view
     */
    fun print(view: View?, index: Int, isSave: Boolean) {
        // The stored printer address; a blank value means no Bluetooth printer has been chosen.
        val address = SPUtils.get(
            activity,
            Contants.PRINT_CONNECTED_DEVICE_ADDRESS,
            ""
        ).toString()
        val printBluetoothUtils = PrintBluetoothUtils.instance
        println("address:" + address)
        val usbDeviceConnection = printBluetoothUtils.usbDeviceConnection
        // An open USB connection takes priority: the parcel is checked and printed without any
        // Bluetooth query.
        if (usbDeviceConnection != null) {
            //USB打印
            val sortingItem = view?.tag as SortingItem
            checkCountAndSavePrint(sortingItem, index, isSave)
        } else {
            // No USB connection and no saved Bluetooth address: asks to connect and keeps this
            // button on the activity.
            if (address.isBlank()) {
                showDialogConnectPrintDeviceAndSetCurrentPrintView(view)
                return
            }
            // The status query runs on an io thread, its result is handled on the main thread, and
            // the chain is bound to the activity's lifecycle.
            Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                val deviceStatus = BluetoothUtils.getBlueDeviceStatus(address)
                emitter.onNext(deviceStatus.isAutoConnect)
                emitter.onComplete()
            })
                .compose(this.mainActivity!!.bindToLifecycle<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Boolean> { connectResult ->
                        if (connectResult) {
                            //通过实时获取对象
                            val sortingItem = view?.tag as SortingItem
                            // The row is read from the button's tag when the result arrives, so it
                            // is whatever row the button is bound to at that moment. A reachable
                            // printer is recorded as connected; an unreachable one, or an error,
                            // is recorded as not connected.
                            checkCountAndSavePrint(sortingItem, index, isSave)
                            SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, true)
                        } else {
                            showDialogConnectPrintDeviceAndSetCurrentPrintView(view)
                            SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                        }
                    },
                    Consumer<Throwable> { error ->
                        error.printStackTrace()
                        showDialogConnectPrintDeviceAndSetCurrentPrintView(view)
                        SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                    },
                    Action { },
                    Consumer<Disposable> { }
                )
        }
    }

    /**
     * 批量打印所有包裹，未连接USB打印机时先检查蓝牙打印机
     */
    fun batchPrint(index: Int, isSave: Boolean) {
        // The parcels are collected before the printer check, while the rows are read on the main
        // thread.
        val items = getItems()

        val address = SPUtils.get(
            activity,
            Contants.PRINT_CONNECTED_DEVICE_ADDRESS,
            ""
        ).toString()
        val printBluetoothUtils = PrintBluetoothUtils.instance
        println("address:" + address)
        val usbDeviceConnection = printBluetoothUtils.usbDeviceConnection
        // Same printer choice as print, but all parcels go out as one batch label and no count
        // check runs.
        if (usbDeviceConnection != null) {
            //USB打印
            onPrintLabel(items, true, false, index)
        } else {
            if (address.isBlank()) {
                // In this case a null print view is kept on the activity.
                showDialogConnectPrintDeviceAndSetCurrentPrintView(null)
                return
            }
            Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                val deviceStatus = BluetoothUtils.getBlueDeviceStatus(address)
                emitter.onNext(deviceStatus.isAutoConnect)
                emitter.onComplete()
            })
                .compose(this.mainActivity!!.bindToLifecycle<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Boolean> { connectResult ->
                        if (connectResult) {
                            onPrintLabel(items, true, false, index)
                            SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, true)
                        } else {
                            showDialogConnectPrintDeviceAndSetCurrentPrintView(null)
                            SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                        }
                    },
                    Consumer<Throwable> { error ->
                        error.printStackTrace()
                        showDialogConnectPrintDeviceAndSetCurrentPrintView(null)
                        SPUtils.put(activity, Contants.PRINT_BLUETHOOTH_CONNECTED, false)
                    },
                    Action { },
                    Consumer<Disposable> { }
                )
        }
    }

    /**
     * Returns at most one line: the item of the first parcel with a positive count. Its
     * productPackage carries one text per such parcel, with the parcel number and the formatted
     * count. The number is the row position plus one, so empty rows leave gaps. Example: counts 3,
     * empty and 1.5 give entries for parcels 1 and 3. With no positive parcel the list is empty.
     */
    fun getItems(): List<SortingCommodityCustomerList> {
        val newList = ArrayList<SortingCommodityCustomerList>()
        val packages = ArrayList<String>()
        val recyclerView =
            view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recyclerView.adapter
        //判断有多少个包裹
        val recommendNumDecimalDigits =
            AppConfig.currentUser?.productQuantityFractionalDigits
        if (adapter is SortingAdapter) {
            val listData = adapter.data
            for ((index, sortingItem) in listData.withIndex()) {
                val item = sortingItem.item
                // Null and non-positive counts are skipped.
                if (item?.count != null && item?.count!! > 0) {
                    if (newList.size == 0) {
                        newList.add(sortingItem.item!!)
                    }
                    packages.add(
                        "[包裹${index + 1}]：" + NumberUtils.getDoubleForScale(
                            item.count!!,
                            recommendNumDecimalDigits!!
                        ) + item.unitName
                    )
                }
            }
        }
        // productPackage is set on the first parcel's own item, not a copy, so that row keeps the
        // package list afterwards.
        if (newList.size > 0) {
            newList.get(0).productPackage = packages
        }
        return newList
    }

    /**
     * 弹出确认
     */
    fun showDialogConnectPrintDeviceAndSetCurrentPrintView(view: View?) {
        // Keeps the view on the activity as saveAndPrintView, null for batch printing, then shows
        // a connect prompt tagged with the action type SortingPrintListener.
        this.mainActivity!!.saveAndPrintView = view
        ConfirmDialogFragment().showConfirm(
            mainActivity!!.supportFragmentManager,
            "",
            "打印机未连接，是否连接？",
            "连接打印机",
            "不连接",
            "SortingPrintListener"
        )
    }

    /**
     * 检验分拣数是否合理，保存，或打印
     */
    fun checkCountAndSavePrint(sortingItem: SortingItem?, index: Int, isSave: Boolean) {
        //检验分拣数是否合理
        val item = sortingItem?.item
        // Validates the line's count, rounds it to the user's digits and checks it against
        // outStorageCount. For non-gift lines with an aux unit, it also checks the aux count read
        // from the grid. Any failure shows a toast and stops. On success it prints this item alone
        // when isSave is false; otherwise it passes the rounded values on to the status check.
        var countStr = item?.count.toString()
        if (!AndroidUtils.hasLength(countStr)) {
            mainActivity?.let { ToastUtil.showToast(it, "请录入分配数") }
            return
        }
        // A trailing dot, as in typed text like "12.", is removed by dropping every dot, which
        // gives "12".
        if (countStr.endsWith(".")) {
            countStr = countStr.replace(".", "")
        }
        var resNumber = countStr.trim().toDouble()
        //按精度处理
        if (AppConfig.currentUser != null) {
            val recommendNumDecimalDigits =
                AppConfig.currentUser!!.productQuantityFractionalDigits
            if (recommendNumDecimalDigits != null) {
                BuglyLog.d(
                    SortingCommodityGridAdapter.TAG,
                    "系统设置的精度为：$recommendNumDecimalDigits"
                )
                // With zero digits, a positive value under 1 is raised to 1.0 instead of rounding
                // to 0. Example: 0.4 becomes 1.0.
                if (resNumber > 0 && resNumber < 1 && recommendNumDecimalDigits == 0) {
                    resNumber = 1.0
                } else {
                    //四舍五入
                    val bigDecimal = BigDecimal(resNumber)
                    // Rounding mode 4 is BigDecimal's half-up. Example: 2.346 with 2 digits gives
                    // 2.35, and 2.6 with 0 digits gives 3.0.
                    val bigDecimal2 = bigDecimal.setScale(recommendNumDecimalDigits, 4)
                    val newNumber = bigDecimal2.toDouble()
                    BuglyLog.d(
                        SortingCommodityGridAdapter.TAG,
                        "数字" + resNumber + "被格式化成数字" + newNumber
                    )
                    resNumber = newNumber
                }
            }
        }
        // Checked after rounding, so 0.004 with 2 digits becomes 0.0 and is refused.
        if (resNumber <= 0) {
            mainActivity?.let { ToastUtil.showToast(it, "分配数必须大于0") }
            return
        }
        // The rounded count must be at least the quantity already out of storage. Example: with
        // 3.0 out of storage, 2.5 is refused.
        if (item?.outStorageCount != null && item.outStorageCount!! > resNumber) {
            mainActivity?.let {
                ToastUtil.showToast(
                    it,
                    "分配数不能少于已出库数：" + item.outStorageCount
                )
            }
            return
        }
        var resNumberAux: Double? = null
        if (!item!!.gift!! && item.auxUnitId != null && item.auxUnitId!! > 0) {
            var countStr = ""
            // Column 2, which is also the default when the key is missing, reads the aux count
            // from the selected grid row; any other column reads it from the single-item window.
            // Either way the aux count comes from the grid, not from this dialog's parcels.
            if (arguments != null && arguments!!.getInt("column", 2) == 2) {
                countStr = mainActivity?.viewHolder?.auxCountTextView?.text.toString().trim()
            } else {
                //单Item显示控件的辅数
                countStr =
                    (mainActivity?.sortingCommodityGridAdapter?.sortingWindow?.contentView?.findViewById<TextView>(R.id.auxCountTextView)?.text).toString()
                        .trim()
            }
            println("countStr:" + countStr)
            if (!AndroidUtils.hasLength(countStr)) {
                mainActivity?.let { ToastUtil.showToast(it, "请录入辅助分配数") }
                return
            }
            if (countStr.endsWith(".")) {
                countStr = countStr.replace(".", "")
            }
            val auxNumber = countStr.trim().toDouble()
            resNumberAux = auxNumber
            //按精度处理
            if (AppConfig.currentUser != null) {
                val recommendNumDecimalDigits =
                    AppConfig.currentUser!!.productQuantityFractionalDigits
                if (recommendNumDecimalDigits != null) {
                    // Same digit rules as for the count: zero digits lift 0.4 to 1.0; otherwise
                    // half-up rounding applies.
                    if (auxNumber > 0 && auxNumber < 1 && recommendNumDecimalDigits == 0) {
                        resNumberAux = 1.0
                    } else {
                        //四舍五入
                        val bigDecimal = BigDecimal(auxNumber)
                        val bigDecimal2 = bigDecimal.setScale(recommendNumDecimalDigits, 4)
                        val newNumber = bigDecimal2.toDouble()
                        BuglyLog.d(
                            SortingCommodityGridAdapter.TAG,
                            "数字" + auxNumber + "被格式化成数字" + newNumber
                        )
                        resNumberAux = newNumber
                    }
                }
            }
            // This check uses the value as typed, before rounding.
            if (auxNumber <= 0) {
                mainActivity?.let { ToastUtil.showToast(it, "辅助分配数必须大于0") }
                return
            }
        }
        // When reached from a parcel's print button, isSave is false and index is the row
        // position, so the label carries the tag [包裹N] with N = index + 1. saveAndCommitData
        // passes isSave true, so the values go to the status check with isPrint false.
        if (!isSave)
            onPrintLabel(arrayListOf(item), false, false, index)
        else
            onCheckSortingCommodityStatus(item, resNumber, resNumberAux, false)
    }

    /**
     * Runs the same tests as checkCountAndSavePrint, without rounding, toasts or the
     * outStorageCount check. It returns true only when the count is above zero and, for non-gift
     * lines with an aux unit, the item's own aux count is present and above zero.
     */
    fun checkCount(item: SortingCommodityCustomerList?): Boolean {
        var countStr = item?.count.toString()
        if (!AndroidUtils.hasLength(countStr)) {
            return false
        }
        if (countStr.endsWith(".")) {
            countStr = countStr.replace(".", "")
        }
        val resNumber = countStr.trim().toDouble()
        if (resNumber <= 0) {
            return false
        }
        if (!item!!.gift!! && item.auxUnitId != null && item.auxUnitId!! > 0) {
            val count = item.auxCount
            // A null aux count fails at once.
            var countStr2 = count?.toString()
                ?: return false
            if (!AndroidUtils.hasLength(countStr2)) {
                return false
            }
            if (countStr2.endsWith(".")) {
                countStr2 = countStr2.replace(".", "")
            }
            val resNumberAux = countStr2.trim().toDouble()
            if (resNumberAux <= 0) {
                return false
            }
        }
        return true
    }

    /**
     * 校验分拣状态，未被他人分拣时保存
     */
    private fun onCheckSortingCommodityStatus(
        item: SortingCommodityCustomerList, newCount: Double,
        newCountAux: Double?, isPrint: Boolean
    ) {
        // The gift flag is sent as the text "1" or "0".
        val isGift = if (item.gift!!) 1 else 0
        // Runs the status request synchronously on an io thread. The response is analysed, and any
        // error is thrown except code 525, which is let through so its body reaches the handler
        // below; that handler checks the body's code itself.
        Observable.create<ApiResult<SortingCommodityStatus>>(ObservableOnSubscribe { subscriber ->
            try {
                val result = ApiManager.getApiService().toFreshSortingStatus(
                    AppConfig.currentAccessToken!!,
                    item.lastProductId!!,
                    item.orderNums!!,
                    this.mainActivity!!.timeRange!!.beginTime!!,
                    this.mainActivity!!.timeRange!!.endTime!!,
                    isGift.toString(),
                    item.id!!
                ).execute()
                val exception = ApiException.analyzeResponse(
                    result,
                    ApiCode.TO_FRESH_SORTING_STATUS
                )
                val code = exception?.apiErrorCode
                if (exception != null && (code == null || code != 525)) {
                    throw exception
                }
                // The body must be present, or the !! throws and the error path runs.
                val data = result.body()
                subscriber.onNext(data!!)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // After onError the emitter ignores this onComplete, so in that case only the
                // error handler closes the progress dialog.
                subscriber.onComplete()
            }
        })
            .compose(this.mainActivity!!.bindToLifecycle<ApiResult<SortingCommodityStatus>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ApiResult<SortingCommodityStatus>> { apiResult ->
                    if (apiResult.code == null || apiResult.code != 525) {
                        //解除锁定
                        val viewHolder: SortingCommodityGridAdapter.ViewHolder? =
                            if (mainActivity != null) mainActivity!!.viewHolder else null
                        // Any answer other than 525 unlocks the grid line and clears isLocked
                        // before the next decision.
                        if (viewHolder != null) {
                            mainActivity?.sortingCommodityGridAdapter?.unlockActivated(
                                viewHolder
                            )
                        }
                        isLocked = false
                        // Already sorted: the arguments are stashed and control passes to the
                        // listener, which can later call saveAndCommit. Not yet sorted: the line
                        // is saved at once with isSortingStatus false.
                        if (apiResult.data != null && apiResult.data!!.sortingStatus) {
                            mItem = item
                            mIsPrint = isPrint
                            mNewCount = newCount
                            mNewCountAux = newCountAux
                            mCheckSortingCommodityStatusListener()
                        } else {
                            onSortingCommoditySave(item, newCount, newCountAux, isPrint, false)
                        }
                    } else {//分拣中则进行UI控件加锁
                        val viewHolder: SortingCommodityGridAdapter.ViewHolder? =
                            if (mainActivity != null) mainActivity!!.viewHolder else null
                        if (viewHolder != null) {
                            // On 525, the grid line is locked with the server's message and
                            // nothing is saved.
                            mainActivity?.sortingCommodityGridAdapter?.syncLockState(
                                item.id,
                                viewHolder,
                                apiResult.message
                            )
                        }
                    }
                },
                Consumer<Throwable> { throwable ->
                    if (checkLoadingDialogFragment != null) checkLoadingDialogFragment?.dismiss()
                    throwable.printStackTrace()
                    UIUtils.handleError(activity, throwable)
                },
                Action {
                    if (checkLoadingDialogFragment != null) checkLoadingDialogFragment?.dismiss()
                },
                Consumer<Disposable> { d ->
                    checkLoadingDialogFragment = LoadingDialogFragment()
                    // Shown when the request is subscribed; dismissed by the completion or error
                    // handler.
                    val bundle = Bundle()
                    bundle.putString("msg", "校验数据中")
                    checkLoadingDialogFragment?.arguments = bundle
                    checkLoadingDialogFragment?.show(
                        mainActivity!!.supportFragmentManager,
                        "checkLoadingDialogFragment"
                    )
                }
            )
    }

    /**
     * 分拣保存
     */
    fun saveAndCommit() {
        // Finishes a save that was held back after the status check, and passes isSortingStatus
        // true on to the host.
        onSortingCommoditySave(mItem!!, mNewCount!!, mNewCountAux, false, true)
    }

    /**
     * 保存提交分拣数据到服务器
     */
    fun onSortingCommoditySave(
        item: SortingCommodityCustomerList, newCount: Double,
        newCountAux: Double?, isPrint: Boolean, isSortingStatus: Boolean
    ) {
        // Posts one line with the given counts to the server on an io thread. On success it
        // rewrites the local draft and updates the grid line. On completion it copies the counts
        // onto the item and the dialog's line, then reports onConfirmOK to the host with
        // actionType and isSortingStatus as text.
        Observable.fromCallable<Unit> {
            UIUtils.checkNetwork(mainActivity!!)
            BuglyLog.d(
                Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG,
                "正在提交分拣数据"
            )
            // The JSON round trip makes a separate copy, so setting the counts to send leaves item
            // untouched until the request has succeeded.
            val commodityCustomerList =
                JsonEngineUtil.fromJson(
                    JsonEngineUtil.toJson(item),
                    SortingCommodityCustomerList::class.java
                )
            commodityCustomerList.count = newCount
            commodityCustomerList.auxCount = newCountAux
            // The server takes a JSON list, and here that list always holds this one line.
            val commodityCustomerLists = arrayListOf(commodityCustomerList)
            val apiResultCall = ApiManager.getApiService().toUpdateFreshOrder(
                AppConfig.get().currentAccessToken!!,
                this.mainActivity!!.timeRange!!.beginTime!!,
                this.mainActivity!!.timeRange!!.endTime!!,
                JsonEngineUtil.toJson(commodityCustomerLists)
            )

            val response = apiResultCall.execute()
            response.body()
            val exception = ApiException.analyzeResponse(
                response,
                ApiCode.TO_UPDATE_FRESH_ORDER
            )
            if (exception != null) {
                BuglyLog.d(
                    Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG,
                    "提交分拣数据异常"
                )
                throw exception
            }

        }
            .compose(this.mainActivity!!.bindToLifecycle<Unit>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Unit> {
                    // The draft is kept after a save, holding only the parcels that have a
                    // quantity, so reopening the dialog shows the saved parcels again.
                    val recyclerView =
                        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                    val adapter = recyclerView.adapter
                    if (adapter != null && adapter is SortingAdapter) {
                        val saveSortingData = ArrayList<SortingItemData>()
                        val listData = adapter.data
                        for (sortingItem in listData) {
                            if (!sortingItem.isAdd) {
                                val childItem = sortingItem.item
                                val newCount1 = childItem?.count ?: 0.0
                                val newCountAux1 = childItem?.auxCount ?: 0.0
                                if (newCount1 > 0 || newCountAux1 > 0) {//无数量不保存
                                    val itemData = SortingItemData(
                                        newCount1,
                                        newCountAux1,
                                        sortingItem.isPrinted
                                    )
                                    saveSortingData.add(itemData)
                                }
                            }
                        }
                        val appConfig = AppConfig.get()
                        val currentUserId = appConfig.currentUserId
                        val id = sortingCommodityCustomerList?.id ?: ""
                        val sortingItemDataList = SortingItemDataList()
                        sortingItemDataList.items = saveSortingData
                        sortingItemDataList.id = id
                        sortingItemDataList.isMultiSorting = true
                        // The stored totals are the submitted values, not a fresh sum of the rows;
                        // on the saveAndCommitData path, the submitted count is that sum after
                        // rounding.
                        sortingItemDataList.count = newCount
                        sortingItemDataList.auxCount = newCountAux
                        println("toJson tempData:" + JsonEngineUtil.toJson(saveSortingData))
                        SPUtils.put(
                            activity,
                            (id + currentUserId + KEY),
                            JsonEngineUtil.toJson(sortingItemDataList)
                        )
                    }
                    val viewHolder: SortingCommodityGridAdapter.ViewHolder? =
                        if (mainActivity != null) mainActivity!!.viewHolder else null
                    viewHolder?.item?.isMultiSorting = true
                    viewHolder?.item?.count = newCount
                    viewHolder?.item?.auxCount = newCountAux
                    // Same display choice as in tempData: the single-item window with 3 columns,
                    // otherwise the grid row.
                    if (mainActivity != null && mainActivity!!.sortingCommodityGridAdapter != null && mainActivity!!.sortingCommodityGridAdapter!!.columnNum == 3) {
                        //切换单Item显示控件
                        mainActivity?.sortingCommodityGridAdapter?.mWindowSplitPrint?.isActivated = true
                        mainActivity?.sortingCommodityGridAdapter?.mWindowEditCount?.text =
                            NumberUtils.toIntString(newCount)
                    } else {
                        viewHolder?.mSplitPrint?.isActivated = true
                        viewHolder?.mEditCount?.text = NumberUtils.toIntString(newCount)
                    }
                },
                Consumer<Throwable> { throwable ->
                    if (loadingDialogFragment != null) loadingDialogFragment?.dismiss()
                    throwable.printStackTrace()
                    UIUtils.handleError(activity, throwable)
                },
                Action {
                    // Runs after onNext, so the grid has already been updated when the item itself
                    // gets the new counts and updateStatus 1.
                    if (loadingDialogFragment != null) loadingDialogFragment?.dismiss()
                    item.updateStatus = 1
                    item.count = newCount
                    item.auxCount = newCountAux
                    println("newCount:" + newCount + ",newCountAux:" + newCountAux.toString())
                    sortingCommodityCustomerList?.updateStatus = 1
                    sortingCommodityCustomerList?.count = newCount
                    sortingCommodityCustomerList?.auxCount = newCountAux
                    mainActivity?.let { ToastUtil.showToast(it, "数据保存成功") }
                    // The host receives the save with actionType and whether it followed an
                    // already-sorted status check.
                    if (confirmListener != null)
                        confirmListener?.onConfirmOK(
                            this,
                            arguments!!["actionType"] as String, isSortingStatus.toString()
                        )
                },
                Consumer<Disposable> { disposable ->
                    loadingDialogFragment = LoadingDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("msg", "保存数据中")
                    loadingDialogFragment?.arguments = bundle
                    loadingDialogFragment?.show(
                        activity.supportFragmentManager,
                        "LoadingDialogFragment"
                    )
                }
            )
    }

    //打印标签
    private fun onPrintLabel(
        items: List<SortingCommodityCustomerList>,
        isBatchSorting: Boolean,
        isSortingStatus: Boolean,
        index: Int
    ) {
        // Fetches label settings and prints on an io thread, over USB when a connection is open,
        // otherwise over Bluetooth to the saved address.
        Observable.fromCallable<Unit> {
            BuglyLog.d(
                Contants.SORTING_COMMODITY_GRID_ADAPTER_TAG,
                "正在打印分拣数据"
            )
            val printBluetoothUtils = PrintBluetoothUtils.instance
            if (printBluetoothUtils.usbDeviceConnection != null) {
                //USB打印
                val fontSize = SPUtils.get(
                    activity,
                    Contants.FONT_SIZE,
                    -1
                )
                // -1 is the default returned when no font size is stored; only then is the label
                // style fetched and stored, and later prints use the stored values. An error other
                // than 525 stops the print.
                if (fontSize == -1) {
                    val styleData =
                        ApiManager.getApiService().getCustomLabelStyle(AppConfig.currentAccessToken!!).execute()
                    val exception =
                        ApiException.analyzeResponse(styleData, ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val code = exception?.apiErrorCode
                    if (exception != null && (code == null || code != 525)) {
                        throw exception
                    }
                    val result = styleData.body()
                    result?.data?.let {
                        it.style?.let { style ->
                            val decode = URLDecoder.decode(style, "UTF-8")
                            println("style------decode:" + decode)
                            //用户打印样式设置
                            val customLabelStyle =
                                JsonEngineUtil.fromJson(decode, CustomLabelStyle::class.java)
                            // The style arrives as URL-encoded JSON; its label rule, text size,
                            // line space and bold flag are kept in SPUtils.
                            SPUtils.put(
                                activity,
                                "labelSize",
                                customLabelStyle?.labelRule
                            )
                            SPUtils.put(
                                activity,
                                Contants.FONT_SIZE,
                                customLabelStyle?.textSize
                            )
                            SPUtils.put(
                                activity,
                                Contants.LINE_SPACE,
                                customLabelStyle?.lineSpace
                            )
                            SPUtils.put(
                                activity,
                                "isBold",
                                customLabelStyle?.isBold
                            )//加粗
                        }
                    }
                }
                val response =
                    ApiManager.getApiService().getCustomLabelList(AppConfig.currentAccessToken!!).execute()
                val labelListException = ApiException.analyzeResponse(response, ApiCode.GET_CUSTOM_LABEL_LIST)
                if (labelListException != null) {
                    throw labelListException
                }
                val result = response.body()
                // The label layout is fetched from the server on every print and sorted by sortNum
                // before printing.
                val data = result?.data as MutableList<CustomLabel>
                data.sortBy { it.sortNum }
                // Batch prints use the multi-parcel routine. A single print adds the parcel tag
                // [包裹N] with N = index + 1, so index 0 gives [包裹1].
                if (isBatchSorting) {
                    BluetoothUtils.onUsbPrintMulti2(
                        activity,
                        printBluetoothUtils.usbDeviceConnection!!,
                        printBluetoothUtils.endpoint!!,
                        items,
                        data
                    )
                } else {
                    BluetoothUtils.onUsbPrintMulti(
                        activity,
                        printBluetoothUtils.usbDeviceConnection!!,
                        printBluetoothUtils.endpoint!!,
                        items,
                        data,
                        "[包裹${index + 1}]"
                    )
                }
            } else {
                val address = SPUtils.get(
                    activity,
                    Contants.PRINT_CONNECTED_DEVICE_ADDRESS,
                    ""
                ).toString()

                // Bluetooth path: the device must report itself as connected before any request is
                // made; otherwise the print fails with the device's exception text.
                val deviceStatus = BluetoothUtils.getBlueDeviceStatus(address)
                if (!deviceStatus.isAutoConnect) {
                    throw BluePrintException(deviceStatus.exceptionStr)
                }

                val fontSize =
                    SPUtils.get(activity, Contants.FONT_SIZE, -1)
                if (fontSize == -1) {
                    val styleData =
                        ApiManager.getApiService().getCustomLabelStyle(AppConfig.currentAccessToken!!).execute()
                    val exception =
                        ApiException.analyzeResponse(styleData, ApiCode.GET_CUSTOM_LABEL_STYLE)
                    val code = exception?.apiErrorCode
                    if (exception != null && (code == null || code != 525)) {
                        throw exception
                    }
                    val result = styleData.body()
                    result?.data?.let {
                        it.style?.let { style ->
                            val decode = URLDecoder.decode(style, "UTF-8")
                            println("style------decode:" + decode)
                            //用户打印样式设置
                            val customLabelStyle =
                                JsonEngineUtil.fromJson(decode, CustomLabelStyle::class.java)
                            SPUtils.put(
                                activity,
                                "labelSize",
                                customLabelStyle?.labelRule
                            )
                            SPUtils.put(
                                activity,
                                Contants.FONT_SIZE,
                                customLabelStyle?.textSize
                            )
                            SPUtils.put(
                                activity,
                                Contants.LINE_SPACE,
                                customLabelStyle?.lineSpace
                            )
                            SPUtils.put(
                                activity,
                                "isBold",
                                customLabelStyle?.isBold
                            )//加粗
                        }
                    }
                }
                val customerLabelListResponse =
                    ApiManager.getApiService().getCustomLabelList(AppConfig.currentAccessToken!!).execute()
                val labelListException = ApiException.analyzeResponse(
                    customerLabelListResponse,
                    ApiCode.GET_CUSTOM_LABEL_LIST
                )
                if (labelListException != null) {
                    throw labelListException
                }
                val result = customerLabelListResponse.body()
                val data = result?.data as MutableList<CustomLabel>
                data.sortBy { it.sortNum }
                //蓝牙打印
                val mPrintSocket: BluetoothSocket?
                if (isBatchSorting) {
                    // Same batch or single split as over USB, with mPrintConnectListener passed
                    // along; the returned socket is only logged.
                    mPrintSocket = BluetoothUtils.onConnectAndPrint2(
                        activity,
                        address,
                        items,
                        data,
                        mPrintConnectListener
                    )
                } else {
                    mPrintSocket = BluetoothUtils.onConnectAndPrint(
                        activity,
                        address,
                        items,
                        data,
                        mPrintConnectListener,
                        "[包裹${index + 1}]"
                    )
                }
                println("=====================================.onNext(onPrintLabel,mPrintSocket=$mPrintSocket")
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Unit> { result ->
                    println("打印成功---------result:$result")
                    //切换焦点
                    try {
                        // After a single print, the row at index is marked printed when its item
                        // id matches the printed item's id. The next row is then selected, never
                        // going past the last index. Example: index 0 in a four-row list selects
                        // row 1.
                        if (!isBatchSorting) {
                            val recyclerView =
                                view!!.findViewById<RecyclerView>(R.id.recyclerView)
                            val adapter = recyclerView.adapter
                            if (adapter != null && adapter is SortingAdapter) {
                                val commodityItem = items[0]
                                val id = commodityItem.id
                                val sortingItem = adapter.data.get(index)
                                val itemId = sortingItem.item?.id
                                println("打印成功---------id:" + id + ",itemId:" + itemId + ",index:" + index)
                                if (itemId != null && itemId == id) {
                                    println("打印成功---------isPrinted:" + sortingItem.isPrinted)
                                    if (!sortingItem.isPrinted) {
                                        sortingItem.isPrinted = true
                                    }
                                }
                                //选中下一个包裹
                                adapter.switchState(
                                    Math.min(
                                        adapter.data.size - 1,
                                        index + 1
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Consumer<Throwable> { throwable ->
                    throwable.printStackTrace()
                },
                Action {
                    // Toasts only on success; errors are only logged.
                    mainActivity?.let { ToastUtil.showToast(it, "打印完成") }
                },
                Consumer<Disposable> {
                    mainActivity?.let { ToastUtil.showToast(it, "打印开始") }
                }
            )
    }

    /**
     * Must be called before a Bluetooth print runs.
     */
    fun setPrintConnectListener(function: () -> Unit) {
        mPrintConnectListener = function
    }

    /**
     * Must be called before a status check reports an already-sorted line.
     */
    fun setCheckSortingCommodityStatusListener(listener: () -> Unit) {
        mCheckSortingCommodityStatusListener = listener
    }

    /**
     * Holds the parcel rows followed by one add row, and the dialog's methods read data directly
     * to total, save and print. Each row's type comes from its SortingItem's itemType: 10 binds as
     * the add button, 11 as a parcel row.
     */
    inner class SortingAdapter(
        var data: MutableList<SortingItem>
    ) : RecyclerView.Adapter<SortingAdapter.SortingViewHolder>() {

        /**
         * Gives outside code access to the enclosing dialog.
         */
        val fragment get() = this@SplitDialogFragment

        //选中项标识
        var selectPos = 0

        override fun getItemCount(): Int {
            return if (data != null) data.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return data[position].itemType
        }

        /**
         * Rebinding keeps positions right: click handlers capture position at bind time, so every
         * change to data is followed by a notify call that rebinds the shifted rows.
         */
        override fun onBindViewHolder(holder: SortingViewHolder?, position: Int) {
            //确定Item的显示与隐藏
            val viewType = getItemViewType(position)
            val sortingItem = data[position]
            val item = sortingItem.item
            // Past 50 rows the add button is hidden. Example: 50 parcels plus the add row make 51
            // rows, so no more parcels can be added from it. Only add rows have an addView, so
            // parcel rows skip this.
            if (data.size > 50) {
                if (holder?.addView != null && holder.addView?.visibility != View.GONE) {
                    holder.addView?.visibility = View.GONE
                }
            } else {
                if (holder?.addView != null && holder.addView?.visibility != View.VISIBLE) {
                    holder.addView?.visibility = View.VISIBLE
                }
            }
            when (viewType) {
                //点击Add只添加Item
                10 -> {
                    holder?.addView?.setOnClickListener {
                        // The new empty parcel goes just before the add row and copies the last
                        // parcel's line with its counts cleared. The insert notice also updates
                        // the parcel count through dataObserver.
                        val insertPosition = data.size - 1
                        val model = SortingItem()
                        val clone = data[insertPosition - 1].item?.clone()
                        clone?.count = null
                        clone?.auxCount = null
                        model.item = clone
                        (data as ArrayList<SortingItem>).add(
                            insertPosition,
                            model
                        )
                        //刷新新增内容
                        notifyItemInserted(insertPosition)
                        println("insertPosition:$insertPosition,adapter.data.size:${data.size}")
                    }
                }
                11 -> {
                    //点击事件绑定
                    val countClickListener = CountClickListener(position, holder)
                    // Tapping the count selects the row, or opens the keyboard if the row is
                    // already selected; the scales button returns the row to weighing.
                    val switchClickListener = SwitchClickListener(holder)
                    holder?.mEditCount?.setOnClickListener(countClickListener)
                    holder?.scalesButton?.setOnClickListener(switchClickListener)
                    //默认输入模式
                    holder?.scalesButton?.setVisibility(View.INVISIBLE)

                    //传递Data数据
                    holder?.mEditCount?.setTag(R.id.mEditCount, sortingItem)
                    // These tags let saveData and print find this row's SortingItem from the view
                    // alone.
                    holder?.printButton?.tag = sortingItem//参数传递
                    // A null count shows empty text; a set count is formatted by toIntString.
                    if (item!!.count == null) {
                        holder?.mEditCount?.text = ""
                    } else {
                        holder?.mEditCount?.setText(NumberUtils.toIntString(item.count!!))
                    }
                    holder?.auxUnitName?.text = item.auxUnitName
                    holder?.unitName?.text = item.unitName!!
                    // Parcel numbers follow list position, so rows change their numbers after
                    // inserts and deletes.
                    holder?.mParcelName?.text = sortingItem.parcelName + (position + 1) //包裹序号
                    // Prints this parcel's item alone after the count checks, labelled with its
                    // position.
                    holder?.printButton?.setOnClickListener {
                        print(holder?.printButton, position, false)
                    }
                    // Only a parcel with a positive count can be printed; saveData keeps this in
                    // step while typing.
                    holder?.printButton?.isEnabled = item.count != null && item.count!! > 0

                    val gift = item.gift
                    // Binding the selected row records its position for switchState and, in
                    // weighing mode, makes its field the scale input. While the line is locked,
                    // the row shows as hovered and the warning repeats each time it is bound.
                    if (sortingItem.isSelected) {
                        selectPos = position
                        if (weightState == SortingCommodityGridAdapter.WEIGH_STATE) changeToWeighMode(
                            holder?.mEditCount!!
                        )
                        holder?.itemLayout?.isHovered = isLocked
                        if (isLocked) {
                            mainActivity?.let {
                                ToastUtil.showToast(
                                    it,
                                    "此商品正在被其他人分拣"
                                )
                            }
                        }
                    } else {
                        holder?.itemLayout?.isHovered = false
                    }
                    //选中效果
                    holder?.itemLayout?.isSelected = sortingItem.isSelected
                    //打印状态
                    holder?.itemLayout?.isActivated = sortingItem.isPrinted
                    println("打印成功---------item:" + sortingItem.isPrinted)
                    // Tapping a parcel row inserts an empty parcel right after it. The rows from
                    // there on are bound again, so their numbers and the positions their buttons
                    // act on follow the shift.
                    holder?.itemLayout?.setOnClickListener {
                        val fake = SortingItem()
                        val clone = sortingItem.item?.clone()
                        clone?.count = null
                        clone?.auxCount = null
                        fake.item = clone
                        (data as ArrayList<SortingItem>).add(
                            position + 1,
                            fake
                        )
                        val insertPosition = data.indexOf(fake)
                        notifyItemInserted(insertPosition)
                        notifyItemRangeChanged(insertPosition, data.size - insertPosition)
                    }
                    //前两个不让删除
                    if (position < 2) {
                        holder?.ivDelete?.visibility = View.GONE
                    } else {
                        holder?.ivDelete?.visibility = View.VISIBLE
                    }
                    // Removes the row at the position captured when it was bound, then rebinds
                    // everything so the captured positions match again; onChanged in dataObserver
                    // updates the parcel count.
                    holder?.ivDelete?.setOnClickListener {
                        (data as ArrayList<SortingItem>).removeAt(position)
                        // 刷新整个界面
                        notifyDataSetChanged()
                        //删除的是最后一条时补上添加项
                        if (!data[data.size - 1].isAdd) {
                            val addItem = SortingItem()
                            addItem.isAdd = true
                            val insertPosition = data.size
                            (data as ArrayList<SortingItem>).add(
                                insertPosition,
                                addItem
                            )
                            notifyItemInserted(insertPosition)
                        }
                    }
                }
            }
        }

        /**
         * 切换选中项，只刷新变化的两项
         */
        fun switchState(currentPosition: Int) {
            // Moves the selection from selectPos to currentPosition and has DiffUtil refresh only
            // those two rows; selectPos itself is updated when the new row is bound.
            println("switchState: currentPosition:" + currentPosition)
            if (currentPosition == -1)
                return

            val position = currentPosition
            val count = data.size
            val pos = selectPos
            if (pos != -1) {
                data[pos].isSelected = false
            }
            data[position].isSelected = true

            // Both lists have the same size and the same items by position; contents differ only
            // at the old and new positions. Example: selectPos 0 and currentPosition 2 rebind rows
            // 0 and 2 alone, and switching to the row already selected rebinds just that one.
            val diffCallback: DiffUtil.Callback = object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = count

                override fun getNewListSize(): Int = count

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItemPosition == newItemPosition

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItemPosition != pos && oldItemPosition != position
            }
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
        }

        /**
         * Type 11 gets the parcel layout; every other type gets the add layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SortingViewHolder {
            if (viewType == 11) {
                return SortingViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_split_print, parent, false),
                    viewType
                )
            }
            return SortingViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_split_add, parent, false),
                viewType
            )
        }

        /**
         * Returns the selected parcel to weighing and hides the scales button that was tapped.
         */
        inner class SwitchClickListener(var holder: SortingViewHolder?) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                //切换到称重模式
                changeToWeighMode(holder?.mEditCount!!)
                v?.visibility = View.INVISIBLE
            }
        }

        /**
         * position is the one captured at bind time.
         */
        inner class CountClickListener(
            var position: Int,
            var holder: SortingViewHolder?
        ) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The clicked view's id picks the field. Both branches remember this row's print
                // button for saveData, and a first tap on an unselected row only selects it.
                when (v!!.id) {
                    R.id.auxCountTextView -> {
                        printView = holder?.printButton
                        val sortingItem = data.get(position)
                        val selected = sortingItem.isSelected
                        if (selected) {
                            holder?.scalesButton?.setVisibility(View.INVISIBLE)
                            changeToKeyboardModeAux(v as TextView)
                        } else {//选中另一个项
                            switchState(position)
                        }
                    }
                    R.id.mEditCount -> {
                        printView = holder?.printButton
                        val sortingItem = data.get(position)
                        val selected = sortingItem.isSelected
                        if (selected) {
                            //显示切换称重的按钮，进入键盘模式
                            holder?.scalesButton?.setVisibility(View.VISIBLE)
                            changeToKeyboardMode(v as TextView)
                        } else {//选中另一个项
                            switchState(position)
                        }
                    }
                }
            }

        }

        inner class SortingViewHolder(itemView: View?, viewType: Int) :
            RecyclerView.ViewHolder(itemView) {
            var addView: View? = null
            var mEditCount: TextView? = null
            var auxCountTextView: TextView? = null//辅助单位数量
            var auxUnitName: TextView? = null
            var unitName: TextView? = null
            var mParcelName: TextView? = null
            var printButton: View? = null
            var linearLayout: View? = null
            var linearLayout2: View? = null
            var itemLayout: View? = null
            var ivDelete: View? = null
            var scalesButton: View? = null


            /**
             * Only the views for the given type are looked up; the rest stay null, and the bind
             * code reaches them through safe calls.
             */
            init {
                when (viewType) {
                    10 -> {
                        addView = itemView!!.findViewById(R.id.mSplitAdd)
                    }
                    11 -> {
                        mEditCount = itemView!!.findViewById(R.id.mEditCount)
                        auxCountTextView = itemView.findViewById(R.id.auxCountTextView)
                        auxUnitName = itemView.findViewById(R.id.auxUnitName)
                        unitName = itemView.findViewById(R.id.unitName)
                        mParcelName = itemView.findViewById(R.id.mParcelName)
                        printButton = itemView.findViewById(R.id.mSplit_Print)
                        linearLayout = itemView.findViewById(R.id.linearLayout)
                        linearLayout2 = itemView.findViewById(R.id.linearLayout2)
                        itemLayout = itemView.findViewById(R.id.itemLayout)
                        ivDelete = itemView.findViewById(R.id.ivDelete)
                        scalesButton = itemView.findViewById(R.id.scalesButton)
                    }
                }
            }
        }
    }

    /**
     * 数据变化时刷新包裹数，插入一项时也刷新
     */
    inner class SortingDataObserver : RecyclerView.AdapterDataObserver() {
        /**
         * An insert is handled like a full change, since both only recount the parcels.
         */
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onChanged() {
            super.onChanged()
            // The label shows itemCount minus the add row. Example: 4 rows show 包裹数：3.
            if (view!!.findViewById<TextView>(R.id.mParcelNum) != null) {
                view!!.findViewById<TextView>(R.id.mParcelNum).text =
                    "包裹数：" + (view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount - 1)
            }
        }
    }
}
