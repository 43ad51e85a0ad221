/*
 * Builds the cross-pad key view by setting its type code and placing the cross image inside the
 * stretchable inner container that BaseStretchView supplies.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * Resizable cross pad (type 5) that a gamepad's D-pad drives, one per mode.
 */
public class CrossView extends BaseStretchView {
    public CrossView(Context context) {
        super(context);
        type = 5;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.btn_cross_view);
        // -2 is WRAP_CONTENT, so the image keeps its drawable's own size while CENTER_IN_PARENT
        // keeps it centred as the container is resized.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerView.addView(imageView, layoutParams);
    }
}
