/*
 * Draws a round progress indicator made of a circle outline, a small centred shape, and an arc
 * that grows clockwise from the top as progress rises from 0 to 100. onMeasure forces a square
 * size, onLayout derives the radius, the centred square and triangle, and the arc bounds from that
 * size, and onDraw only paints those cached shapes. setProgress switches the centre shape to the
 * square and reset switches it back to the triangle; both repaint through postInvalidate, which
 * may be called from any thread.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotia.gamebox.R;

/**
 * 圆形进度条
 */
public class CircleProgress extends View {

    // 设置画笔
    private Paint circlePaint;
    /**
     * Stroke for the arc; its width is progressWidth, separate from the circle outline's width.
     */
    private Paint progressPaint;
    private Paint rectPaint;
    // 三角形路径
    private Path trianglePath = new Path();

    // 半径
    private float radius;
    // 进度条宽度
    private float progressWidth;
    // 外层圆形区域
    private RectF arcBounds = new RectF();
    private RectF rectBounds = new RectF();

    // 正方形大小
    private float rectWidth;
    // 中心点
    private int centerX, centerY;

    /**
     * 1 draws the square in the centre; any other value draws the triangle.
     */
    private int progressMode;
    /**
     * Percent out of 100; reset does not clear it, so the arc stays drawn after a reset.
     */
    private int progress;

    public CircleProgress(Context context) {
        super(context);
        initPaints(context, null);
    }

    /**
     * The only constructor passes null attrs, so the styled-attribute branch is skipped and
     * colours and widths come solely from the setters.
     */
    private void initPaints(Context context, AttributeSet attrs) {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
            // Dimension fallbacks are in pixels.
            progressWidth = mTypedArray.getDimension(R.styleable.CircleProgress_progressWidth, 10.0f);
            rectWidth = mTypedArray.getDimension(R.styleable.CircleProgress_rectWidth, 15.0f);
            float circleWidth = mTypedArray.getDimension(R.styleable.CircleProgress_circleWidth, 5.0f);
            int color = mTypedArray.getColor(R.styleable.CircleProgress_circleColor, Color.WHITE);
            mTypedArray.recycle();

            circlePaint.setColor(color);
            circlePaint.setStrokeWidth(circleWidth);

            progressPaint.setColor(color);
            progressPaint.setStrokeWidth(progressWidth);

            rectPaint.setColor(color);
        }
    }

    public void reset() {
        progressMode = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (progressMode == 1) {
            canvas.drawRect(rectBounds, rectPaint);
        } else {
            canvas.drawPath(trianglePath, rectPaint);
        }
        //将进度量化到圆形上
        if (progress > 0) {
            // Sweep is progress/100 of 360 degrees starting at -90, the top: progress 25 sweeps 90
            // degrees and ends at the 3 o'clock position.
            canvas.drawArc(arcBounds, -90, ((progress * 1.0f / 100) * 360), false, progressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Half the progress stroke is kept inside the edge so the circle runs along the arc's
        // centre line: width 40 and progressWidth 4 give radius 18 and arc bounds from 2 to 38.
        radius = centerX - progressWidth / 2;

        rectBounds.left = centerX - rectWidth / 2;
        rectBounds.right = centerX + rectWidth / 2;
        rectBounds.top = centerY - rectWidth / 2;
        rectBounds.bottom = centerY + rectWidth / 2;

        // 绘制三角形
        trianglePath.reset();
        // The triangle uses the square's left edge as its base and points right at the vertical
        // centre.
        trianglePath.moveTo(rectBounds.left, rectBounds.top);
        trianglePath.lineTo(rectBounds.left, rectBounds.bottom);
        trianglePath.lineTo(rectBounds.right, centerY);
        trianglePath.lineTo(rectBounds.left, rectBounds.top);

        arcBounds.left = progressWidth / 2;
        arcBounds.top = progressWidth / 2;
        arcBounds.right = getWidth() - progressWidth / 2;
        arcBounds.bottom = getHeight() - progressWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller measured side wins, so width and height are equal and centerX equals centerY
        // in onLayout.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    /**
     * 设置圆圈的宽度
     */
    public void setCircleWidth(float circleWidth) {
        circlePaint.setStrokeWidth(circleWidth);
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        circlePaint.setColor(color);
        progressPaint.setColor(color);
        rectPaint.setColor(color);
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        progressMode = 1;
        postInvalidate();
    }

    /**
     * 设置进度条宽度
     */
    public void setProgressWidth(float progressWidth) {
        // Radius and arc bounds read progressWidth only in onLayout, so a new width shows in their
        // geometry after the next layout.
        this.progressWidth = progressWidth;
        progressPaint.setStrokeWidth(progressWidth);
    }

    /**
     * Like progressWidth, the square and triangle pick this up only at the next onLayout.
     */
    public void setRectWidth(float width) {
        rectWidth = width;
    }
}
