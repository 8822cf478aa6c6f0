/*
 * Mirrors the bottom shape along the top edge. It fills a triangle along the top and right edges,
 * whose long side runs from the top-left corner to the bottom-right corner. A rounded rectangle
 * over the top-right quarter rounds the top-right corner. The paint and path are rebuilt on each
 * draw.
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

class TrigonView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val mPaint = Paint()
        mPaint.setColor(Color.parseColor("#88c865"))
        mPaint.isAntiAlias = true//设置抗锯齿

        val mTrianglePath = Path()


        val rectF = RectF()
        rectF.left = measuredWidth / 2.0f
        rectF.right = measuredWidth.toFloat()
        rectF.top = 0f
        rectF.bottom = measuredHeight / 2.0f
        val radius = resources.getDimensionPixelSize(R.dimen.dp6).toFloat()
        canvas.drawRoundRect(rectF,radius,radius,mPaint)

        //绘制三角形
        mTrianglePath.moveTo(0f, 0f) // 此点为多边形的起点
        // For 80 x 80 the path is (0,0), (60,0), (80,20), (80,80), and the 40..80 by 0..40
        // rectangle covers the cut corner.
        mTrianglePath.lineTo(3 * measuredWidth.toFloat() / 4, 0f)
        mTrianglePath.lineTo(measuredWidth.toFloat(), measuredHeight.toFloat() * 1 / 4)
        mTrianglePath.lineTo(measuredWidth.toFloat(), measuredHeight.toFloat())
        mTrianglePath.close()

        canvas.drawPath(mTrianglePath, mPaint)
    }
}
