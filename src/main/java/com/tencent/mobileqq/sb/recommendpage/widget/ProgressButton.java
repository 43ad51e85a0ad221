/*
 * A Button that keeps a progress value and a progress drawable, the install_ing drawable by
 * default, loaded through the application context. Both setters only store their values and do not
 * trigger a redraw.
 */
package com.tencent.mobileqq.sb.recommendpage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;

public class ProgressButton extends AppCompatButton {
    /**
     * An unbounded int; the setter enforces no range.
     */
    private int progress;
    private Drawable progressDrawable;

    public ProgressButton(Context context) {
        super(context);
        // Loaded through XApp rather than the constructor's context, so the caller context's theme
        // is not applied to the drawable.
        progressDrawable = ContextCompat.getDrawable(XApp.getInstance(), R.drawable.install_ing);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressDrawable = ContextCompat.getDrawable(XApp.getInstance(), R.drawable.install_ing);
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
