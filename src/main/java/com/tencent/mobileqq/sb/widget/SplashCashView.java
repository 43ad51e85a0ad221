/*
 * Stacks four images in a FrameLayout, drawn in the order added: icon 1 at the bottom, the
 * rotating icon 2, then icons 3 and 4 on top. startRotation spins icon 2 about its own centre.
 * stopRotation cancels and clears the animation, so the next start builds a fresh one.
 */
package com.tencent.mobileqq.sb.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.R;

public class SplashCashView extends FrameLayout {

    private ImageView rotatingIcon;         // 会旋转的图标
    private RotateAnimation rotateAnimation;// 旋转的动画

    public SplashCashView(@NonNull Context context) {
        this(context, null);
    }

    public SplashCashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        addIcons(context);
    }

    private void addIcons(Context context) {
        ImageView imageView1 = new ImageView(context);
        imageView1.setImageResource(R.drawable.splash_cash_icon_1);
        addView(imageView1);

        rotatingIcon = new ImageView(context);
        rotatingIcon.setImageResource(R.drawable.splash_cash_icon_2);
        addView(rotatingIcon);

        ImageView imageView3 = new ImageView(context);
        imageView3.setImageResource(R.drawable.splash_cash_icon_3);
        addView(imageView3);

        ImageView imageView4 = new ImageView(context);
        imageView4.setImageResource(R.drawable.splash_cash_icon_4);
        addView(imageView4);
    }

    public void startRotation() {
        // Builds and starts the animation only while rotateAnimation is null. stopRotation resets
        // it to null, so a later call starts a new rotation.
        if (rotateAnimation == null) {
            // Turns from 0 to 1799 degrees, just under five full turns, over 10000 ms at a steady
            // rate of about 180 degrees per second. No repeat is set, so it plays once.
            rotateAnimation = new RotateAnimation(0, 1799,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(10000);
            rotatingIcon.startAnimation(rotateAnimation);
        }
    }

    public void stopRotation() {
        if (rotateAnimation != null) {
            // Clearing the field lets startRotation build a new animation next time.
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        if (rotatingIcon != null) {
            // clearAnimation detaches the animation from the icon as well as stopping it.
            rotatingIcon.clearAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only calls super. A running rotation is not stopped here; stopRotation does that.
        super.onDetachedFromWindow();
    }
}
