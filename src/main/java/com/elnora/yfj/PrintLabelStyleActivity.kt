/*
 * Edits the layout of a custom print label: which items it shows, their order, the label size, the
 * text size, the line spacing and bold text. On every onStart it loads the saved style and then
 * the item list from the server on an IO thread. It copies the style into SPUtils preferences and
 * shows the items in a draggable list. The visible items (display == 1) are rendered into a
 * LabelView preview. The style controls change the four style fields and redraw the preview.
 * Saving posts the ordered items and a URL-encoded style string, then makes the saved state the
 * new baseline that toGoBack compares against before leaving.
 */
package com.elnora.yfj

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.facebook.drawee.view.SimpleDraweeView
import com.elnora.yfj.api.ApiCode
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.LoadingDialogFragment
import com.elnora.yfj.dialog.NewConfirmDialogFragment
import com.elnora.yfj.exception.ApiException
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.CustomLabel
import com.elnora.yfj.model.CustomLabelStyle
import com.elnora.yfj.model.LabelContent
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil
import com.elnora.yfj.util.UIUtils
import com.elnora.yfj.view.LabelView
import com.elnora.yfj.view.RuleView
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 自定义标签页面
 */
class PrintLabelStyleActivity : BaseActivity() {

    /**
     * Stays null until CustomLabelDataConsumer receives the first list. toGoBack, toSave and both
     * sample builders treat null as "nothing loaded": they finish, skip saving or build an empty
     * list.
     */
    var itemDragAdapter: ItemDragAdapter? = null

    /**
     * JSON snapshot of the item list as last loaded or saved. toGoBack serializes the current
     * adapter data and compares the two strings, so any reorder or display toggle since then
     * counts as a change.
     */
    var oldData: String? = null
    var oldCustomLabelStyle: String? = null
    /**
     * Defaults to 40x30 until the server style overrides it. It picks the preview geometry, the
     * size text and the labelRule value in the saved style JSON.
     */
    var labelRule: Int = Contants.MM_40_30  //标签类型，40mm*30mm，50mm*30mm，50mm*40mm，50mm*70mm四款
    /**
     * Pixel value copied from one of sp20..sp24 whenever the text size is applied. Only
     * LabelContentAdapter reads it.
     */
    private var labelTextSize: Float = 0f

    /**
     * Routes the system back key through the same unsaved-change check as the top bar.
     */
    override fun onBackPressed() {
        toGoBack()
    }

    /**
     * Decides whether leaving needs a save prompt. It checks the stored label size, text size,
     * line spacing and bold flag against the current fields, and stops checking at the first
     * difference. It then checks whether the list JSON differs from oldData. Example: the stored
     * size is MM_40_30 and the user picked MM_50_30, so hasDisplay becomes true and the dialog
     * opens even if the list is unchanged. With no list loaded it finishes at once.
     */
    private fun toGoBack() {
        val data = itemDragAdapter?.data
        if (data != null) {
            val newData = JsonEngineUtil.toJson(data)
            var hasDisplay = false
            // The default is the same as the field's own default. A preference that was never
            // written therefore matches an untouched field and does not count as a change.
            var labelRule = SPUtils.get(this@PrintLabelStyleActivity, KEY_LABEL_SIZE, Contants.MM_40_30)
            if (labelRule != this.labelRule) {
                hasDisplay = true
            }
            if (!hasDisplay) {
                var textSize = SPUtils.get(this@PrintLabelStyleActivity, Contants.FONT_SIZE, Contants.FONT_M)
                if (textSize != this.textSize) {
                    hasDisplay = true
                }
            }
            if (!hasDisplay) {
                var lineSpace = SPUtils.get(this@PrintLabelStyleActivity, Contants.LINE_SPACE, Contants.SPACE_NORMAL)
                if (lineSpace != this.lineSpace) {
                    hasDisplay = true
                }
            }
            if (!hasDisplay) {
                var isBold = SPUtils.get(this@PrintLabelStyleActivity, IS_BOLD, false)
                if (isBold != this.isBold) {
                    hasDisplay = true
                }
            }
            // Either a style difference or a different list JSON triggers the prompt. The JSON
            // array keeps element order and display flags, so dragging or ticking an item is
            // enough.
            if (hasDisplay|| oldData != newData) {
                System.out.println("labelRule:" + labelRule + ",textSize:" + this.textSize + ",lineSpace:" + this.lineSpace + ",isBold:" + this.isBold)
                NewConfirmDialogFragment().showConfirm(supportFragmentManager,
                        "", "打印内容已变更，是否需要保存？", "保存",
                        "不保存",
                        object : NewConfirmDialogFragment.ConfirmListener {
                            // Saves with finishWhenSuccess = true. The activity closes only when
                            // the server accepts the save. On an error it stays open with the
                            // edits intact.
                            override fun onConfirmOK(confirmDialogFragment: NewConfirmDialogFragment) {
                                confirmDialogFragment.dismiss()
                                toSave(true)
                            }

                            // Discards the edits. Nothing is written to preferences or the server.
                            override fun onConfirmCancel(confirmDialogFragment: NewConfirmDialogFragment) {
                                confirmDialogFragment.dismiss()
                                finish()
                            }
                        })
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Preference keys owned by this screen. The text size and line spacing keys come from Contants
     * instead.
     */
    companion object {
        val TAG: String = "PrintLabelStyleActivity"
        const val KEY_LABEL_SIZE = "labelSize"
        const val IS_BOLD = "isBold"
    }

    /**
     * Pixel sizes read from dimension resources in onCreate. updateLabelPreviewLayout uses them as
     * preview container widths and as top margins for the ruler.
     */
    private var dp504: Int = 0
    private var dp440: Int = 0
    private var dp400: Int = 0
    private var dp360: Int = 0
    private var dp352: Int = 0
    private var dp300: Int = 0
    private var dp264: Int = 0
    private var dp115: Int = 0
    private var dp95: Int = 0
    private var dp65: Int = 0
    /**
     * Pixel values from getDimension. They are picked into labelTextSize by the text-size
     * selection.
     */
    private var sp20: Float = 0f
    private var sp21: Float = 0f
    private var sp22: Float = 0f
    private var sp24: Float = 0f

    /**
     * Only wires the static views and listeners. The data load is in onStart, so it also runs each
     * time the activity comes back to the foreground.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_print_label_style)

        // getDimension returns a float pixel size. toInt truncates any fraction.
        dp504 = resources.getDimension(R.dimen.dp504).toInt()
        dp440 = resources.getDimension(R.dimen.dp375).toInt()
        dp400 = resources.getDimension(R.dimen.dp300).toInt()
        dp360 = resources.getDimension(R.dimen.dp360).toInt()
        dp352 = resources.getDimension(R.dimen.dp352).toInt()
        dp300 = resources.getDimension(R.dimen.dp300).toInt()
        dp264 = resources.getDimension(R.dimen.dp264).toInt()
        dp115 = resources.getDimension(R.dimen.dp115).toInt()
        dp95 = resources.getDimension(R.dimen.dp95).toInt()
        dp65 = resources.getDimension(R.dimen.dp65).toInt()
        sp20 = resources.getDimension(R.dimen.sp20)
        sp21 = resources.getDimension(R.dimen.sp21)
        sp22 = resources.getDimension(R.dimen.sp22)
        sp24 = resources.getDimension(R.dimen.sp24)
        findViewById<LinearLayout>(R.id.topGroupView).setOnClickListener {
            toGoBack()
        }
        // Tapping the guide image hides it. Nothing in this class shows it again.
        findViewById<SimpleDraweeView>(R.id.guideDraweeView).setOnClickListener {
            val guideDraweeView = findViewById<SimpleDraweeView>(R.id.guideDraweeView)
            guideDraweeView.visibility = View.GONE
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Only the layout manager is set here. The adapter and the drag helper are attached once
        // CustomLabelDataConsumer has data.
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        findViewById<RelativeLayout>(R.id.printButton).setOnClickListener(PrintLabelClickListener(this))
        findViewById<RelativeLayout>(R.id.labelSizeLayout).setOnClickListener(com.elnora.yfj.LabelSizeClickListener(this))
        // Saves but stays on the screen: finishWhenSuccess is false.
        findViewById<TextView>(R.id.save).setOnClickListener {

            toSave(false)
        }
    }

    /**
     * Sets up the preview for one label size. It redraws LabelView from the current fields and
     * writes the mm texts on both rulers. It moves the top ruler by a margin chosen per size and
     * sets the container's top padding by text size. It then sizes the container to a fixed width
     * and to a height of getLayoutHeight(n) plus the top and bottom padding, where n is 7, 10 or
     * 17 depending on the size. The argument only picks the branch; drawing uses this.labelRule.
     * An unknown rule changes nothing.
     */
    fun updateLabelPreviewLayout(labelRule: Int) {
        if (labelRule == Contants.MM_40_30) {
            findViewById<LabelView>(R.id.labelView).drawText(sampleList, this.labelRule, textSize, lineSpace, isBold)
            findViewById<RuleView>(R.id.topLine).setText("40mm")
            findViewById<RuleView>(R.id.leftLine).setText("30mm")
            val topLine = findViewById<RuleView>(R.id.topLine)
            val topLineLayoutParams = topLine.getLayoutParams() as ViewGroup.MarginLayoutParams
            topLineLayoutParams.topMargin = dp95
            findViewById<RuleView>(R.id.topLine).setLayoutParams(topLineLayoutParams)
            // The top and bottom values are both added to the height below, whatever padding the
            // font branch actually applied.
            val labelPreviewPadding = resources.getDimension(R.dimen.dp8).toInt();
            val labelPreviewBottomPadding = resources.getDimension(R.dimen.dp8).toInt();
            //根据标签大小和字体大小，动态调整边界
            if (textSize == Contants.FONT_L) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_M) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0);
            } else if (textSize == Contants.FONT_XL) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0);
            }
            val labelPreviewLayoutLayoutParams = findViewById<FrameLayout>(R.id.labelPreviewLayout).getLayoutParams()
            // Example: height = getLayoutHeight(7) + dp8 + dp8 in pixels. The container width is
            // dp400.
            val height = findViewById<LabelView>(R.id.labelView).getLayoutHeight(7) + labelPreviewPadding + labelPreviewBottomPadding;
            labelPreviewLayoutLayoutParams.width = dp400
            labelPreviewLayoutLayoutParams.height = height
            findViewById<FrameLayout>(R.id.labelPreviewLayout).setLayoutParams(labelPreviewLayoutLayoutParams)
        } else if (labelRule == Contants.MM_50_30) {
            // The 50x30 branch repeats the 40x30 logic. Only the ruler text, the top margin
            // (dp115) and the width (dp440) differ.
            findViewById<LabelView>(R.id.labelView).drawText(sampleList, this.labelRule, textSize, lineSpace, isBold)
            findViewById<RuleView>(R.id.topLine).setText("50mm")
            findViewById<RuleView>(R.id.leftLine).setText("30mm")
            val topLine = findViewById<RuleView>(R.id.topLine)
            val topLineLayoutParams = topLine.getLayoutParams() as ViewGroup.MarginLayoutParams
            topLineLayoutParams.topMargin = dp115
            findViewById<RuleView>(R.id.topLine).setLayoutParams(topLineLayoutParams)
            val labelPreviewPadding = resources.getDimension(R.dimen.dp8).toInt();
            val labelPreviewBottomPadding = resources.getDimension(R.dimen.dp8).toInt();
            //根据标签大小和字体大小，动态调整边界
            if (textSize == Contants.FONT_L) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_M) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0);
            } else if (textSize == Contants.FONT_XL) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0);
            }
            val height = findViewById<LabelView>(R.id.labelView).getLayoutHeight(7) + labelPreviewPadding + labelPreviewBottomPadding;
            val labelPreviewLayoutLayoutParams = findViewById<FrameLayout>(R.id.labelPreviewLayout).getLayoutParams()
            labelPreviewLayoutLayoutParams.width = dp440
            labelPreviewLayoutLayoutParams.height = height
            findViewById<FrameLayout>(R.id.labelPreviewLayout).setLayoutParams(labelPreviewLayoutLayoutParams)
        } else if (labelRule == Contants.MM_50_40) {
            // The 50x40 branch uses dp4 padding and applies the top padding for all three named
            // font sizes.
            findViewById<LabelView>(R.id.labelView).drawText(sampleList, this.labelRule, textSize, lineSpace, isBold)
            findViewById<RuleView>(R.id.topLine).setText("50mm")
            findViewById<RuleView>(R.id.leftLine).setText("40mm")
            val topLine = findViewById<RuleView>(R.id.topLine)
            val topLineLayoutParams = topLine.getLayoutParams() as ViewGroup.MarginLayoutParams
            topLineLayoutParams.topMargin = dp65
            findViewById<RuleView>(R.id.topLine).setLayoutParams(topLineLayoutParams)
            val labelPreviewPadding = resources.getDimension(R.dimen.dp4).toInt();
            val labelPreviewBottomPadding = resources.getDimension(R.dimen.dp4).toInt();
            //根据标签大小和字体大小，动态调整边界
            if (textSize == Contants.FONT_L) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_M) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_XL) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            }
            // Height example: getLayoutHeight(10) + dp4 + dp4 pixels.
            val height = findViewById<LabelView>(R.id.labelView).getLayoutHeight(10) + labelPreviewPadding + labelPreviewBottomPadding;
            val labelPreviewLayoutLayoutParams = findViewById<FrameLayout>(R.id.labelPreviewLayout).getLayoutParams()
            labelPreviewLayoutLayoutParams.width = dp440
            labelPreviewLayoutLayoutParams.height = height
            findViewById<FrameLayout>(R.id.labelPreviewLayout).setLayoutParams(labelPreviewLayoutLayoutParams)
        } else if (labelRule == Contants.MM_50_70) {
            // The 50x70 branch drops the top ruler margin to 0 and uses dp6 padding.
            findViewById<LabelView>(R.id.labelView).drawText(sampleList, this.labelRule, this.textSize, this.lineSpace, this.isBold)
            findViewById<RuleView>(R.id.topLine).setText("50mm")
            findViewById<RuleView>(R.id.leftLine).setText("70mm")
            val topLine = findViewById<RuleView>(R.id.topLine)
            val topLineLayoutParams = topLine.getLayoutParams() as ViewGroup.MarginLayoutParams
            topLineLayoutParams.topMargin = 0
            val labelPreviewPadding = resources.getDimension(R.dimen.dp6).toInt();
            val labelPreviewBottomPadding = resources.getDimension(R.dimen.dp6).toInt();
            //根据标签大小和字体大小，动态调整边界
            if (textSize == Contants.FONT_L) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_M) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            } else if (textSize == Contants.FONT_XL) {
                findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, labelPreviewPadding, 0, 0);
            }
            // The margin change above only takes effect when the params are set again here.
            findViewById<RuleView>(R.id.topLine).setLayoutParams(topLineLayoutParams)
            // Height example: getLayoutHeight(17) + dp6 + dp6 pixels.
            val height = findViewById<LabelView>(R.id.labelView).getLayoutHeight(17) + labelPreviewPadding + labelPreviewBottomPadding;
            val labelPreviewLayoutLayoutParams = findViewById<FrameLayout>(R.id.labelPreviewLayout).getLayoutParams()
            labelPreviewLayoutLayoutParams.width = dp440
            labelPreviewLayoutLayoutParams.height = height
            findViewById<FrameLayout>(R.id.labelPreviewLayout).setLayoutParams(labelPreviewLayoutLayoutParams)
        }
    }

    /**
     * Checks and uploads the current layout. Saving is allowed if at least one item is displayed,
     * or if nothing is displayed but some style value differs from preferences; otherwise a toast
     * is shown. The upload runs on an IO thread, and the loading dialog goes up in the subscribe
     * callback before any work starts. On success the preferences and oldData are updated. With
     * finishWhenSuccess set, the activity then closes.
     */
    private fun toSave(finishWhenSuccess: Boolean) {
        val customLabelList: List<CustomLabel>? = itemDragAdapter?.data
        if (customLabelList != null) {
            var hasDisplay = false
            for (i in 0 until customLabelList.size) {
                val item = customLabelList.get(i)
                // display is nullable. Only an exact 1 counts as shown.
                if (item.display != null && item.display == 1) {
                    hasDisplay = true
                    break
                }
            }
            // All four style checks run here without stopping early. Any one difference lets an
            // empty label be saved.
            if (!hasDisplay) {
                var labelRule = SPUtils.get(this@PrintLabelStyleActivity, KEY_LABEL_SIZE, Contants.MM_40_30)
                if (labelRule != this.labelRule) {
                    hasDisplay = true
                }
                var textSize = SPUtils.get(this@PrintLabelStyleActivity, Contants.FONT_SIZE, Contants.FONT_M)
                if (textSize != this.textSize) {
                    hasDisplay = true
                }
                var lineSpace = SPUtils.get(this@PrintLabelStyleActivity, Contants.LINE_SPACE, Contants.SPACE_NORMAL)
                if (lineSpace != this.lineSpace) {
                    hasDisplay = true
                }
                var isBold: Boolean = SPUtils.get(this@PrintLabelStyleActivity, IS_BOLD, false) as Boolean
                if (isBold != this.isBold) {
                    hasDisplay = true
                }
                if (!hasDisplay) {
                    ToastUtil.showToast(this@PrintLabelStyleActivity, "标签内容不能为空")
                    return
                }
            }
            System.out.println("labelRule:" + this.labelRule + ",textSize:" + this.textSize + ",lineSpace:" + this.lineSpace + ",isBold:" + this.isBold)
            // Created here and captured by three callbacks. The onSubscribe consumer shows it. The
            // complete action or the error consumer dismisses it.
            var loadingDialogFragment: LoadingDialogFragment = LoadingDialogFragment()
            Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
                try {
                    // Turns list order into sortNum starting at 1. Example: after dragging, the
                    // list [C, A, B] gets C=1, A=2, B=3. This changes the CustomLabel objects
                    // inside the adapter's own data, on the IO thread.
                    for (i in 0 until customLabelList.size) {
                        customLabelList[i].sortNum = i + 1
                    }
                    val token = AppConfig.currentAccessToken
                    // With no token nothing is emitted and the stream only completes. The success
                    // consumer never runs, but ToSaveCompleteAction still dismisses the dialog.
                    if (token != null) {
                        val customLabelList = JsonEngineUtil.toJson(customLabelList)
                        // Builds the style JSON by hand, e.g.
                        // {"labelRule":…,"textSize":…,"lineSpace":…,"isBold":true}, then
                        // URL-encodes it as UTF-8. getCustomLabelData URL-decodes it and parses it
                        // into CustomLabelStyle, so these key names must match that class.
                        val style = URLEncoder.encode("{\"labelRule\":" + this.labelRule + ",\"textSize\":" + this.textSize + ",\"lineSpace\":" + this.lineSpace + ",\"isBold\":" + this.isBold + "}", "UTF-8")
                        System.out.println("customLabelList=" + customLabelList)
                        System.out.println("style=" + style)
                        val execute = ApiManager.getApiService().saveCustomLabel(token, customLabelList, style).execute()
                        System.out.println("execute:" + execute)
                        System.out.println("execute=" + JsonEngineUtil.toJson(execute))
                        System.out.println("body=" + execute.body())

                        // analyzeResponse returns an exception for an error response and null
                        // otherwise. Throwing it sends it through the catch to tryOnError.
                        val e = ApiException.analyzeResponse(execute, ApiCode.SAVE_CUSTOM_LABEL)
                        if (e != null) {
                            throw e
                        } else {
                            subscriber.onNext(true)
                        }
                    }
                } catch (e: Exception) {
                    // tryOnError does nothing once the downstream is disposed, for example after
                    // the activity is destroyed. The error is then not passed to the RxJava global
                    // error handler.
                    subscriber.tryOnError(e)
                } finally {
                    // After an error the emitter is already terminated, so this onComplete is
                    // ignored. On the success path it triggers ToSaveCompleteAction.
                    subscriber.onComplete() //这里记得及时关闭流
                }
            })
                    .compose(this.bindToLifecycle()) //上下文持有，Activity销毁时断开关联
                    .subscribeOn(Schedulers.io()) //IO线程加载数据
                    .observeOn(AndroidSchedulers.mainThread()) //主线程显示数据
                    .subscribe(Consumer<Boolean> { data ->
                        if (data) {
                            // Success makes the just-saved state the new baseline, so a back press
                            // afterwards finds no change and does not prompt.
                            oldData = JsonEngineUtil.toJson(customLabelList)
                            SPUtils.put(this@PrintLabelStyleActivity, KEY_LABEL_SIZE, this.labelRule)
                            SPUtils.put(this@PrintLabelStyleActivity, Contants.FONT_SIZE, this.textSize)
                            SPUtils.put(this@PrintLabelStyleActivity, Contants.LINE_SPACE, this.lineSpace)
                            SPUtils.put(this@PrintLabelStyleActivity, IS_BOLD, this.isBold)
                            ToastUtil.showToast(this@PrintLabelStyleActivity, "保存成功")
                            if (finishWhenSuccess) {
                                finish()
                            }
                        }
                    }, Consumer { throwable: Throwable ->
                        //出现异常时调用
                        throwable.printStackTrace()
                        // An error ends the stream without calling the complete action, so the
                        // dialog has to be dismissed here as well.
                        loadingDialogFragment.dismiss()
                        UIUtils.handleError(this@PrintLabelStyleActivity, throwable)
                    }, SaveLabelStyleAction(loadingDialogFragment), Consumer { disposable: Disposable? ->
                //最先调用的地方
                println("开始保存标签样式")
                // The message is passed as the "msg" argument and must be set before show.
                var bundle: Bundle = Bundle()
                bundle.putString("msg", "保存数据中")
                loadingDialogFragment?.setArguments(bundle)
                loadingDialogFragment.show(supportFragmentManager, "LoadingDialogFragment")
            })
        }
    }

    /**
     * Completion callback for toSave. It dismisses the loading dialog on normal completion, which
     * includes the no-token path where nothing was emitted.
     */
    private class ToSaveCompleteAction(var loadingDialogFragment: LoadingDialogFragment?) : Action {
        override fun run() {
            loadingDialogFragment?.dismiss()
        }


    }

    /**
     * Turns labelRule into the size text. Example: MM_50_70 gives "50mm * 70mm". An unrecognised
     * rule falls back to 40 by 30.
     */
    fun updateSelectLabelSizeView() {
        var width = 40
        var height = 30
        if (labelRule == Contants.MM_40_30) {
            width = 40
            height = 30
        } else if (labelRule == Contants.MM_50_30) {
            width = 50
            height = 30
        } else if (labelRule == Contants.MM_50_40) {
            width = 50
            height = 40
        } else if (labelRule == Contants.MM_50_70) {
            width = 50
            height = 70
        }
        findViewById<TextView>(R.id.sizeTextView).setText("${width}mm * ${height}mm")
    }

    /**
     * Reloads every time the activity starts. Returning to it replaces in-memory edits with the
     * server's style and list, and builds a new adapter.
     */
    override fun onStart() {
        super.onStart();
        getCustomLabelData();
    }

    /**
     * Runs two blocking requests in order on an IO thread: the style first, then the item list.
     * The style is applied, on the main thread, to the four fields, written to preferences and
     * reflected in the text-size, bold and spacing controls. The list is sorted by sortNum and emitted to
     * CustomLabelDataConsumer. Any exception, including a missing token hitting the !! assertion,
     * goes to the error consumer, and the list is then not shown.
     */
    private fun getCustomLabelData() {
        Observable.create(ObservableOnSubscribe<List<CustomLabel>> { subscriber ->
            try {
                val response = ApiManager.getApiService().getCustomLabelStyle(AppConfig.currentAccessToken!!).execute()
                val style = ApiException.analyzeResponse(response, ApiCode.GET_CUSTOM_LABEL_STYLE)
                // 525 is tolerated: continue with the current style
                if (style != null && (style.apiErrorCode == null || style.apiErrorCode != 525)) {
                    // Any other error code aborts the whole load, so the list request is never
                    // made.
                    throw style
                } else {
                    // This shadows the exception variable above and holds the response body.
                    val style = response.body()
                    // The style is applied to the fields and views on the main thread, before the
                    // list that the consumer there takes next.
                    runOnUiThread {
                    val data = style?.data
                    System.out.println("data------:" + data);
                    if (data != null) {
                        var styleStr = data.style
                        System.out.println("style------:" + styleStr);
                        if (styleStr != null) {
                            styleStr = URLDecoder.decode(styleStr, "UTF-8")
                            // fromJson may return null, and the elvis operators then keep each
                            // current value. A style JSON that has only textSize changes only
                            // textSize.
                            val customLabelStyle: CustomLabelStyle? = JsonEngineUtil.fromJson(styleStr, CustomLabelStyle::class.java);
                            labelRule = customLabelStyle?.labelRule ?: labelRule
                            textSize = customLabelStyle?.textSize ?: textSize
                            lineSpace = customLabelStyle?.lineSpace ?: lineSpace
                            isBold = customLabelStyle?.isBold ?: isBold
                        }
                        System.out.println("labelRule:" + labelRule + ",textSize:" + textSize + ",lineSpace:" + lineSpace + ",isBold:" + isBold)
                    }
                    // Written even when the server had no style, so the preferences always match
                    // the fields after a load. toGoBack and toSave compare against these values.
                    SPUtils.put(this@PrintLabelStyleActivity, KEY_LABEL_SIZE, labelRule)
                    SPUtils.put(this@PrintLabelStyleActivity, Contants.FONT_SIZE, textSize)
                    SPUtils.put(this@PrintLabelStyleActivity, Contants.LINE_SPACE, lineSpace)
                    SPUtils.put(this@PrintLabelStyleActivity, IS_BOLD, isBold)
                    // If the radio listener is already registered, for example on a later onStart,
                    // check() calls it. It then returns early because textSize already equals the
                    // checked value.
                    if (textSize == Contants.FONT_L)  {
                        findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.smallTextView)
                        labelTextSize = sp20
                    } else if (textSize == Contants.FONT_M) {
                        findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.normalTextView)
                        labelTextSize = sp21
                    } else if (textSize == Contants.FONT_XL)  {
                        findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.largeTextView)
                        labelTextSize = sp22
                    } else if (textSize == Contants.FONT_XXL) {
                        findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.maxLargeTextView)
                        labelTextSize = sp24
                    }
                    System.out.println("textSize: " + textSize + ",isBold:" + isBold)
                    // Keeps exactly one of the bold pair selected: boldButton2 for bold,
                    // boldButton for normal. The typeface is only updated when the selection
                    // actually switches.
                    if (isBold) {
                        val isBold = findViewById<ImageButton>(R.id.boldButton).isSelected
                        val isBold2 = findViewById<ImageButton>(R.id.boldButton2).isSelected
                        if (isBold) {
                            findViewById<ImageButton>(R.id.boldButton).isSelected = false
                        }
                        if (!isBold2) {
                            findViewById<ImageButton>(R.id.boldButton2).isSelected = true
                            findViewById<LabelView>(R.id.labelView).updateTypeFace(this.isBold)
                        }
                    } else {
                        val isBold = findViewById<ImageButton>(R.id.boldButton).isSelected
                        val isBold2 = findViewById<ImageButton>(R.id.boldButton2).isSelected
                        if (isBold2) {
                            findViewById<ImageButton>(R.id.boldButton2).isSelected = false
                        }
                        if (!isBold) {
                            findViewById<ImageButton>(R.id.boldButton).isSelected = true
                            findViewById<LabelView>(R.id.labelView).updateTypeFace(this.isBold)
                        }
                    }

                    //行距显示
                    if (lineSpace == Contants.SPACE_SMALL) {
                        findViewById<ImageButton>(R.id.smallSpaceView).isSelected = true
                    } else if (lineSpace == Contants.SPACE_NORMAL) {
                        findViewById<ImageButton>(R.id.normalSpaceView).isSelected = true
                    } else if (lineSpace == Contants.SPACE_LARGE) {
                        findViewById<ImageButton>(R.id.largeSpaceView).isSelected = true
                    }
                    }
                }
                // The second request runs only after the style step has finished without throwing.
                val customLabelListResponse = ApiManager.getApiService().getCustomLabelList(AppConfig.currentAccessToken!!).execute()
                val customLabelListResponseData: List<CustomLabel>?
                val customLabelListResponseException = ApiException.analyzeResponse(customLabelListResponse, ApiCode.GET_CUSTOM_LABEL_LIST)
                if (customLabelListResponseException != null) {
                    throw customLabelListResponseException
                } else {
                    customLabelListResponseData = customLabelListResponse.body()?.data
                }

                // A null data field makes this cast throw. The catch then sends it to the error
                // consumer.
                var body = customLabelListResponseData as MutableList<CustomLabel>
                System.out.println("body------:" + customLabelListResponse)
                System.out.println("data------:" + body)
                // sortBy sorts the list in place and is stable, so items with equal sortNum keep
                // the server's order.
                if (body.size > 1) {
                    body.sortBy { it.sortNum }
                }
                subscriber.onNext(body)

            } catch (e: Exception) {
                subscriber.tryOnError(e)
            } finally {
                subscriber.onComplete() //这里记得及时关闭流
            }

        })
                .compose(this.bindToLifecycle()) //上下文持有，Activity销毁时断开关联
                .subscribeOn(Schedulers.io()) //IO线程加载数据
                .observeOn(AndroidSchedulers.mainThread()) //主线程显示数据
                .subscribe(CustomLabelDataConsumer(), Consumer { throwable: Throwable ->
                    //出现异常时调用
                    throwable.printStackTrace()
                    UIUtils.handleError(this@PrintLabelStyleActivity, throwable)
                }, Action {
                }, Consumer<Disposable> {
                    //最先调用的地方
                    System.out.println("开始获取打印数据")
                })
    }

    /**
     * Takes over a freshly loaded list. It records oldData, applies default display flags when
     * nothing is shown, attaches a new drag-enabled adapter and a new ItemTouchHelper to the
     * recycler, then rebuilds the preview.
     */
    private inner class CustomLabelDataConsumer : Consumer<List<CustomLabel>> {
        override fun accept(data: List<CustomLabel>) {
            // Taken before the default flags below are applied. If those defaults change any item,
            // a later back press sees the difference and prompts.
            oldData = JsonEngineUtil.toJson(data)
            var isItemOpen = false
            // return@lit only skips to the next element. The loop goes on, but the flag stays true
            // once it is set.
            data.forEach lit@ {
                if (it.display != null && it.display == 1) {
                    isItemOpen = true
                    return@lit
                }
            }
            if (!isItemOpen) {
                // Only runs when no item is shown. Items at positions 8 through 21 get display = 1
                // and later positions get 0. Positions 0 through 7 keep the display value they
                // were loaded with.
                data.forEachIndexed { index, item ->
                    if (index < 0 || index > 7) {
                        if (index <= 21) {
                            item.display = 1
                        } else {
                            item.display = 0
                        }
                    }
                }
            }
            // Drags reorder this list, which is the same object later read by toSave and toGoBack.
            // The loader binds the drag adapter with its click and drag listeners and redraws the
            // preview; it takes its own snapshot, so the one from before the defaults is restored.
            val loadedData = oldData
            CustomLabelLoadConsumer(this@PrintLabelStyleActivity).accept(data as MutableList<CustomLabel>)
            oldData = loadedData
        }
    }

    /**
     * Builds LabelContent entries from the displayed items. An item with itemType 1 takes its
     * sample text from itemMap by itemKey; any other item uses its itemDesc. Items with no text
     * are skipped. It also makes the preview container visible.
     */
    private fun getSampleList(isPrint: Boolean): ArrayList<LabelContent> {
        val sampleList2 = ArrayList<LabelContent>()
        itemDragAdapter?.data?.forEach lit@{
            if (it.display == null || it.display != 1) return@lit
            if (it.itemType == null || it.itemType != 1) {
                if (it.itemDesc != null) {
                    val label = LabelContent(it.id, it.itemDesc!!)
                    sampleList2.add(label)
                }
            } else {
                val item = itemMap[it.itemKey]
                if (item != null) {
                    val label = LabelContent(it.id, item)
                    sampleList2.add(label)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.labelPreviewContainer).visibility = View.VISIBLE
        return sampleList2
    }

    // Sample texts shown in the preview for system items, by item key
    private val itemMap = HashMap<String, String>().apply {
            put("customerName", "客户：青禾菜行")
            put("productName", "商品：大白菜")
            put("orderCount", "下单：100斤")
            put("sortingCount", "实配：104.2斤")
            put("printTime", "时间：20180606 17:38")
            put("productPrice", "价格：100元")
            put("productRemark", "备注：买多点")
            put("customRegionName","区域：广东省深圳市")
            put("fullAddress", "地址：示例路1号A座")
            put("customerLogisticsCode", "物流编码：123456")
            put("totalMoney", "小计：100元")
            put("sorterName", "分拣：林一")
            put("receiveLabel","收货人：蓝海")
            put("receiveMobile","收货人电话：4000000000")
            put("receiveFullAddress","收货地址：示例市示例区示例路1号")
    }

    /**
     * The preview strings from the last updateSampleView. Every redraw path passes them to
     * LabelView.drawText. Null until the first list arrives.
     */
    private var sampleList: List<String>? = null

    /**
     * Returns the text for each displayed item in list order, using the same rules as
     * getSampleList. Example: [productName (itemType 1, shown), X (hidden), "Note" (itemType 0,
     * shown)] gives [itemMap["productName"], "Note"]. It also shows the preview container.
     */
    private fun getSampleList2(isPrint: Boolean): List<String> {
        val sampleStringList = ArrayList<String>()
        val sampleList2 = ArrayList<LabelContent>()
        itemDragAdapter?.data?.forEach lit@{
            if (it.display == null || it.display != 1) return@lit
            if (it.itemType == null || it.itemType != 1) {
                val itemDesc = it.itemDesc
                System.out.println("getSampleList2------itemDesc:" + itemDesc);
                if (itemDesc != null) {

                    sampleStringList.add(itemDesc)
                    val label = LabelContent(it.id, itemDesc!!)
                    sampleList2.add(label)
                }
            } else {
                val key = it.itemKey
                val item = itemMap[key]
                if (item != null) {
                    sampleStringList.add(item)
                    System.out.println("getSampleList2------descItem:" + item);
                    val label = LabelContent(it.id, item)
                    sampleList2.add(label)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.labelPreviewContainer).visibility = View.VISIBLE
        sampleStringList.forEach {
            System.out.println("内容：" + it);
        }
        return sampleStringList
    }

    /**
     * Rebuilds sampleList from the adapter, then either runs the one-time setup below or only
     * redraws LabelView with the current style fields.
     */
    fun updateSampleView() {
        sampleList = getSampleList2(false)
        System.out.println("labelView: " + findViewById<LabelView>(R.id.labelView))
        // First call: show the style panel and bind its controls; later calls only redraw
        if (findViewById<LinearLayout>(R.id.customLabelStyleContainer).visibility != View.VISIBLE) {
            // The first call sizes the preview and draws it for the loaded labelRule before the
            // style panel becomes visible.
            updateLabelPreviewLayout(labelRule)
            findViewById<TextView>(R.id.labelTitleTextView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.printButton).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.customLabelStyleContainer).visibility = View.VISIBLE
            var width = 40
            var height = 30
            if (labelRule == Contants.MM_40_30) {
                width = 40
                height = 30
            } else if (labelRule == Contants.MM_50_30) {
                width = 50
                height = 30
            } else if (labelRule == Contants.MM_50_40) {
                width = 50
                height = 40
            } else if (labelRule == Contants.MM_50_70) {
                width = 50
                height = 70
            }
            System.out.println("labelRule=" + labelRule + ",labelRule=" + width + ",labelRule=" + height + ",")
            updateSelectLabelSizeView()
            // Each branch returns early when its size is already active. That skips redraws,
            // including when getCustomLabelData calls check(). Otherwise it sets the preview top
            // padding for the current label size, using the same values as
            // updateLabelPreviewLayout. It then updates labelTextSize and textSize and pushes the
            // new size to LabelView.
            findViewById<RadioGroup>(R.id.textSizeLayout).setOnCheckedChangeListener { group, checkedId ->
                System.out.println("checkedId: " + checkedId)
                if (checkedId == R.id.smallTextView) {
                    if (textSize == Contants.FONT_L) {
                        return@setOnCheckedChangeListener
                    }
                    if (labelRule == Contants.MM_40_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp8).toInt(), 0, 0)
                    } else if (labelRule == Contants.MM_50_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp8).toInt(), 0, 0)
                    } else if (labelRule == Contants.MM_50_40) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp4).toInt(), 0, 0)
                    } else if (labelRule == Contants.MM_50_70) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp6).toInt(), 0, 0)
                    }
                    labelTextSize = sp20
                    textSize = Contants.FONT_L
                    findViewById<LabelView>(R.id.labelView).updateTextSize(textSize)
                } else if (checkedId == R.id.normalTextView) {
                    if (textSize == Contants.FONT_M) {
                        return@setOnCheckedChangeListener
                    }
                    if (labelRule == Contants.MM_40_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0)
                    } else if (labelRule == Contants.MM_50_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0)
                    } else if (labelRule == Contants.MM_50_40) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp4).toInt(), 0, 0)
                    } else if (labelRule == Contants.MM_50_70) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp6).toInt(), 0, 0)
                    }
                    labelTextSize = sp21
                    textSize = Contants.FONT_M
                    findViewById<LabelView>(R.id.labelView).updateTextSize(textSize)
                } else if (checkedId == R.id.largeTextView) {
                    if (textSize == Contants.FONT_XL) {
                        return@setOnCheckedChangeListener
                    }
                    if (labelRule == Contants.MM_40_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0)
                    } else if (labelRule == Contants.MM_50_30) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, 0, 0, 0)
                    } else if (labelRule == Contants.MM_50_40) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp4).toInt(), 0, 0)
                    } else if (labelRule == Contants.MM_50_70) {
                        findViewById<FrameLayout>(R.id.labelPreviewLayout).setPadding(0, resources.getDimension(R.dimen.dp6).toInt(), 0, 0)
                    }
                    labelTextSize = sp22
                    textSize = Contants.FONT_XL
                    findViewById<LabelView>(R.id.labelView).updateTextSize(textSize)
                } else if (checkedId == R.id.maxLargeTextView) {
                    if (textSize == Contants.FONT_XXL) {
                        return@setOnCheckedChangeListener
                    }
                    labelTextSize = sp24
                    textSize = Contants.FONT_XXL
                    findViewById<LabelView>(R.id.labelView).updateTextSize(textSize)
                }
            }
            // boldButton selects the normal typeface, boldButton2 the bold one
            findViewById<ImageButton>(R.id.boldButton).setOnClickListener {
                val selected = findViewById<ImageButton>(R.id.boldButton).isSelected
                if (findViewById<ImageButton>(R.id.boldButton2).isSelected) {
                    findViewById<ImageButton>(R.id.boldButton2).isSelected = false
                }
                if (!selected) {
                    findViewById<ImageButton>(R.id.boldButton).isSelected = true
                    isBold = false
                    findViewById<LabelView>(R.id.labelView).updateTypeFace(isBold)
                }
            }
            // Selects bold, mirroring the handler above. It clears boldButton, and if boldButton2
            // was not selected it selects it, sets isBold to true and updates the typeface.
            findViewById<ImageButton>(R.id.boldButton2).setOnClickListener {
                val selected = findViewById<ImageButton>(R.id.boldButton).isSelected
                val selected2 = findViewById<ImageButton>(R.id.boldButton2).isSelected
                if (selected) {
                    findViewById<ImageButton>(R.id.boldButton).isSelected = false
                }
                if (!selected2) {
                    findViewById<ImageButton>(R.id.boldButton2).isSelected = true
                    isBold = true
                    findViewById<LabelView>(R.id.labelView).updateTypeFace(isBold)
                }
            }
            // Tapping the button that is already active returns early. Otherwise the branch for
            // the current value, compared as the literal 0, 1 or 2, decides which other spacing
            // button to clear. Then lineSpace gets the new constant and the preview spacing is
            // updated. A value outside these literals leaves everything unchanged.
            findViewById<ImageButton>(R.id.smallSpaceView).setOnClickListener {
                if (lineSpace == 0) {
                    return@setOnClickListener
                }
                if (lineSpace == 1) {
                    lineSpace = Contants.SPACE_SMALL
                    findViewById<ImageButton>(R.id.normalSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.smallSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                } else if (lineSpace == 2) {
                    lineSpace = Contants.SPACE_SMALL
                    findViewById<ImageButton>(R.id.largeSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.smallSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                }
            }
            // Same pattern as the small-spacing handler: return early if already active, clear the
            // button for the previous literal value, then apply SPACE_NORMAL.
            findViewById<ImageButton>(R.id.normalSpaceView).setOnClickListener {
                if (lineSpace == 1) {
                    return@setOnClickListener
                }
                if (lineSpace == 0) {
                    lineSpace = Contants.SPACE_NORMAL
                    findViewById<ImageButton>(R.id.smallSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.normalSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                } else if (lineSpace == 2) {
                    lineSpace = Contants.SPACE_NORMAL
                    findViewById<ImageButton>(R.id.largeSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.normalSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                }
            }
            // Same pattern again, applying SPACE_LARGE.
            findViewById<ImageButton>(R.id.largeSpaceView).setOnClickListener {
                if (lineSpace == 2) {
                    return@setOnClickListener
                }
                if (lineSpace == 0) {
                    lineSpace = Contants.SPACE_LARGE
                    findViewById<ImageButton>(R.id.smallSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.largeSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                } else if (lineSpace == 1) {
                    lineSpace = Contants.SPACE_LARGE
                    findViewById<ImageButton>(R.id.normalSpaceView).isSelected = false
                    findViewById<ImageButton>(R.id.largeSpaceView).isSelected = true
                    findViewById<LabelView>(R.id.labelView).updateLineSpace(lineSpace)
                }
            }
        } else {
            // On later calls the controls are already bound, so only the preview is redrawn with
            // the new item texts.
            findViewById<LabelView>(R.id.labelView).drawText(sampleList, this.labelRule, textSize, lineSpace, isBold)
        }
    }

    private inner class PrintButtonClickListener : View.OnClickListener {
        override fun onClick(it: View) {
        }
    }

    /**
     * Opens the size selector. It selects the one size button that matches the current labelRule,
     * clears the other three, shows the selection container and redraws the preview. An
     * unrecognised labelRule does nothing.
     */
    private inner class LabelSizeClickListener : View.OnClickListener {
        override fun onClick(it: View) {
            if (this@PrintLabelStyleActivity.labelRule == Contants.MM_40_30) {
                findViewById<ImageButton>(R.id.mm_40_30).isSelected = true
                findViewById<ImageButton>(R.id.mm_50_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_40).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_70).isSelected = false
                findViewById<LinearLayout>(R.id.selectLabelSizeContainer).visibility = View.VISIBLE
                findViewById<LabelView>(R.id.labelView).drawText(sampleList, this@PrintLabelStyleActivity.labelRule, this@PrintLabelStyleActivity.textSize, this@PrintLabelStyleActivity.lineSpace, this@PrintLabelStyleActivity.isBold)
            } else if (this@PrintLabelStyleActivity.labelRule == Contants.MM_50_30) {
                findViewById<ImageButton>(R.id.mm_40_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_30).isSelected = true
                findViewById<ImageButton>(R.id.mm_50_40).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_70).isSelected = false
                findViewById<LinearLayout>(R.id.selectLabelSizeContainer).visibility = View.VISIBLE
                findViewById<LabelView>(R.id.labelView).drawText(sampleList, this@PrintLabelStyleActivity.labelRule, this@PrintLabelStyleActivity.textSize, this@PrintLabelStyleActivity.lineSpace, this@PrintLabelStyleActivity.isBold)
            } else if (this@PrintLabelStyleActivity.labelRule == Contants.MM_50_40) {
                findViewById<ImageButton>(R.id.mm_40_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_40).isSelected = true
                findViewById<ImageButton>(R.id.mm_50_70).isSelected = false
                findViewById<LinearLayout>(R.id.selectLabelSizeContainer).visibility = View.VISIBLE
                findViewById<LabelView>(R.id.labelView).drawText(sampleList, this@PrintLabelStyleActivity.labelRule, this@PrintLabelStyleActivity.textSize, this@PrintLabelStyleActivity.lineSpace, this@PrintLabelStyleActivity.isBold)
            } else if (this@PrintLabelStyleActivity.labelRule == Contants.MM_50_70) {
                findViewById<ImageButton>(R.id.mm_40_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_30).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_40).isSelected = false
                findViewById<ImageButton>(R.id.mm_50_70).isSelected = true
                findViewById<LinearLayout>(R.id.selectLabelSizeContainer).visibility = View.VISIBLE
                findViewById<LabelView>(R.id.labelView).drawText(sampleList, this@PrintLabelStyleActivity.labelRule, this@PrintLabelStyleActivity.textSize, this@PrintLabelStyleActivity.lineSpace, this@PrintLabelStyleActivity.isBold)
            }
        }
    }

    /**
     * List adapter for the editable items. BaseItemDraggableAdapter with ItemDragAndSwipeCallback
     * reorders its data list when the user drags, and toSave numbers that order. Each row shows
     * itemDesc and registers child clicks for the name and check views.
     */
    inner class ItemDragAdapter(itemLayoutId: Int, data: List<CustomLabel>) : BaseItemDraggableAdapter<CustomLabel, BaseViewHolder>(itemLayoutId, data) {
        override fun convert(helper: BaseViewHolder, item: CustomLabel) {
            helper.addOnClickListener(R.id.nameTextView)
            val productStr = item.itemDesc
            helper.setText(R.id.nameTextView, productStr)
            helper.addOnClickListener(R.id.checkedTextView)
            val checkedTextView = helper.getView<CheckedTextView>(R.id.checkedTextView)
            // The check mark follows display == 1. A null display shows as unchecked.
            checkedTextView.setChecked(item?.display != null && item.display == 1)
            val bgLayout = helper.getView<View>(R.id.bgLayout)

            // Items with itemType 1, whose preview text comes from itemMap, get the gray
            // background. All other items get white.
            bgLayout.setBackground(if (item.itemType != null && item.itemType == 1) getDrawable(R.drawable.shape_gray_2)
            else getDrawable(R.drawable.shape_white))
        }

    }

    /**
     * Renders one LabelContent row using the current style fields. The text size comes from
     * labelTextSize in pixels, the typeface from isBold, and the top and bottom padding is
     * lineSpace times dp4. Example: with lineSpace 2 and dp4 resolving to 8 px, each side gets 16
     * px. The values are read at bind time, so existing rows change only when they are bound
     * again.
     */
    inner class LabelContentAdapter(itemLayoutId: Int, text: List<LabelContent>) : BaseQuickAdapter<LabelContent, BaseViewHolder>(itemLayoutId, text) {
        override fun convert(helper: BaseViewHolder, item: LabelContent) {
            val itemTextView = helper.getView<TextView>(R.id.labelContent)
            helper.addOnClickListener(R.id.labelContent)
            itemTextView.setTextSize(labelTextSize)
            itemTextView.setText(item.text)
            if (isBold) {
                itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                itemTextView.setTypeface(Typeface.DEFAULT);
            }
            val dp4 = resources.getDimension(R.dimen.dp4).toInt()
            itemTextView.setPadding(itemTextView.paddingLeft, lineSpace * dp4, itemTextView.paddingLeft, lineSpace * dp4)

        }
    }

    inner class LabelClickListener(id: Long?) : View.OnClickListener {

        override fun onClick(v: View?) {

        }

    }

    var labelPos: Int = -1

    /**
     * Part of the editable style state, together with labelRule, textSize and lineSpace.
     * getCustomLabelData sets it from the server, the bold buttons change it, and the preview,
     * toSave and toGoBack read it.
     */
    var isBold: Boolean = false
    var labelContent: LabelContent? = null

    /**
     * Holds a Contants FONT_* constant, not a pixel size. The matching pixel value goes into
     * labelTextSize.
     */
    var textSize: Int = Contants.FONT_M
    /**
     * Holds a Contants SPACE_* constant. The spacing handlers switch it and LabelContentAdapter
     * multiplies it by dp4 for row padding.
     */
    var lineSpace: Int = Contants.SPACE_NORMAL
}
