/*
 * Draws a measurement marker: a long rule with short perpendicular ticks at both ends and a
 * centered label beside it. The rule lies along the bottom edge when the orientation attribute is
 * HORIZONTAL, and along the right edge otherwise. The constructor reads the styled attributes
 * once, and builds the three paints and the text offset at that time. onDraw then lays everything
 * out from the measured size. setText only replaces the stored label and requests no redraw.
 */
package com.elnora.yfj.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.elnora.yfj.R

class RuleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val HORIZONTAL = 0
        private const val VERTICAL = 1
    }

    private var text: String? = null
    private var textSize: Int = 0
    private var textColor: Int = 0
    /**
     * Any value other than HORIZONTAL gets the vertical layout, and the field's initial value is
     * kept when the attribute is absent.
     */
    private var mOrientation: Int = HORIZONTAL
    private var lineSize: Int = 0
    private var textPaint: Paint? = null
    private var horizontalLinePaint: Paint? = null
    private var verticalLinePaint: Paint? = null
    private var descent: Int = 0
    private var mTextHeight: Int = 0
    /**
     * Shift from the point where the text should be centered to its baseline. Drawing at center +
     * mOffsetY puts the middle of the glyph box on that center.
     */
    private var mOffsetY: Float = 0.toFloat()
    private var marginBottom: Float = 0.toFloat()


    init {
        initAttr(context, attrs, defStyleAttr)
    }

    fun setText(text: String) {
        this.text = text
    }

    private fun initAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        //获取自定义属性值，并转化为Java对象
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RuleView, defStyleAttr, 0)

        // This stays null when the attribute is absent, and both branches of onDraw need a
        // non-null label.
        text = typedArray.getString(R.styleable.RuleView_rule_text)
        textSize = typedArray.getDimensionPixelSize(R.styleable.RuleView_rule_textSize, 0)
        lineSize = typedArray.getDimensionPixelSize(R.styleable.RuleView_rule_lineSize, 0)
        textColor = typedArray.getColor(R.styleable.RuleView_rule_textColor, Color.WHITE)
        mOrientation = typedArray.getInteger(R.styleable.RuleView_rule_orientation, mOrientation)

        typedArray.recycle()

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint?.textSize = textSize.toFloat()
        textPaint?.color = textColor
        textPaint?.textAlign = Paint.Align.CENTER


        // Example: with ascent -30 and descent 8, mTextHeight is 38, the center is 19 and mOffsetY
        // is 30 - 19 = 11. The baseline y + 11 then puts the glyph top at y - 19 and the bottom at
        // y + 19.
        val mFontMetrics = textPaint?.getFontMetricsInt()
        descent = mFontMetrics!!.descent
        mTextHeight = descent - mFontMetrics.ascent
        val textCenter: Float = mTextHeight / 2.toFloat()
        mOffsetY = -mFontMetrics.ascent.toFloat() - textCenter

        // In both orientations horizontalLinePaint draws the long rule and the thicker
        // verticalLinePaint draws the end ticks.
        horizontalLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        horizontalLinePaint?.strokeWidth = context.resources.getDimension(R.dimen.dp1)
        horizontalLinePaint?.color = Color.parseColor("#bbbbbb")

        verticalLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        verticalLinePaint?.strokeWidth = context.resources.getDimension(R.dimen.dp4)
        verticalLinePaint?.color = Color.parseColor("#bbbbbb")
        marginBottom = context.resources.getDimension(R.dimen.dp6)
    }

    /**
     * Rotates around the anchor, draws, then applies the exact opposite rotation so that later
     * drawing on the same canvas is unrotated. text and paint must be non-null or the !! throws.
     */
    internal fun drawText(canvas: Canvas, text: String?, x: Float, y: Float, paint: Paint?, angle: Float) {
        if (angle != 0f) {
            canvas.rotate(angle, x, y)
        }
        canvas.drawText(text!!, x, y, paint!!)
        if (angle != 0f) {
            canvas.rotate(-angle, x, y)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mWidth = measuredWidth
        val mHeight = measuredHeight
        // Example: with height 100 and lineSize 20, the ticks span y 80 to 100 at x 0 and at x =
        // width, and the rule runs at y 90. The label is centered across the width, and its
        // vertical center sits at 80 - marginBottom.
        if (mOrientation == HORIZONTAL) {
            //水平->底部
            canvas.drawLine(0f, (mHeight - lineSize).toFloat(), 0f, mHeight.toFloat(), verticalLinePaint!!)
            // lineSize / 2 is integer division, so with an odd lineSize the rule sits half a pixel
            // toward the edge from the middle of the tick band.
            canvas.drawLine(0f, (mHeight - lineSize / 2).toFloat(), mWidth.toFloat(), (mHeight - lineSize / 2).toFloat(), horizontalLinePaint!!)
            canvas.drawLine(mWidth.toFloat(), (mHeight - lineSize).toFloat(), mWidth.toFloat(), mHeight.toFloat(), verticalLinePaint!!)
            canvas.drawText(text!!, (mWidth / 2).toFloat(), mHeight - lineSize + mOffsetY - marginBottom, textPaint!!)
        } else {
            //-90垂直->，垂直->右边
            drawText(canvas, text, mWidth - lineSize + mOffsetY - marginBottom, (mHeight / 2).toFloat(), textPaint, -90f)
            // The label drawn just above reads bottom to top. After the -90 rotation, mOffsetY
            // shifts it along x, so its center lands at width - lineSize - marginBottom. In this
            // layout the ticks are horizontal, at y 0 and y = height.
            canvas.drawLine(mWidth.toFloat(), 0f, (mWidth - lineSize).toFloat(), 0f, verticalLinePaint!!)
            canvas.drawLine((mWidth - lineSize / 2).toFloat(), 0f, (mWidth - lineSize / 2).toFloat(), mHeight.toFloat(), horizontalLinePaint!!)
            canvas.drawLine(mWidth.toFloat(), mHeight.toFloat(), (mWidth - lineSize).toFloat(), mHeight.toFloat(), verticalLinePaint!!)

        }

    }
}
