/*
 * Draws a round progress indicator: a filled circle, a stroked outline and a pie wedge that starts
 * at the top. init reads progress, colours, sizes and the two show flags from XML attributes and
 * turns progress into a sweep angle. It also builds one Paint for each of the three layers.
 * updateProgress replaces the angle and asks for a redraw, and onDraw sizes the circle to the view
 * each time it is drawn. The two flags only decide whether a zero sweep still draws the empty
 * circle.
 */
package com.elnora.yfj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnora.yfj.R;

public class PieView extends View{
    private float sweepAngle;   //   扇形角度
    private static final int START_ANGLE = 270; //  起始角度
    private Paint paintBackground; //   背景颜色
    private Paint paintProgress;   //   进度颜色
    private float strokeWidth;     //  边框宽度
    private Paint paintCircle;     //   边框画笔
    private float radius;          //   半径
    private boolean isMinProgressShow;
    private boolean isMaxProgressShow;

    public PieView(Context context) {
        this(context,null);
    }

    public PieView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by index into the styleable array, so each index must match the
        // order of the PieView attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieView, defStyleAttr, 0);
        int maxProgress = typedArray.getInt(8, 0);
        int progress = typedArray.getInt(3, 0);
        strokeWidth = typedArray.getDimensionPixelSize(7, 0);
        int strokeColor = typedArray.getColor(6, 0);
        int background = typedArray.getColor(0, 0);
        int progressColor = typedArray.getColor(4, 0);
        radius = typedArray.getDimensionPixelSize(5,0);
        isMinProgressShow = typedArray.getBoolean(2, false);
        isMaxProgressShow = typedArray.getBoolean(1, false);
        typedArray.recycle();

        // Progress 30 of maximum 120 gives 90 degrees. Larger ratios are capped at a full circle,
        // and a maximum of zero gives no wedge.
        sweepAngle = maxProgress == 0 ? 0: Math.min((float)progress*360.0f/maxProgress,360);

        paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground.setColor(background);

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setStrokeWidth(strokeWidth);
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setColor(strokeColor);

        paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintProgress.setColor(progressColor);
    }

    /**
     * Takes an angle in degrees, not a progress value, and bypasses the 360 cap applied in init.
     */
    public void updateProgress(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(sweepAngle==0&&!isMinProgressShow&&!isMaxProgressShow) {
            return;
        }
        int measuredHeight = getMeasuredHeight();   //   此view的实际高度
        int measuredWidth = getMeasuredWidth();     //   此view的实际宽度
        float circleX = measuredWidth/2.0f;           //   圆心宽度
        float circleY = measuredHeight/2.0f;           //   圆心高度
        // Leaves room for the stroke inside the view: a 200 by 100 view with stroke 4 gives centre
        // (100, 50) and a radius of 46.
        float maxRadius = Math.min(circleX,circleY)-strokeWidth; //  可用的最大半径
        // A zero radius means fill the available space; the result is for this draw only, so a
        // later larger view gets a larger circle.
        float radius = this.radius == 0 ? maxRadius : Math.min(this.radius, maxRadius);

        canvas.drawCircle(circleX,circleY,radius, paintBackground);   //  绘制原型背景
        canvas.drawCircle(circleX,circleY,radius, paintCircle);       //  绘制背景圆边框

        RectF rectF = new RectF(circleX-radius,circleY-radius,circleX+radius,circleY+radius);    //  绘制进度的矩形
        // 270 degrees is the top of the circle, because canvas angles start at three o'clock and
        // run clockwise.
        canvas.drawArc(rectF,START_ANGLE, sweepAngle,true, paintProgress);
    }
}
