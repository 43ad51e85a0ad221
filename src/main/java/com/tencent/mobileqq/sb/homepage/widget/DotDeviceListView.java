/*
 * Renders each device as a row built in code, and rebuilds all rows on every setDevices call
 * rather than updating them.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.DensityUtils;

import java.util.List;

/**
 * The connected input devices, one row each: a green dot and the device name.
 */
public class DotDeviceListView extends LinearLayout {

    public DotDeviceListView(Context context) {
        this(context, null);
    }

    public DotDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDevices(List<InputDevice> devices) {
        // Old rows go first, so passing null or an empty list clears the view.
        removeAllViews();
        if (devices == null) {
            return;
        }
        // The dot is an 8 dip square; 12 dip pads each row on all sides and separates the name
        // from the dot.
        int dot = DensityUtils.dipToPx(getContext(), 8);
        int padding = DensityUtils.dipToPx(getContext(), 12);
        for (InputDevice device : devices) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            View dotView = new View(getContext());
            dotView.setBackgroundResource(R.drawable.dot_device_connected);
            // Rows are LinearLayouts with the default horizontal orientation, so the dot and the
            // name sit side by side.
            row.addView(dotView, new LayoutParams(dot, dot));
            TextView name = new TextView(getContext());
            name.setText(device.getName());
            name.setTextColor(0xFF333333);
            name.setTextSize(15);
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
            addView(row);
        }
    }
}
