/*
 * A stretchable joystick key whose image is added to the inherited inner container; type 6 gets
 * the left joystick image and every other type gets the right one.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.sb.czkeymap.R;

public class JoystickView extends BaseStretchView {
    public JoystickView(Context context, int type) {
        super(context);
        this.type = type;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(type == 6 ? R.drawable.btn_joystick_left : R.drawable.btn_joystick_right);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13);
        this.innerView.addView(imageView, layoutParams);
    }
}
