/*
 * Plays a rocket animation in a popup over a dimmed host window and starts CoreManager's optimize
 * call. showAtLocation dims the window to 0.4 and waits 200 ms, then plays the animation and hands
 * optimize to AsyncUtils' deferred manager. When the animation ends, the popup dismisses itself
 * 200 ms later. Dismissing restores full window opacity and cancels the animation.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.AsyncUtils;

public class RocketPopupWindow extends PopupWindow {
    private LottieAnimationView mRocketView;
    /**
     * The host window whose alpha is changed; held for the popup's lifetime.
     */
    private Window mWindow;

    public RocketPopupWindow(Context context, Window window) {
        super(context);
        setup(context, window);
    }

    private void setup(Context context, Window window) {
        mWindow = window;

        View view = View.inflate(context, R.layout.popup_optimize, null);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Runs only on dismissal, after setup has assigned mRocketView; exceptions while restoring
        // are swallowed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    setWindowAlpha(1.0f);
                    mRocketView.cancelAnimation();
                } catch (Exception e) {

                }
            }
        });

        mRocketView = view.findViewById(R.id.lottie_rocket);
        // The composition loads from assets through a callback and is set on the view when ready.
        LottieComposition.Factory.fromAssetFileName(context, "rocket.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                mRocketView.setComposition(composition);
            }
        });

        mRocketView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Keeps the last frame on screen for 200 ms before closing.
                mRocketView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(0.4f);

        // Runs 200 ms after showing; optimize starts in the same step as the animation, not after
        // it ends.
        mRocketView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRocketView.playAnimation();

                AsyncUtils.getDeferredManager().when(() -> {
                    CoreManager.get().optimize();
                });
            }
        }, 200);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.alpha = alpha;
        mWindow.setAttributes(params);
    }
}
