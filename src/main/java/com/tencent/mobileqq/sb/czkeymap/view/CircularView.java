/*
 * Draws a spinner: a translucent white ring with a 100-degree white arc that turns once per second
 * while the animator runs. The diameter is the smaller measured side, and the ring is inset by
 * strokeWidth. Each animator update sets the arc's start angle and redraws. startAnimation
 * replaces any running animator, and stopAnimation and detaching from the window end it.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularView extends View {
    private Paint paint;
    private float diameter = 0.0f;  // 直径
    private float strokeWidth = 0.0f;  // 边距
    /**
     * Passed to drawArc as the start angle; the sweep is fixed at 100.
     */
    private float sweepAngle = 0.0f;  // 起始角度

    private RectF arcBounds = new RectF();

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 确保直径是画布的较小边
        if (getMeasuredWidth() > getMeasuredHeight()) {
            diameter = getMeasuredHeight();
        } else {
            diameter = getMeasuredWidth();
        }

        // Insets the ring by 5px. The paint is 8px wide, so half of the stroke (4px) still lies
        // inside the view.
        strokeWidth = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制半透明圆
        paint.setColor(Color.argb(100, 255, 255, 255));  // 白色，透明度为100
        // The circle is centered at (d/2, d/2), so in a wider view it sits at the left edge. For
        // 120x80 the center is (40, 40) and the radius is 35.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter/2 - strokeWidth, paint);

        // 绘制白色扫描弧
        paint.setColor(Color.WHITE);
        // These bounds trace the same radius as the circle, d/2 - 5, so the arc lies on the ring.
        arcBounds.set(strokeWidth, strokeWidth, diameter - strokeWidth, diameter - strokeWidth);
        canvas.drawArc(arcBounds, sweepAngle, 100, false, paint);  // 扫描角度为100度
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8);
    }

    /**
     * Stopping first means only one animator drives sweepAngle.
     */
    public void startAnimation() {
        stopAnimation();
        createAnimator(0, 1, 1000);
    }

    /**
     * Does nothing before the first startAnimation.
     */
    public void stopAnimation() {
        if (rotateAnimator != null) {
            clearAnimation();
            rotateAnimator.setRepeatCount(1);
            rotateAnimator.cancel();
            rotateAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A spinner taken off its window stops, so the endless animator lets the view go.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    ValueAnimator rotateAnimator;
    /**
     * The animated value runs linearly from 0 to 1 over the duration and restarts indefinitely.
     * Each update maps it to an angle; 0.25 gives 90 degrees. The animator is also stored in
     * rotateAnimator, which stopAnimation uses.
     */
    private ValueAnimator createAnimator(float from, float to, long duration) {
        rotateAnimator = ValueAnimator.ofFloat(from, to);
        rotateAnimator.setDuration(duration);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360f;
                invalidate();
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // The animator has just been created, so this starts it.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
        return rotateAnimator;
    }
}
