/*
 * Shows the treasure_box image and shakes it every 9 seconds once started. start posts the first
 * shake after 300 ms. Each shake starts a scale-and-rotate animator and a horizontal sway animator
 * together, then reposts itself. stop removes the pending post.
 */
package com.tencent.mobileqq.sb.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.R;

public class TreasureBoxView extends ImageView {

    private static final Handler handler = new Handler();

    public TreasureBoxView(Context context) {
        this(context, null);
    }

    public TreasureBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.treasure_box);
    }

    public void start() {
        // Calling start again while it runs adds a second chain of posts; stop removes every
        // pending post of this runnable.
        postDelayed(shakeRunnable, 300);
    }

    public void stop() {
        // An animation already playing is not cancelled and runs to its end.
        removeCallbacks(shakeRunnable);
    }

    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            shake();
        }
    };

    private void shake() {
        // Scales the rotation amplitude: 1.0 gives swings of plus and minus 3 degrees.
        float angle = 1.0f;

        // 缩放+旋转
        ObjectAnimator scaleRotate = createScaleRotateAnimator(this, angle);
        // A repeat count of 1 plays it twice, 2000 ms at 1000 ms each.
        scaleRotate.setRepeatCount(1);
        scaleRotate.start();

        // 水平移动
        ObjectAnimator translate = createTranslateAnimator(this);
        // Also plays twice, but at 500 ms each it stops after 1000 ms, halfway through the
        // scale-and-rotate run.
        translate.setRepeatCount(1);
        translate.start();

        // 每9秒重复一次
        postDelayed(shakeRunnable, 9000);
    }

    /**
     * Over its 1000 ms the view squashes to 0.9 for the first fifth and grows to 1.1 at 0.3. It
     * holds 1.1 until 0.9, then returns to 1. Rotation dips to -3 degrees and then flips sign
     * every tenth from 0.3 to 0.9 before settling at 0.
     */
    private ObjectAnimator createScaleRotateAnimator(View view, float angle) {
        PropertyValuesHolder pvScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1));
        PropertyValuesHolder pvScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1));
        PropertyValuesHolder pvRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0, 0f),
                Keyframe.ofFloat(0.1f, -3.0f * angle),
                Keyframe.ofFloat(0.2f, -3.0f * angle),
                Keyframe.ofFloat(0.3f, 3.0f * angle),
                Keyframe.ofFloat(0.4f, -3.0f * angle),
                Keyframe.ofFloat(0.5f, 3.0f * angle),
                Keyframe.ofFloat(0.6f, -3.0f * angle),
                Keyframe.ofFloat(0.7f, 3.0f * angle),
                Keyframe.ofFloat(0.8f, -3.0f * angle),
                Keyframe.ofFloat(0.9f, 3.0f * angle),
                Keyframe.ofFloat(1.0f, 0f));

        return ObjectAnimator.ofPropertyValuesHolder(view, pvScaleX, pvScaleY, pvRotate).setDuration(1000);
    }

    private ObjectAnimator createTranslateAnimator(View view) {
        // The dimension is read as whole pixels and sets the sway width. The view swings between
        // -spacing and +spacing six times, 0.16 of 500 ms (80 ms) per half swing, then returns to
        // 0.
        int spacingMedium = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        PropertyValuesHolder pvTranslate = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0, 0f),
                Keyframe.ofFloat(0.1f, -spacingMedium * 1f),
                Keyframe.ofFloat(0.26f, spacingMedium * 1f),
                Keyframe.ofFloat(0.42f, -spacingMedium * 1f),
                Keyframe.ofFloat(0.58f, spacingMedium * 1f),
                Keyframe.ofFloat(0.74f, -spacingMedium * 1f),
                Keyframe.ofFloat(0.9f, spacingMedium * 1f),
                Keyframe.ofFloat(1.0f, 0f));

        return ObjectAnimator.ofPropertyValuesHolder(view, pvTranslate).setDuration(500);
    }

}
