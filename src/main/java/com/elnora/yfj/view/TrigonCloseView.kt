/*
 * Fills a triangle whose long side runs from the top-right corner to the bottom-left corner, with
 * the bottom-right corner rounded. A four-point path cut short at that corner draws most of the
 * shape. A rounded rectangle over the bottom-right quarter fills the cut corner and gives it the
 * curve. The paint and path are rebuilt from the measured size on every draw.
 */
package com.elnora.yfj.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.elnora.yfj.R

class TrigonCloseView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mPaint = Paint()
        mPaint.setColor(Color.parseColor("#72bf44"))
        mPaint.isAntiAlias = true//设置抗锯齿

        val mTrianglePath = Path()

        val rectF = RectF()
        rectF.left = measuredWidth / 2.0f
        rectF.right = measuredWidth.toFloat()
        rectF.top = measuredHeight / 2.0f
        rectF.bottom = measuredHeight.toFloat()
        val radius = resources.getDimensionPixelSize(R.dimen.dp6).toFloat()
        canvas.drawRoundRect(rectF,radius,radius,mPaint)

        println("TrigonCloseView-->measuredHeight:$measuredHeight,measuredWidth:$measuredWidth")
        //绘制三角形
        mTrianglePath.moveTo(0f, measuredHeight.toFloat()) // 此点为多边形的起点
        // For an 80 x 80 view the path runs (0,80), (60,80), (80,60), (80,0). The cut corner
        // between (60,80) and (80,60) lies inside the 40..80 rectangle.
        mTrianglePath.lineTo(measuredWidth * 3 / 4f, measuredHeight.toFloat())
        mTrianglePath.lineTo(measuredWidth.toFloat(), measuredHeight* 3 / 4f)
        mTrianglePath.lineTo(measuredWidth.toFloat(), 0f)
        mTrianglePath.close()

        canvas.drawPath(mTrianglePath, mPaint)
    }
}
