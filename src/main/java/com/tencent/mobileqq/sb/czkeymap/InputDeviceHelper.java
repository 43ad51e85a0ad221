/*
 * Tracks external, non-virtual input devices and passes InputManager's add, remove and change
 * events on to registered listeners. addListener also registers the singleton with the input
 * manager on the main looper. After that, each device event calls every listener's
 * onDeviceStatusChanged without a device id. A listener that wants details then reads the current
 * set again through getDevices.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;

import com.tencent.mobileqq.shell.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the external input devices (gamepads, keyboards, mice) and tells its listeners,
 * on the main thread, whenever one is added, removed or changed.
 */
public class InputDeviceHelper implements InputManager.InputDeviceListener {

    public interface DeviceStatusListener {
        void onDeviceStatusChanged();
    }

    /**
     * Created lazily by the synchronized getInstance, so each process has one helper.
     */
    private static InputDeviceHelper instance;

    private final List<DeviceStatusListener> listeners = new ArrayList<>();

    public static synchronized InputDeviceHelper getInstance() {
        if (instance == null) {
            instance = new InputDeviceHelper();
        }
        return instance;
    }

    public void addListener(DeviceStatusListener listener) {
        // The input manager keeps one registration of this helper however often it is asked.
        InputManager inputManager = (InputManager) AppContextHolder.getContext()
                .getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
        // Keeps a listener from being added twice, which would notify it twice for each event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * The connected external devices that are not virtual, in id order.
     */
    public List<InputDevice> getDevices() {
        List<InputDevice> devices = new ArrayList<>();
        for (int id : InputDevice.getDeviceIds()) {
            // A device can disconnect between listing its id and looking it up, in which case
            // getDevice returns null and the id is skipped.
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && !device.isVirtual() && DeviceUtils.isExternalDevice(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    private void notifyChanged() {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without causing a ConcurrentModificationException.
        for (DeviceStatusListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceStatusChanged();
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // All three device events send the same signal; the device id is not passed on.
        notifyChanged();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        notifyChanged();
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        notifyChanged();
    }
}
