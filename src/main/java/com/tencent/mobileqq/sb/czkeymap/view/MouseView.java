/*
 * Builds the mouse-area key view by setting its type code and centring the mouse image inside the
 * stretchable inner container of BaseStretchView.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * Resizable area (type 8) that mouse movement drives, one per mode.
 */
public class MouseView extends BaseStretchView {
    public MouseView(Context context) {
        super(context);
        type = 8;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.btn_mouse_view);
        // -2 is WRAP_CONTENT, so the image keeps its drawable size and stays centred while the
        // area is stretched.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerView.addView(imageView, layoutParams);
    }
}
