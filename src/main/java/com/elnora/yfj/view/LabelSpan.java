/*
 * Draws a run of text as a label: a stroked rounded rectangle with the text inside, replacing the
 * span's characters when they are laid out. The constructor fixes the text size and the text,
 * border and fill colours, and the chained setters add corner radius, padding and margins before
 * the span is attached. Layout calls getSize, which measures the label once, caches its width and
 * records the line's original text height. draw then reuses both values to place the rectangle and
 * the baseline within the line. The caller's Paint is changed along the way: its text size,
 * colour, stroke and style.
 */
package com.elnora.yfj.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

public class LabelSpan extends ReplacementSpan {

    private static final String TAG = "LabelSpan";
    /**
     * Cached label width in pixels, set once by getSize and read by draw for the rectangle's right
     * edge.
     */
    private int width;

    private int backgroundColor;
    private float radius;
    private float marginLeft;
    private float marginRight;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    /**
     * Guards the one-time measurement in getSize, so later calls return the first width even for
     * different text.
     */
    private boolean isInit = false;
    private float textSize;
    private int textColor;
    private float borderSize;
    private int borderColor;
    /**
     * Text height of the caller's paint before textSize is applied, used by draw to centre the
     * baseline.
     */
    private float srcHeight;
    private boolean isSelected;

    public LabelSpan(@FloatRange(from =0) float textSize, @ColorInt int textColor, @FloatRange(from =0)float borderSize, @ColorInt int borderColor,@ColorInt int backgroundColor) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.borderSize = borderSize;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
    }

    public LabelSpan setRadius(@FloatRange(from =0) float radius) {
        this.radius = radius;
        return this;
    }
    /**
     * Values are positional: left, top, right, bottom. Any that are omitted keep their earlier
     * value, which starts at zero.
     */
    public LabelSpan setPadding(@FloatRange(from =0) float ... padding) {
        if(padding.length>0) {
            paddingLeft = padding[0];
            if(padding.length>1) {
                paddingTop = padding[1];
                if(padding.length>2) {
                    paddingRight = padding[2];
                    if(padding.length>3) {
                        paddingBottom = padding[3];
                    }
                }
            }
        }
        return this;
    }
    /**
     * Values are positional: left, then right. A call with no values changes nothing.
     */
    public LabelSpan setMargin(@FloatRange(from =0) float ... margin) {
        if(margin.length>0) {
            marginLeft = margin[0];
            if(margin.length>1) {
                marginRight = margin[1];
            }
        }
        return this;
    }

    /**
     * The font metrics argument is left untouched, so the line height comes from the surrounding
     * text. Each addition is truncated to int, so text 40 wide with padding 4 and 4, margins 2 and
     * 2 and border 1 gives 40 + 8 + 4 + 3 = 55.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (!isInit) {
            isInit = true;
            srcHeight = paint.descent() - paint.ascent();
            System.out.println("LabelSpandraw: srcHeight:" + srcHeight);

            if (textSize!=0) {
                paint.setTextSize(textSize);
            }
            // Measured after the text size is applied, so the width matches the size used when
            // drawing.
            width = (int) paint.measureText(text, start, end);
            width += paddingLeft;
            width += paddingRight;
            width += marginLeft;
            width += marginRight;
            width += borderSize*3;
        }
        return width;
    }

    public void setSelcet(boolean select) {
        isSelected = select;
    }

    /**
     * Needs width and srcHeight from an earlier getSize call. Padding 4 and 4, text height 20 and
     * border 1 give a rectangle 30 high; in a 40-pixel line it runs from top + 5 to top + 35.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        RectF rectF;
        int height = bottom - top;
        if (textSize!=0) {
            paint.setTextSize(textSize);
        }
        float textHeight = paint.descent() - paint.ascent();
        int rectHeight = (int) (paddingTop + textHeight + paddingBottom + borderSize * 2);
        System.out.println("LabelSpandraw: maxHeight:" + height+",textHeight:"+textHeight+",height:"+rectHeight);
        // When padded text is taller than the line, the rectangle is clipped to the line height
        // and starts at the border width instead of being centred. Both are measured from the
        // line's top, so a span on a later line is drawn on that line.
        if (rectHeight > height) {
            rectHeight = height;
            rectF = new RectF(x + borderSize + marginLeft, top + borderSize, x + width - marginRight, top + rectHeight);
        }else {
            // 垂直居中
            int dist = (height - rectHeight)/2;
            rectF = new RectF(x + borderSize + marginLeft, top + dist, x + width - marginRight, top + dist + rectHeight);
        }

        // 绘制图形边框
        paint.setColor(borderColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderSize);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // 绘制文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        if (textSize!=0) {
            paint.setTextSize(textSize);
        }
        // Distance from the vertical centre of the text to its baseline. diff then moves the text
        // by half the difference between top and bottom padding.
        float mOffsetY = -paint.ascent()-textHeight/2;
        int diff =  (int) ((this.paddingTop-paddingBottom)/2);
        // Centres on the taller of the line and the original text height, measured from the line's
        // top.
        float baseline= top+diff+(Math.max(srcHeight,height))/2+mOffsetY;
        System.out.println("LabelSpandraw: diff:" + diff+",mOffsetY:"+mOffsetY+",baseline:"+baseline);
        canvas.drawText(text, start, end, x + borderSize + paddingLeft+marginLeft, baseline, paint);
    }
}
