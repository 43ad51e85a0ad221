/*
 * Lists external input devices and sets the single button either to open Bluetooth settings or to
 * start the handle screen. The button's tag holds the action code, which a click passes to the
 * hosting activity through CorrecteListener. The list refreshes on resume and whenever the input
 * manager reports a device added, removed or changed, with the listener registered in onStart and
 * removed in onStop.
 */
package com.tencent.mobileqq.sb.handlecorrecte;

import android.content.Context;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.DeviceUtils;

import java.util.List;

public class CorrectePromptFragment extends Fragment implements InputManager.InputDeviceListener {
    private TextView devicesView;
    private TextView startButton;
    private TextView usbPrompt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_correcte_prompt, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v){
        devicesView = v.findViewById(R.id.devices);
        startButton = v.findViewById(R.id.start);
        // The click reads the tag set by refreshDevices, which onResume runs before the view can
        // be tapped; the host activity must implement CorrecteListener or the cast throws.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CorrecteListener)getActivity()).onActionSelected((Integer) view.getTag());
            }
        });
        usbPrompt = v.findViewById(R.id.usb_connect_prompt);
    }

    @Override
    public void onStart() {
        super.onStart();
        InputManager manager = (InputManager)getContext().getSystemService(Context.INPUT_SERVICE);
        // A null handler delivers callbacks on the calling thread's looper, here the main thread,
        // so refreshDevices can update views directly.
        manager.registerInputDeviceListener(this, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevices();
    }

    @Override
    public void onStop() {
        super.onStop();
        InputManager manager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        // Paired with the registration in onStart, so no device callback reaches refreshDevices
        // while the fragment is stopped.
        manager.unregisterInputDeviceListener(this);
    }

    private void refreshDevices(){
        List<String> list = DeviceUtils.getExternalDeviceNames();
        // A null or empty list shows the red no-devices text, points the button at Bluetooth
        // settings and reveals the USB hint.
        if(list == null || list.size() == 0){
            devicesView.setTextColor(Color.RED);
            devicesView.setText(R.string.handle_correcte_no_devices);
            startButton.setText(R.string.goto_bluetooth_settings);
            startButton.setTag(CorrecteListener.ACTION_BLUETOOTH_SETTINGS);
            usbPrompt.setVisibility(View.VISIBLE);
        } else {
            String connected = getContext().getResources().getString(R.string.handle_correcte_connected);
            StringBuilder sb = new StringBuilder();
            // Joins names one per line with no trailing newline, e.g. devices A and B give "A
            // <connected>", a newline, then "B <connected>".
            for (int i = 0; i < list.size(); i++) {
                String deviceName = list.get(i);
                sb.append(deviceName).append(" ").append(connected);
                if(i != list.size() - 1){
                    sb.append("\n");
                }
            }
            devicesView.setTextColor(Color.WHITE);
            devicesView.setText(sb.toString());
            startButton.setText(R.string.handle_correcte_start);
            startButton.setTag(CorrecteListener.ACTION_START_HANDLE);
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift as
            // devices come and go.
            usbPrompt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        refreshDevices();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        refreshDevices();
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        refreshDevices();
    }
}
