/*
 * Builds an icon and a label in code and, through setDevices, switches both between the no-device
 * state and a comma-joined list of connected device names; the caller supplies the device list.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.DensityUtils;

import java.util.List;

/**
 * Home header row telling whether input devices are connected, and which. A tap opens the
 * connection status page (set by HomeFragment).
 */
public class DeviceIndicatorView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public DeviceIndicatorView(Context context) {
        this(context, null);
    }

    public DeviceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 12 dip on the sides and half that above and below; at density 2 that is 24 px
        // and 12 px.
        int padding = DensityUtils.dipToPx(context, 12);
        setPadding(padding, padding / 2, padding, padding / 2);
        // Focusable, with a focus-selector background, so key navigation can land on it and show
        // where focus is.
        setBackgroundResource(R.drawable.bg_purple_focus_selector);
        setFocusable(true);
        iconView = new ImageView(context);
        int size = DensityUtils.dipToPx(context, 24);
        addView(iconView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(14);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts in the no-device state until a list arrives.
        setDevices(null);
    }

    public void setDevices(List<InputDevice> devices) {
        // Null and empty both show the no-device icon and text.
        if (devices == null || devices.isEmpty()) {
            iconView.setImageResource(R.drawable.ic_device_none);
            textView.setText(R.string.device_none_connected);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (InputDevice device : devices) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(device.getName());
        }
        iconView.setImageResource(R.drawable.ic_device_connected);
        // Names are joined with ", ", so two devices "Pad A" and "Pad B" fill the format argument
        // as "Pad A, Pad B".
        textView.setText(getResources().getString(R.string.device_connected, names));
    }
}
