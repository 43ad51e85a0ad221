/*
 * Draws a circular download button: a ring that is grey, or blue in START, a blue arc whose sweep
 * follows the ProgressBar's progress, and a centred icon chosen by Status. Radius, colours and the
 * stroke widths used for sizing come from PProgressBar XML attributes. The constructor builds each
 * icon path once in a square from 0 to 2·radius. onMeasure fits that square plus padding and
 * stroke when no exact size is given, and onDraw moves the canvas into the same square before
 * drawing. setStatus redraws the view.
 */
package com.tencent.mobileqq.sb.recommendpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.tencent.mobileqq.sb.R;

/**
 * 普通progressbar
 */
public class PProgressBar extends ProgressBar {
    protected Paint paint;
    /**
     * Together with arcStrokeWidth this only sizes the view and insets the drawing; the strokes
     * themselves are drawn at a fixed 2 dp.
     */
    protected int innerStrokeWidth = dpToPx(2);
    protected int arcColor = 0xFF487DFF;
    protected int circleColor = 0xFFF4F4F4;
    protected int arcStrokeWidth = dpToPx(2);

    /**
     * Selects the centre icon: START a down arrow, DOWNLOADING two pause bars, OPEN a diagonal
     * arrow, CONTINUE a play triangle, WAITING clock hands.
     */
    public enum Status {
        START,
        DOWNLOADING,
        OPEN,
        CONTINUE,
        WAITING;
    }

    /**
     * Defaults to DOWNLOADING, so a new bar shows the pause bars until setStatus is called.
     */
    private Status status = Status.DOWNLOADING;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        // invalidate schedules onDraw, so the new icon appears on the next frame.
        invalidate();
    }

    private static final int COLOR_BLUE = 0xFF487DFF;
    private static final int COLOR_BLUE_ALT = 0xFF487DFF;
    private static final int COLOR_BLUE_ALT2 = 0xFF487DFF;
    private static final int COLOR_GREY = 0xFFF4F4F4;
    private static final int DEFAULT_STROKE_WIDTH = 2;
    private static final int DEFAULT_ARC_WIDTH = 2;
    private RectF arcBounds;
    /**
     * Defaults to 30 dp and pb_radius can replace it; arcBounds and every icon path are computed
     * from it in the constructor.
     */
    private int radius = dpToPx(30);
    private Path checkPath;
    private float checkLength;
    private Path startIconPath;
    private Path openIconPath;
    private Path waitingIconPath;


    public PProgressBar(Context context) {
        this(context, null);
    }

    public PProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PProgressBar);
        this.arcColor = array.getColor(R.styleable.PProgressBar_pb_arcColor, arcColor);
        // circleColor falls back to COLOR_GREY, the same value as the field's default.
        this.circleColor = array.getColor(R.styleable.PProgressBar_pb_circleColor, COLOR_GREY);
        this.innerStrokeWidth = (int) array.getDimension(R.styleable.PProgressBar_pb_innerStrokeWidth, innerStrokeWidth);
        this.arcStrokeWidth = (int) array.getDimension(R.styleable.PProgressBar_pb_arcStrokeWidth, arcStrokeWidth);
        this.radius = (int) array.getDimension(R.styleable.PProgressBar_pb_radius, radius);
        // Built after radius is read, so the arc's square matches the ring: radius 90 px gives a
        // box of 180 by 180.
        this.arcBounds = new RectF(0f, 0f, radius * 2, radius * 2);
        array.recycle();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // continue icon: triangle
        checkPath = new Path();
        checkLength = radius;
        // Centres the triangle's width of √3/3·checkLength, then moves it right by 20% of that
        // offset: radius 90 gives width about 52, left 64.0, then 76.8, with the tip near x 128.8
        // and the base from y 60 to 120.
        float left = (float) ((radius * 2 - Math.sqrt(3) / 3 * checkLength) / 2);
        left = (float) (left + left * 0.2);
        checkPath.moveTo(left, radius - checkLength / 3);
        checkPath.lineTo(left, radius + checkLength / 3);
        checkPath.lineTo((float) (left + Math.sqrt(3) / 3 * checkLength), radius);
        checkPath.lineTo(left, radius - checkLength / 3);
        // start icon: down arrow
        startIconPath = new Path();
        // radius/8*3 divides as integers first: radius 90 gives 11 times 3, which is 33, so the
        // shaft runs from y 57 to 123.
        startIconPath.moveTo(radius, radius - radius / 8 * 3);
        startIconPath.lineTo(radius, radius + radius / 8 * 3);
        // The two head strokes meet at the shaft's bottom end and rise at 45 degrees by
        // √2/6·radius each way, about 21.2 px for radius 90.
        startIconPath.moveTo((float) radius - (float) (Math.sqrt(2) / 6 * radius), (float) (radius + radius * 3 / 8) - (float) (Math.sqrt(2) / 6 * radius));
        startIconPath.lineTo(radius, (float) (radius + radius * 3 / 8));
        startIconPath.lineTo((float) radius + (float) (Math.sqrt(2) / 6 * radius), (float) (radius + radius * 3 / 8) - (float) (Math.sqrt(2) / 6 * radius));
        // open icon: diagonal arrow
        openIconPath = new Path();
        // The shaft is a 45-degree diagonal of half-length radius*3/8 in integer math: radius 90
        // gives 33, so it runs from about 66.7, 113.3 up to 113.3, 66.7.
        openIconPath.moveTo((float) (radius - (radius * 3 / 8) / Math.sqrt(2)), (float) (radius + (radius * 3 / 8) / Math.sqrt(2)));
        openIconPath.lineTo((float) (radius + (radius * 3 / 8) / Math.sqrt(2)), (float) (radius - (radius * 3 / 8) / Math.sqrt(2)));
        // The head is an L of two radius/3 strokes meeting at the top-right corner, about 113.9,
        // 66.1 for radius 90: one runs left to x 83.9, the other down to y 96.1.
        openIconPath.moveTo((float) (radius + (Math.sqrt(2) * 3 / 16) * radius - radius / 3), (float) (radius - (Math.sqrt(2) * 3 / 16) * radius));
        openIconPath.lineTo((float) (radius + (Math.sqrt(2) * 3 / 16) * radius), (float) (radius - (Math.sqrt(2) * 3 / 16) * radius));
        openIconPath.lineTo((float) (radius + (Math.sqrt(2) * 3 / 16) * radius), (float) (radius + radius / 3 - (Math.sqrt(2) * 3 / 16) * radius));
        // waiting icon: clock hands
        waitingIconPath = new Path();
        // radius/4*3 in integer math, so radius 90 gives 22 times 3, which is 66: one hand runs
        // from 66 px above the centre down to the centre, the other 66 px to the right.
        waitingIconPath.moveTo(radius, radius - radius / 4 * 3);
        waitingIconPath.lineTo(radius, radius);
        waitingIconPath.lineTo(radius + radius / 4 * 3, radius);
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize, heightSize;

        // The wider stroke is added so the ring's outer half-stroke fits: radius 90, stroke 6 and
        // no padding give 186.
        int max = Math.max(innerStrokeWidth, arcStrokeWidth);
        // AT_MOST and UNSPECIFIED are both replaced by the computed size, ignoring an AT_MOST
        // limit; an EXACTLY size is kept as given.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = getPaddingLeft() + getPaddingRight() + this.radius * 2 + max;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = getPaddingTop() + getPaddingBottom() + this.radius * 2 + max;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The base ProgressBar draws first, so anything it draws lies under the ring.
        super.onDraw(canvas);
        canvas.save();
        // After this, every coordinate uses the circle's own 0 to 2·radius frame, set in by half the
        // wider stroke that onMeasure adds, so the ring is not cut at the top and left. restore()
        // undoes it.
        int inset = Math.max(innerStrokeWidth, arcStrokeWidth) / 2;
        canvas.translate(getPaddingLeft() + inset, getPaddingTop() + inset);
        paint.setStyle(Paint.Style.STROKE);
        if (status == Status.START) {
            paint.setColor(COLOR_BLUE_ALT2);
        } else {
            paint.setColor(circleColor);
        }
        paint.setStrokeWidth(dpToPx(DEFAULT_STROKE_WIDTH));
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(arcColor);
        paint.setStrokeWidth(dpToPx(DEFAULT_ARC_WIDTH));
        // Maps progress to degrees: progress 25 of max 100 gives 90, a quarter turn.
        float progress = this.getProgress() * 1.0f / this.getMax() * 360;

        //arc
        // Starts at 12 o'clock (-90) and sweeps clockwise.
        canvas.drawArc(arcBounds, -90, progress, false, paint);

        //status icon
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(DEFAULT_ARC_WIDTH));
        switch (status) {
            case START:
                paint.setColor(COLOR_BLUE_ALT2);
                canvas.drawPath(startIconPath, paint);
                break;
            case DOWNLOADING:
                paint.setColor(COLOR_BLUE);
                // Pause bars stand at radius·4/5 from each side and are radius·3/5 tall: radius 90
                // gives x 72 and 108, from y 63 to 117.
                canvas.drawLine((radius * 4 / 5), radius - (radius * 3 / 10), (radius * 4 / 5), radius + (radius * 3 / 10), paint);
                canvas.drawLine((radius * 2 - radius * 4 / 5), radius - (radius * 3 / 10), (radius * 2 - radius * 4 / 5), radius + (radius * 3 / 10), paint);
                break;
            case OPEN:
                paint.setColor(COLOR_BLUE_ALT2);
                canvas.drawPath(openIconPath, paint);
                break;
            case CONTINUE:
                paint.setColor(COLOR_BLUE_ALT2);
                canvas.drawPath(checkPath, paint);
                break;
            case WAITING:
                paint.setColor(COLOR_BLUE_ALT2);
                canvas.drawPath(waitingIconPath, paint);
                break;
        }
        canvas.restore();
    }
}
