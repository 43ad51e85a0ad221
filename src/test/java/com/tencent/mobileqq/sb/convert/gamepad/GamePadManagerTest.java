/*
 * Sends GamePadManager synthetic joystick events whose only axis is AXIS_RX at 1.0, each coming
 * from a Robolectric InputDevice with a different name. The test checks which GamePadListener
 * callback fires. Each callback appends its label to a shared list and returns add's result,
 * always true. Afterwards a GamePadInfo keyed by the first device's descriptor is installed
 * through setGamePadInfos, and the same event must then reach the left-trigger callback.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;


import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The same axis means a different control on different controllers: the handler is picked by the
 * controller's name, and a saved calibration for the device wins over its name.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadManagerTest {
    /**
     * Cleared before each dispatch, so it holds only the callbacks of one event.
     */
    private final List<String> heard = new ArrayList<>();

    private final GamePadListener listener = new GamePadListener() {
        @Override
        public boolean onCrossKeyEvent(int action, int keyX, int keyY) {
            return heard.add("cross");
        }

        @Override
        public boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event) {
            return heard.add("leftStick");
        }

        @Override
        public boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event) {
            return heard.add("rightStick");
        }

        @Override
        public boolean onLeftTriggerEvent(int action, float value, MotionEvent event) {
            return heard.add("leftTrigger");
        }

        @Override
        public boolean onRightTriggerEvent(int action, float value, MotionEvent event) {
            return heard.add("rightTrigger");
        }

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            return heard.add("key");
        }
    };

    @Test
    public void handlerFollowsControllerNameUnlessTheDeviceIsCalibrated() {
        GamePadManager manager = new GamePadManager(listener);
        String[] names = {"Microsoft X-Box One pad", "Sony Interactive Entertainment Wireless Controller",
                "Pro Controller", "8BitDo Pro Controller"};
        // One expected callback per name. Null means no callback fires at all, and it is compared
        // against an empty list.
        String[] expected = {"rightStick", "leftTrigger", "rightStick", null};
        for (int i = 0; i < names.length; i++) {
            heard.clear();
            manager.dispatchMotionEvent(axisRx(pad(10 + i, names[i])));
            // The controller name serves as the assertion message, so a failure shows which name
            // routed wrongly.
            assertEquals(names[i], expected[i] == null ? Collections.emptyList() : Collections.singletonList(expected[i]), heard);
        }

        GamePadInfo calibrated = new GamePadInfo();
        // Matches the descriptor pad(10, ...) builds, "pad-10", which is the device of the first
        // name.
        calibrated.deviceId = "pad-10";
        calibrated.axisLT = MotionEvent.AXIS_RX;
        manager.setGamePadInfos(Collections.singletonList(calibrated));
        heard.clear();
        manager.dispatchMotionEvent(axisRx(pad(10, names[0])));
        assertEquals(Collections.singletonList("leftTrigger"), heard);
    }

    /**
     * The descriptor is derived from the id, so a GamePadInfo can name the device without a live
     * device registry.
     */
    private static InputDevice pad(int id, String name) {
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setDescriptor("pad-" + id)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
    }

    private static MotionEvent axisRx(InputDevice pad) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_RX, 1f);
        long now = SystemClock.uptimeMillis();
        // One pointer carrying the RX axis, with the pad's id as device id and joystick as source.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Attaching the built device through the shadow lets the manager read the device name from
        // the event.
        shadowOf(event).setDevice(pad);
        return event;
    }
}
