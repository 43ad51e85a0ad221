/*
 * View animation helpers: slide in and out, fade, a text flash and a shrinking halo over a key.
 * The slide helpers move a view between an offset of one full height or width and its laid-out
 * position. Hiding animations change visibility only in onAnimationEnd, so the view stays drawn
 * while it moves. Showing animations set VISIBLE first, so the motion can be seen.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.view.BaseStretchView;

public class ViewAnimations {
    /**
     * Duration of the slide helpers only; fade, flashText and showOverlay each use their own
     * times.
     */
    public static final long DURATION_MS = 200;

    /**
     * Uses the current height, so a view that has not been laid out yet (height 0) changes without
     * visible motion.
     */
    public static void slideInFromTop(View v, int visibility) {
        if (visibility == View.VISIBLE) {
            showWithSlide(v, View.TRANSLATION_Y, -v.getHeight());
        } else {
            hideWithSlide(v, visibility, View.TRANSLATION_Y, -v.getHeight());
        }
    }

    public static void slideInFromLeft(View v, int visibility) {
        if (visibility == View.VISIBLE) {
            showWithSlide(v, View.TRANSLATION_X, -v.getWidth());
        } else {
            hideWithSlide(v, visibility, View.TRANSLATION_X, -v.getWidth());
        }
    }

    /**
     * Animates from value back to 0, for example from -120 to 0 over 200 ms for a view 120 px
     * tall.
     */
    public static void showWithSlide(View v, Property<View, Float> property, float value) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, value, 0);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * The requested visibility, such as GONE, is applied only after the slide ends. The
     * translation stays at value, and showWithSlide starts from that offset again.
     */
    public static void hideWithSlide(View v, int visibility,  Property<View, Float> property, float value) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, 0, value);
        animator.setDuration(DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(visibility);
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Returns quietly on null. Otherwise it turns the text red, scales it to three times its size
     * and back over one second, and restores white when the animation ends.
     */
    public static void flashText(final TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setTextColor(Color.RED);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tv, pvhX, pvhY);
        animator.setDuration(1000).start();
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tv.setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Showing brings the view to the front and fades alpha from 0 to 1. Hiding fades from 1 to 0
     * and sets the given visibility at the end. Both take 500 ms.
     */
    public static void fade(final View v, final int visibility) {
        ObjectAnimator animator;
        if (visibility == View.VISIBLE) {
            v.setVisibility(visibility);
            v.bringToFront();
            animator = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1);
        } else {
            animator = ObjectAnimator.ofFloat(v, View.ALPHA, 1, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(visibility);
                }
            });
        }
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Returns quietly if either view is null. After an 80 ms delay on v's queue, it adds a
     * temporary TextView with the halo background to v's parent and removes it when its animation
     * ends.
     */
    public static void showOverlay(final View v, final View key) {
        if (v == null || key == null) {
            return;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ViewGroup parent = (ViewGroup) v.getParent();
                final TextView tv = new TextView(parent.getContext());
                // A BaseStretchView gets a halo the size of v at v's position. Otherwise the halo
                // matches key, and its position is key's offset added to v's own position.
                if (v instanceof BaseStretchView) {
                    parent.addView(tv, v.getWidth(), v.getHeight());
                    tv.setX(v.getX());
                    tv.setY(v.getY());
                } else {
                    parent.addView(tv, key.getWidth(), key.getHeight());
                    tv.setX(v.getX() + key.getX());
                    tv.setY(v.getY() + key.getY());
                }
                tv.setFocusable(false);
                tv.setBackgroundResource(R.drawable.add_key_halo);
                // flash animation
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 10f, 1.3f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 10f, 1.3f);
                // Scales from ten times down to 1.3 times over 666 ms, so the halo closes in on
                // the key and stays slightly larger than it until removed.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tv, pvhX, pvhY);
                animator.setDuration(666).start();
                animator.setRepeatCount(0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        parent.removeView(tv);
                    }
                });
            }
        }, 80);
    }
}
