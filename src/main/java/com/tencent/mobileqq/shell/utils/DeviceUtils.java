/*
 * Collects names of external input devices and connected Bluetooth devices.
 * getConnectedDeviceNames merges the names from two sources. The first is non-virtual input
 * devices that InputDevice's hidden isExternal reports as external, in lower case. The second is
 * bonded Bluetooth devices that BluetoothDevice's hidden isConnected reports as connected. Both
 * hidden methods are reached by reflection, and any failure there counts as false.
 */
package com.tencent.mobileqq.shell.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.InputDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceUtils {

    /**
     * 是否为外接输入设备
     */
    public static boolean isExternalDevice(InputDevice device) {
        if (device == null ) {
            return false;
        }

        try {
            // isExternal is hidden from the public SDK, so it is looked up by name. If the lookup
            // or the call fails, the trace is printed and the device counts as internal.
            Method isExternalMethod = InputDevice.class.getDeclaredMethod("isExternal");
            return (boolean)isExternalMethod.invoke(device);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取外接输入设备名称
     */
    public static List<String> getExternalDeviceNames() {
        int[] deviceIds = InputDevice.getDeviceIds();
        if (deviceIds == null || deviceIds.length <= 0) {
            // Returns null rather than an empty list here. getConnectedDeviceNames treats null as
            // no names.
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice device = InputDevice.getDevice(deviceIds[i]);
            if (device != null && !device.isVirtual() && isExternalDevice(device)) {
                // Input device names are lower-cased, but Bluetooth names are not, so the merged
                // list mixes cases.
                list.add(device.getName().toLowerCase());
            }
        }
        return list;
    }

    /**
     * 获取已经连接的设备名称
     */
    public static List<String> getConnectedDeviceNames(Context context) {
        // Input device names come first, then Bluetooth names. A device found by both checks
        // appears twice.
        List<String> names = new ArrayList<>();
        List<String> externalDeviceNames = getExternalDeviceNames();
        if (externalDeviceNames != null) {
            names.addAll(externalDeviceNames);
        }
        List<String> connectedDeviceNames = getBondedDeviceNames(context);
        if (connectedDeviceNames != null) {
            names.addAll(connectedDeviceNames);
        }

        return names;
    }

    /**
     * 已连接的蓝牙设备名称
     */
    public static List<String> getBondedDeviceNames(Context context) {
        List<String> list = new ArrayList<>();
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            // Returns null when the device has no Bluetooth adapter.
            return null;
        }
        Set<BluetoothDevice> set = adapter.getBondedDevices();
        // Copies the bonded set into a list so it can be walked by index.
        List<BluetoothDevice> btList = new ArrayList<>(set);
        for (int i = 0; i < btList.size(); i++) {
            BluetoothDevice device = btList.get(i);
            if (device == null) {
                continue;
            }
            if (isBluetoothDeviceConnected(device)) {
                list.add(device.getName());
            }
        }
        return list;
    }

    /**
     * 判断蓝牙设备是否已经连接
     */
    private static boolean isBluetoothDeviceConnected(BluetoothDevice device) {
        // Starts as false, so any reflection failure reports the device as not connected.
        boolean isConnected = false;
        try {
            Method method = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnected = (boolean) method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }
}
