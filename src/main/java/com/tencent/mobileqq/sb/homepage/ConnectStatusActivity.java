/*
 * Shows which input devices are connected and links to the system Bluetooth settings. initViews
 * registers the activity with the InputDeviceHelper singleton, draws the device area once and may
 * load a banner ad; onDestroy removes the listener again. Each device status callback and each
 * pointer capture change rebuilds the content area from the helper's current device list.
 */
package com.tencent.mobileqq.sb.homepage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.ad.AdManager;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.InputDeviceHelper;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.homepage.widget.DotDeviceListView;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;

import java.util.List;

import np.ActivityGuard;

public class ConnectStatusActivity extends BaseActivity implements InputDeviceHelper.DeviceStatusListener {

    private TextView bluetoothSettingView;
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.protect(this);
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputDeviceHelper.getInstance().removeListener(this);
    }

    private void openBluetoothSettings() {
        // The visit is reported before launching, so it is counted even when no settings screen
        // can be opened.
        AnalyticsReporter.reportGoToBluetoothSettings();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the settings screen cannot be started, the exception is only printed and the user
        // stays on this screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_connect_status);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.text_title).setOnClickListener(v -> finish());
        bluetoothSettingView = findViewById(R.id.text_bluetooth_setting);
        bluetoothSettingView.setOnClickListener(v -> openBluetoothSettings());
        contentLayout = findViewById(R.id.layout_content);
        // Registered before the first refresh; the matching removal in onDestroy drops the
        // listener when the activity goes away.
        InputDeviceHelper.getInstance().addListener(this);
        refreshDeviceList();
        // The banner is loaded into layout_ad_1 only when the input-device banner ad type is
        // enabled.
        if (AdConfigManager.getInstance().isAdEnabled(AdType.INPUT_DEVICE_BANNER.number())) {
            AdManager.getInstance().loadBanner(this, AdIdUtils.get().getInputDeviceBannerId(), (ViewGroup) findViewById(R.id.layout_ad_1));
        }
    }

    private void refreshDeviceList() {
        // The old content is cleared first so that repeated refreshes do not stack layouts.
        contentLayout.removeAllViewsInLayout();
        List<InputDevice> devices = InputDeviceHelper.getInstance().getDevices();
        // A null list and an empty list both show the no-device layout.
        if (devices == null || devices.size() == 0) {
            View.inflate(this, R.layout.item_connect_no_device, contentLayout);
        } else {
            // Inflating into contentLayout attaches the layout to it, so dot_list_view can be
            // looked up through contentLayout straight after.
            View.inflate(this, R.layout.item_connect_has_normal_device, contentLayout);
            DotDeviceListView deviceListView = contentLayout.findViewById(R.id.dot_list_view);
            deviceListView.setDevices(devices);
        }
    }

    @Override
    public void onDeviceStatusChanged() {
        refreshDeviceList();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        refreshDeviceList();
    }
}
