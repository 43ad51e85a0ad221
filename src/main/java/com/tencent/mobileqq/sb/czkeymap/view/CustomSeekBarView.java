/*
 * A SeekBar whose progress drawable can be made fully transparent or opaque, while the thumb and
 * the progress value keep working.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the settings panel whose track (its decor) can be hidden, leaving only the thumb.
 */
public class CustomSeekBarView extends SeekBar {
    public CustomSeekBarView(Context context) {
        super(context);
    }

    public CustomSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecorVisible(boolean visible) {
        // With no progress drawable the call does nothing. Alpha 0 hides the track and 255
        // restores it.
        if (getProgressDrawable() != null) {
            getProgressDrawable().setAlpha(visible ? 255 : 0);
        }
    }
}
