/*
 * Draws a list of strings as left-aligned, wrapped lines, placing each character separately with a
 * small extra gap after non-digit characters. Three Contants selectors drive the layout: rule
 * picks the label format, textSize picks font size, horizontal scale and margins, and space picks
 * line spacing and top margin. drawText stores rule and strings first, then calls
 * setLabelTextSize, which reads rule, then setLineSpace, which reads both rule and the new
 * textSize. It then invalidates, so onDraw uses the fields those two setters computed. The update
 * methods re-run the same setters for a single selector.
 */
package com.elnora.yfj.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.elnora.yfj.R
import com.elnora.yfj.util.Contants

class LabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Lines to draw, one per entry; setText replaces them without redrawing, while drawText also
     * invalidates.
     */
    var strings: List<String>? = null

    //画笔
    private var mStickyTextPaint: Paint? = null
    private var mFontMetricsInt: Paint.FontMetricsInt? = null
    private var textSizeXL = 0f
    private var textSizeL = 0f
    private var textSizeM = 0f
    private var textSizeM2 = 0f
    private var textSizeM3 = 0f

    //字体大小偏移
    private var mMarginLeft: Float = 0f
    private var mMarginTop: Float = 0f
    private var mMarginBottom: Float = 0f
    /**
     * Ascent-to-descent height of one line for the current paint, set by setLabelTextSize and used
     * as the vertical step in onDraw.
     */
    private var mTextHeight = 0f
    /**
     * Distance from a line's vertical centre down to its baseline, so centre plus this gives the
     * drawing y.
     */
    private var mOffsetY = 0f
    /**
     * Extra pixels between lines, set by setLineSpace; it is public, so a value set from outside
     * lasts until setLineSpace runs again.
     */
    var lineSpace = 0f
    private val mStickyTextColor = Color.parseColor("#ff444444")
    private var dp4 = 0f
    private var dp1 = 0f
    private var dp2 = 0f
    private var dp6 = 0f
    private var dp8 = 0f
    private var dp10 = 0f
    private var dp12 = 0f
    private var dp20 = 0f
    private var dp18 = 0f
    private var dp14 = 0f
    private var dp16 = 0f
    private var dp28 = 0f
    private var dp24 = 0f

    /**
     * 当前规格
     */
    var rule: Int = 0

    /**
     * 当前字体大小
     */
    var textSize: Int = 0

    /**
     * 行间距
     */
    var space: Int = 0

    /**
     * 是否加粗
     */
    var isBold: Boolean = false

    /**
     * init(context) runs while rule, textSize and space still hold 0, so the paint is sized from
     * those values. The Contants defaults set after it only reach the paint when setLabelTextSize
     * runs again through drawText or updateTextSize.
     */
    init {
        init(context);
        rule = Contants.MM_40_30;
        textSize = Contants.FONT_L;
        space = Contants.SPACE_SMALL;
    }

    private fun init(context: Context) {
        val resources = context.resources

        textSizeL = resources.getDimension(R.dimen.sp22)
        textSizeM = resources.getDimension(R.dimen.sp42)
        textSizeM2 = resources.getDimension(R.dimen.sp45)
        textSizeM3 = resources.getDimension(R.dimen.sp60)
        textSizeXL = resources.getDimension(R.dimen.sp29)

        mMarginLeft = resources.getDimension(R.dimen.dp12);
        dp1 = resources.getDimension(R.dimen.dp1)
        dp2 = resources.getDimension(R.dimen.dp2)
        dp4 = resources.getDimension(R.dimen.dp4)
        dp6 = resources.getDimension(R.dimen.dp6)
        dp8 = resources.getDimension(R.dimen.dp8)
        dp10 = resources.getDimension(R.dimen.dp10)
        dp12 = resources.getDimension(R.dimen.dp13)
        dp14 = resources.getDimension(R.dimen.dp14)
        dp16 = resources.getDimension(R.dimen.dp16)
        dp18 = resources.getDimension(R.dimen.dp18)
        dp20 = resources.getDimension(R.dimen.dp22)
        dp24 = resources.getDimension(R.dimen.dp24)
        dp28 = resources.getDimension(R.dimen.dp28)

        //设计文字画笔
        mStickyTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mStickyTextPaint!!.color = mStickyTextColor


        setLabelTextSize(textSize);
    }

    /**
     * Picks paint size, horizontal scale, left margin and bottom margin from textSize and the
     * current rule, so rule must be set before this is called. A rule matching no branch leaves
     * the previous paint size and left margin in place, and FONT_XXL never touches the left
     * margin. A textSize matching no branch changes only the bottom margin.
     */
    private fun setLabelTextSize(textSize: Int) {
        this.textSize = textSize

        // Default bottom gap between lines; FONT_L and unmatched sizes keep it, while the other
        // sizes reset it to 0, or to dp2 for MM_50_40.
        mMarginBottom = dp1
        if (this.textSize == Contants.FONT_L) {
            if (rule == Contants.MM_40_30) {
                mStickyTextPaint!!.textSize = textSizeL
                mMarginLeft = context.resources.getDimension(R.dimen.dp12);
            } else if (rule == Contants.MM_50_30) {
                mStickyTextPaint!!.textSize = textSizeL
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            } else if (rule == Contants.MM_50_40) {
                mStickyTextPaint!!.textSize = textSizeL
                mMarginLeft = context.resources.getDimension(R.dimen.dp16);
            } else if (rule == Contants.MM_50_70) {
                mStickyTextPaint!!.textSize = textSizeL
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            }
            mStickyTextPaint!!.textScaleX = 1.0f
        } else if (this.textSize == Contants.FONT_M) {
            mMarginBottom = 0f;
            if (rule == Contants.MM_40_30) {
                mStickyTextPaint!!.textSize = textSizeM
                mMarginLeft = context.resources.getDimension(R.dimen.dp12);
            } else if (rule == Contants.MM_50_30) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            } else if (rule == Contants.MM_50_40) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp16);
                mMarginBottom = dp2
            } else if (rule == Contants.MM_50_70) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            }
            // Medium text is squeezed to half width, while the other handled sizes set a scale of
            // 1.0 or 2/3.
            mStickyTextPaint!!.textScaleX = 0.5f
        } else if (this.textSize == Contants.FONT_XL) {
            mMarginBottom = 0f;
            if (rule == Contants.MM_40_30) {
                mStickyTextPaint!!.textSize = textSizeM
                mMarginLeft = context.resources.getDimension(R.dimen.dp12);
            } else if (rule == Contants.MM_50_30) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            } else if (rule == Contants.MM_50_40) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp16);
                mMarginBottom = dp2
            } else if (rule == Contants.MM_50_70) {
                mStickyTextPaint!!.textSize = textSizeM2
                mMarginLeft = context.resources.getDimension(R.dimen.dp20);
            }
            mStickyTextPaint!!.textScaleX = 1.0f
        } else if (this.textSize == Contants.FONT_XXL) {
            // Printed twice as wide and three times as tall as FONT_L (PrintUtils), so the glyphs
            // keep that 2:3 shape here.
            mMarginBottom = 0f
            mStickyTextPaint!!.textSize = textSizeM3
            mStickyTextPaint!!.textScaleX = 2f / 3
        }

        // Metrics are read after the size and scale change so that height and offset match the
        // paint used in onDraw.
        mFontMetricsInt = mStickyTextPaint!!.fontMetricsInt
        mTextHeight = (mFontMetricsInt!!.descent - mFontMetricsInt!!.ascent).toFloat()
        // For example, ascent -40 and descent 10 give mTextHeight 50 and mOffsetY 15, so onDraw's
        // y = mMarginTop + 25 + 15 puts the baseline 40 below the top margin, exactly the ascent.
        mOffsetY = -mFontMetricsInt!!.ascent - mTextHeight / 2
    }

    fun drawText(
        texts: List<String>?,
        rule: Int,
        textSize: Int,
        space: Int,
        isBold: Boolean
    ) {
        println("drawText: $texts")
        this.rule = rule
        this.strings = texts
        // Text size goes before line space because setLineSpace picks its top margin from the
        // textSize stored here.
        setLabelTextSize(textSize)
        setLineSpace(space)
        setTypeFace(isBold);

        invalidate()
    }

    private fun updateHeight(size: Int) {

    }

    fun setText(texts: List<String>?) {
        println("setText: $texts")
        this.strings = texts
    }


    /**
     * Estimates the pixel height of num lines, always at the FONT_L size with dp1 between lines,
     * whatever size, rule or spacing is current. For example, a line height of 30 and a dp1 of 3
     * give 3 lines a height of 3 × 33 = 99. Zero returns 0 at once.
     */
    fun getLayoutHeight(num: Int): Int {
        if (num == 0) {
            return num
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = textSizeL
        val fontMetricsInt = textPaint.fontMetricsInt
        val textHeight = (fontMetricsInt.descent - fontMetricsInt.ascent).toFloat()

        val marginBottom = dp1
        val marginTop = dp4

        // The product is truncated toward zero by toInt, so 98.25 becomes 98.
        val labelHeight = (num * (textHeight + marginBottom)).toInt()

        println("height:$labelHeight")
        return labelHeight
    }

    /**
     * 更新文字大小
     * 更新后刷新界面
     *
     * @param textSize
     */
    fun updateTextSize(textSize: Int) {
        // Line space is re-applied because the top margin it sets depends on the new text size.
        setLabelTextSize(textSize)
        setLineSpace(space)
        invalidate()
    }

    /**
     * 更新行间距
     * 更新后刷新界面
     *
     * @param space
     */
    fun updateLineSpace(space: Int) {
        setLineSpace(space)
        invalidate()
    }

    /**
     * Sets lineSpace from space and mMarginTop from rule and, for some combinations, from whether
     * textSize is FONT_L. A space value matching no branch keeps both previous values, and a rule
     * matching no branch keeps the previous top margin.
     */
    private fun setLineSpace(space: Int) {
        this.space = space
        if (space == Contants.SPACE_SMALL) {
            lineSpace = 0f
            if (rule == Contants.MM_40_30) {
                mMarginTop = 0f
            } else if (rule == Contants.MM_50_30) {
                mMarginTop = 0f
            } else if (rule == Contants.MM_50_40) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    0f
                } else {
                    dp2
                }
            } else if (rule == Contants.MM_50_70) {
                mMarginTop = 0f
            }
        } else if (space == Contants.SPACE_NORMAL) {
            lineSpace = dp6
            if (rule == Contants.MM_40_30) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    0f
                } else {
                    dp20
                }
            } else if (rule == Contants.MM_50_30) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    0f
                } else {
                    dp18
                }
            } else if (rule == Contants.MM_50_40) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    dp4
                } else {
                    dp18
                }
            } else if (rule == Contants.MM_50_70) {
                mMarginTop = dp6
            }
        } else if (space == Contants.SPACE_LARGE) {
            lineSpace = dp12
            if (rule == Contants.MM_40_30) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    0f
                } else {
                    dp14
                }
            } else if (rule == Contants.MM_50_30) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    0f
                } else {
                    dp12
                }
            } else if (rule == Contants.MM_50_40) {
                mMarginTop = if (textSize == Contants.FONT_L) {
                    dp16
                } else {
                    dp6
                }
                // MM_50_40 overrides the large spacing chosen above with dp16.
                lineSpace = dp16
            } else if (rule == Contants.MM_50_70) {
                mMarginTop = dp12
            }
        }
    }

    fun updateTypeFace(isBold: Boolean) {
        setTypeFace(isBold)
        invalidate()
    }

    /**
     * Only stores the flag; the typeface is applied to the paint at the start of each onDraw.
     */
    private fun setTypeFace(isBold: Boolean) {
        this.isBold = isBold
    }


    /**
     * Count of non-digit characters after the first one on the current line; it is reset for each
     * string and at each wrap.
     */
    private var num = 0
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        println("onDraw-----------------------------------: ")
        // First baseline: top margin plus half a line plus the offset, which equals the top margin
        // minus the font ascent.
        var y = mMarginTop + mTextHeight / 2 + mOffsetY
        if (isBold) {
            mStickyTextPaint!!.setTypeface(Typeface.DEFAULT_BOLD)
        } else {
            mStickyTextPaint!!.setTypeface(Typeface.DEFAULT)
        }
        // Extra pixels added per counted character, on top of the measured width; FONT_XXL and any
        // unlisted size use 1.5.
        var step = 1.5f
        if (textSize == Contants.FONT_XL) {
            step = 2.2f
        } else if (textSize == Contants.FONT_L) {
            step = 0.8f
        } else if (textSize == Contants.FONT_M) {
            step = 1.6f
        }
        // A null list, before drawText or setText gives one, or given by them, draws nothing.
        for (string in strings.orEmpty()) {
            num = 0
            if (!TextUtils.isEmpty(string)) {
                // Characters are drawn one at a time so that each can be shifted right by num ×
                // step, which a single drawText of the whole string could not do.
                val cs = string.toCharArray()
                var startIndex = 0
                cs.forEachIndexed { index, c ->
                    if (index == 0) {
                        // The first character of each string sits at the left margin and is not
                        // counted in num.
                        canvas.drawText(c.toString(), mMarginLeft, y, mStickyTextPaint!!)
                    } else {
                        // 表示的是字符串首字符到当前字符间的字符占用的长度
                        if (c !in '0'..'9') {
                            num++
                        }
                        // Width of the line so far including this character, plus the accumulated
                        // gaps. With step 0.8, "ab1c" at 'c' has num 2, because the digit '1' is
                        // not counted, so 1.6 is added.
                        var w: Float =
                            mStickyTextPaint!!.measureText(cs, startIndex, index - startIndex + 1)
                        w += (num * step)
                        val sw = measuredWidth
                        // Wraps when that width passes the view width less the left margin and
                        // dp6; for example, width 400, margin 30 and dp6 15 give a limit of 355.
                        if (w > sw - mMarginLeft - dp6) {
                            // The wrapping character is drawn first on the new line, so its own
                            // count is dropped with the reset, and startIndex restarts measurement
                            // from it.
                            num = 0
                            startIndex = index
                            y += mTextHeight + mMarginBottom + lineSpace
                            // Drawing stops for all remaining strings once a baseline passes the
                            // view height. The check is on the baseline, so a line whose baseline
                            // fits is drawn even if its descent is clipped.
                            if (y > height) {
                                return
                            }
                            canvas.drawText(c.toString(), mMarginLeft, y, mStickyTextPaint!!)
                        } else {
                            // x measures only the characters before this one on the line, so this
                            // character starts where the previous ones end.
                            var x: Float =
                                mStickyTextPaint!!.measureText(cs, startIndex, index - startIndex)
                            x += (num * step)
                            canvas.drawText(c.toString(), x + mMarginLeft, y, mStickyTextPaint!!)
                        }
                    }
                }
                // Each non-empty string starts a new line after its last character; empty strings
                // are skipped without advancing y.
                y += mTextHeight + mMarginBottom + lineSpace
                if (y > height) {
                    return
                }
            }
        }
    }

}
