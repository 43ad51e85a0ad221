/*
 * Shows a wheel image with a pointer on top. A tap on the pointer, when the callback allows it,
 * picks a sector by weighted random draw and spins the wheel to that sector. The chosen sector
 * stays in targetSector until the animation ends and is then passed to the callback, and the
 * spinning flag blocks a second spin in between. With no callback set, taps do nothing.
 */
package com.tencent.mobileqq.sb.mepage.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.R;

import java.util.Random;

public class TurntableView extends FrameLayout {
    public static final int PRIZE_0 = 0;
    public static final int PRIZE_1 = 1;
    public static final int PRIZE_2 = 2;
    public static final int PRIZE_3 = 3;
    public static final int PRIZE_4 = 4;
    public static final int PRIZE_5 = 5;
    public static final int PRIZE_6 = 6;
    public static final int PRIZE_7 = 7;
    // rotation speed used to compute the animation duration
    private static final int DEGREES_PER_SECOND = 540;
    /**
     * One weight per sector, totalling 1000; a sector's chance is its weight over 1000, e.g.
     * sector 1 wins 2 draws in 1000.
     */
    private static final int[] SECTOR_WEIGHTS = {110, 2, 108, 200, 200, 150, 110, 120};
    private ImageView wheelView;
    private boolean spinning;
    private int targetSector;

    private TurntableCallback callback;

    public TurntableView(Context context) {
        super(context);
        initViews();
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        wheelView = new ImageView(getContext());
        wheelView.setImageResource(R.drawable.zhuanpan);
        ImageView pointerView = new ImageView(getContext());
        pointerView.setImageResource(R.drawable.zhizhen);
        pointerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null || !callback.canSpin()) {
                    return;
                }
                startSpin();
            }
        });
        LayoutParams wheelLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wheelLP.gravity = Gravity.CENTER;
        addView(wheelView, wheelLP);
        LayoutParams pointerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointerLP.gravity = Gravity.CENTER;
        // The pointer is added after the wheel so it draws on top. Only the wheel rotates.
        addView(pointerView, pointerLP);
    }

    private void startSpin() {
        if (spinning) {
            return;
        }
        Random random = new Random();
        // The running sums are 110, 112, 220, 420, 620, 770, 880 and 1000, and the first sum above
        // the draw picks the sector. For example, 111 picks sector 1 and 999 picks sector 7.
        int draw = random.nextInt(1000);
        targetSector = -1;
        int sum = 0;
        for (int i = 0; i < SECTOR_WEIGHTS.length; i++) {
            sum += SECTOR_WEIGHTS[i];
            if (sum > draw) {
                targetSector = i; // 中奖扇区
                break;
            }
        }
        // This return is never taken while the weights total at least 1000, because every draw is
        // at most 999.
        if (targetSector < 0) {
            return;
        }
        // Taking the start modulo 360 keeps the visual angle but drops earlier turns, e.g. a wheel
        // left at 1935 restarts from 135.
        float from = wheelView.getRotation() % 360;
        // The end is five full turns (1800 degrees) plus 45 degrees per sector, so the eight
        // sectors sit 45 degrees apart.
        float to = targetSector * 45 + 1800;
        ObjectAnimator animator = ObjectAnimator.ofFloat(wheelView,
                "rotation", from, to);
        // The duration scales with the angle: from 0 to sector 3 the angle is 1935, and 1935/540 ≈
        // 3.58, giving 3583 ms.
        float ratio = (to - from) / DEGREES_PER_SECOND;
        long durationMillis = (long) (1000L * ratio);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is set when the animation starts and cleared when it ends, and the end
                // handler also reports the drawn sector.
                spinning = true;
                if (callback != null) {
                    callback.onSpinStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                if (callback != null) {
                    callback.onSpinEnd(targetSector);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setTurntableCallback(TurntableCallback callback) {
        this.callback = callback;
    }

    public interface TurntableCallback {
        void onSpinEnd(int sector);

        boolean canSpin();

        void onSpinStart();
    }
}
