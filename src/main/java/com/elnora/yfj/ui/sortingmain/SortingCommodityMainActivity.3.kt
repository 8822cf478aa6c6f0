/*
 * Checks a typed allocation count against the warning limits and forwards number-keyboard events
 * to the split dialog when it is showing. Keyboard callbacks arrive through the
 * NumberKeyboardDialogFragment listeners and act on editorKeyboard, the TextView currently being
 * edited. warningTip reads the warning setting and the grid adapter's selected item, then marks
 * the view through its activated flag and warningType. Those two values carry state between
 * keystrokes, so a toast is not repeated while the same limit stays broken. onKeyboardClose trims
 * the text before passing the close on to a resumed split dialog.
 */
package com.elnora.yfj.ui.sortingmain

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.MenuDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
import com.elnora.yfj.model.SortCommodityOrCustomerList
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.model.SortingWarningSetting
import com.elnora.yfj.service.WeighService
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.disposables.Disposable

class SortingCommodityMainActivity : BaseActivity(), ConfirmDialogFragment.ConfirmListener, NumberKeyboardDialogFragment.EditorListener, NumberKeyboardDialogFragment.NumberKeyboardListener,
    OnInstallApkListener {
    companion object {
        private val TAG = SortingCommodityMainActivity::class.java.simpleName!!
    }
    var mMenuDialogFragment: MenuDialogFragment? = null

    var mCurrentSortingCommodityList: SortCommodityOrCustomerList? = null
    var initThread: Disposable? = null
    var checkTimeRangeThread: Disposable? = null
    var timeRange: SortingCommodityTimeRange? = null
    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null
    var mSplitDialogFragment: SplitDialogFragment? = null

     /**
     * 预警设置
     */
    private var mSortingWarningSetting: SortingWarningSetting? = null
    var groupType: Int = 1
    var mWeighServiceBinder: WeighService.MyBinder? = null
    var mCommoditySortType = 0L
    var mCommoditySortTypeName: String? = "默认排序"
    var mCommoditySummarySortType = 0L
    var mCommoditySummarySortTypeName: String? = "默认排序"
    var lastWeighInputTextView: TextView? = null

    // 0: no warning shown, 1: above upper limit, 2: below lower limit
    var warningType = 0

     /**
     * 重量输入框
     */
    var weighInputTextView: TextView? = null

     /**
     * 保存打印View
     */
    var saveAndPrintView: View? = null


    /**
     * Only the mEditCount view is checked, and only when the selected item has a non-zero
     * previousCount and the text is non-empty.
     */
    private fun warningTip(textView: TextView?) {
         textView?.apply {
             when (id) {
                 R.id.mEditCount -> {
                     val upperlimitValue =mSortingWarningSetting?.upperlimitValue ?: -1
                     val minimumlimitValue = mSortingWarningSetting?.minimumlimitValue?: -1
                     val previousCount = sortingCommodityGridAdapter?.selectedItem?.previousCount?.toDouble() ?: 0.0
                     println("warning  upperlimitValue:$upperlimitValue,minimumlimitValue:$minimumlimitValue,count：$previousCount")
                     if (previousCount == 0.0) {
                         return
                     }
                     // A limit of -1 means that limit is not configured, so its check is skipped.
                     var isOverMax = upperlimitValue != -1
                     var isLessMin = minimumlimitValue != -1
                     val trim=textView.text.toString().trim()
                     if (!AndroidUtils.hasLength(trim)) return

                     val count = if (trim.endsWith(".")) {
                            trim.replace(".","")
                     } else {
                         trim
                     }
                     if (TextUtils.isEmpty(count)) return
                     val toDouble = (count.toDouble())
                     println("warning   isOverMax:$isOverMax,isLessMin:$isLessMin,upperlimitValue:$upperlimitValue,minimumlimitValue:$minimumlimitValue,toDouble:$toDouble")

                     var  isShowMax = false
                     var isShowMin = false
                     // The activated state is read once, before either check, so both checks
                     // compare against the state from the previous keystroke.
                     val activated=textView.isActivated
                     //计算
                     if (isOverMax ) {
                         //上限
                         val maxValue = NumberUtils.getDoubleForScale2(previousCount + previousCount*upperlimitValue/100,2)
                         println("warning   上限:$maxValue")
                         if (toDouble > maxValue) {
                             isShowMax=true
                             // The toast shows when no warning was active or the active one is a
                             // different type, so the same warning is not repeated on each key.
                             if (!activated || warningType != 1) {
                                 ToastUtil.showToast(this@SortingCommodityMainActivity, "分配数大于上限值")
                             }
                             // warningType is set only when switching from unwarned to warned; if
                             // the view is already activated, the earlier type is kept.
                             if (!activated) {
                                 warningType =  1
                                 textView.isActivated = true
                             }
                         }
                     }

                     //计算
                     if (isLessMin) {
                         //下限
                        val minValue = NumberUtils.getDoubleForScale2(previousCount*minimumlimitValue/100,2)

                         println("warning   ,下限:$minValue")
                         if (toDouble < minValue) {
                             isShowMin=true
                             if (!activated || warningType != 2) {
                                 ToastUtil.showToast(this@SortingCommodityMainActivity, "分配数小于下限值")
                             }
                             if (!activated) {
                                 warningType =  2
                                 textView.isActivated = true
                             }
                         }
                     }
                     // Clears the warning state only when neither limit is broken and a warning
                     // was active before.
                     if ((!isShowMax) and (!isShowMin) and  activated){
                         warningType = 0
                         textView.isActivated = false
                     }

                 }
             }
         }

    }

    override fun onKeyboardPoint(text: String) {
        BuglyLog.d(TAG, "onKeyboardPoint=${text}")

    }


    override fun onClickKeyboardDelete() {
        BuglyLog.d(TAG, "onClickKeyboardDelete")
        // The limit check is skipped while isSplitResume() returns true.
        if (!isSplitResume()) {
            warningTip(editorKeyboard)
        }
    }

    override fun onClickKeyboardClear() {
        BuglyLog.d(TAG, "onClickKeyboardClear")
    }

    override fun onKeyboardClose() {
        BuglyLog.d(TAG, "onKeyboardClose")
        editorKeyboard?.apply {
            // Trims the edited text in place, so later reads see no surrounding spaces.
            text = editorKeyboard?.text.toString().trim()
        }
        // The close event is forwarded only while the split dialog is resumed, because the dialog
        // handles its own input.
        if (mSplitDialogFragment != null) {
            val resumed: Boolean? = mSplitDialogFragment?.isResumed
            println("fragment  isResumed:$resumed")
            if (resumed!!){
                mSplitDialogFragment!!.onKeyboardClose()
            }
        }


    }

    /**
     * Getter and setter are synchronized, so a reference set by one thread is seen whole by a
     * reader on another.
     */
    @get:Synchronized
    @set:Synchronized
    override var editorKeyboard: TextView? = null
        get() = field
        set(value) {
            field=value
        }
}
