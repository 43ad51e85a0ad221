/*
 * Walks CorrecteActivity's gamepad calibration with a pad registered through InputManager's
 * shadow, sending stick and trigger samples and button presses tagged with that device.
 * openHandleStep opens the activity and starts calibration; calibrate then drives every step in
 * order, waiting 3.1 s of looper time between steps, and ends on the completion layout. Tests
 * check the device prompt, the result saved through a bound KeyMapManagerService, the live test
 * view, and the close confirmation. Every event goes through the activity's dispatch methods, so
 * the activity sees them as real input from the pad.
 */
package com.tencent.mobileqq.sb.handlecorrecte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.KeyMapRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Calibration as the player does it: a gamepad whose buttons send non-standard key codes
 * (A is BUTTON_1 ...) and whose right stick is Z/RZ.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrecteActivityTest {
    /**
     * Saved results are found by comparing their deviceId against this descriptor.
     */
    private static final String DESCRIPTOR = "test-pad-descriptor";
    /** The pad's raw codes in the order the steps ask: LB, RB, L3, R3, SELECT, START, A, B, X, Y. */
    private static final int[] RAW_KEYS = {KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_BUTTON_6,
            KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_BUTTON_9,
            KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_BUTTON_2,
            KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_BUTTON_4};

    /**
     * Set by connectPad(); move() and key() read its id and attach it to every event, so
     * connectPad() must run before them.
     */
    private InputDevice pad;
    private CorrecteActivity activity;

    private void connectPad() {
        // Device id 7, external, with gamepad and joystick sources. X, Y, Z and RZ range over -1
        // to 1, and the triggers over 0 to 1.
        pad = InputDeviceBuilder.newBuilder().setId(7).setName("Test Pad").setDescriptor(DESCRIPTOR)
                .setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_LTRIGGER, InputDevice.SOURCE_JOYSTICK, 0f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_RTRIGGER, InputDevice.SOURCE_JOYSTICK, 0f, 1f, 0f, 0f, 0f)
                .build();
        InputManager im = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        // Registered with the input service, so the activity's device listing and the events'
        // device lookups both find the pad.
        shadowOf(im).addInputDevice(pad);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String prompt() {
        return ((TextView) activity.findViewById(R.id.test_prompt)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** One stick/trigger sample, 600 ms after the last one (the fragment samples every 500 ms). */
    private void move(int axis1, float value1, int axis2, float value2) {
        idle(600);
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis1, value1);
        coords.setAxisValue(axis2, value2);
        // A one-pointer ACTION_MOVE carrying the pad's device id and joystick source; only the two
        // given axes are set, and the others stay 0.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // The shadow ties getDevice() to the pad, so the activity can read the pad's descriptor
        // and motion ranges from the event.
        shadowOf(event).setDevice(pad);
        activity.dispatchGenericMotionEvent(event);
    }

    private void key(int action, int keyCode) {
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, pad.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
        shadowOf(event).setDevice(pad);
        activity.dispatchKeyEvent(event);
    }

    private void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            key(KeyEvent.ACTION_DOWN, keyCode);
            key(KeyEvent.ACTION_UP, keyCode);
        }
        // idle(0) runs the work the key events posted without moving the clock forward.
        idle(0);
    }

    private void openHandleStep() {
        activity = Robolectric.buildActivity(CorrecteActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        idle(100);
        // Calibration always opens on the left-stick step.
        assertEquals(string(R.string.handle_correcte_left_rocker_sway), prompt());
    }

    /** Walks every step; during RB it first presses LB's code again, which must be refused. */
    private void calibrate() {
        for (int i = 0; i < 4; i++) {
            // Four samples of the left stick at (0.9, 0.8) complete the step, and the confirmation
            // prompt shows at once.
            move(MotionEvent.AXIS_X, 0.9f, MotionEvent.AXIS_Y, 0.8f);
        }
        assertEquals(string(R.string.handle_correcte_left_rocker_ok), prompt());
        // Waits out the pause before the next step; the right stick is then sampled on Z and RZ.
        idle(3100);
        for (int i = 0; i < 4; i++) {
            move(MotionEvent.AXIS_Z, 0.9f, MotionEvent.AXIS_RZ, 0.8f);
        }
        idle(3100);
        assertEquals(string(R.string.handle_correcte_key_lt), prompt());
        for (int i = 0; i < 4; i++) {
            // X is sent as 0 with each trigger sample, so only the trigger axis moves.
            move(MotionEvent.AXIS_LTRIGGER, 1f, MotionEvent.AXIS_X, 0f);
        }
        idle(3100);
        for (int i = 0; i < 4; i++) {
            move(MotionEvent.AXIS_RTRIGGER, 1f, MotionEvent.AXIS_X, 0f);
        }
        idle(3100);
        for (int i = 0; i < RAW_KEYS.length; i++) {
            // During the RB step, LB's code is sent again first; it is refused with the repeat
            // toast, and the RB prompt stays.
            if (i == 1) {
                press(RAW_KEYS[0], 1);
                assertEquals(string(R.string.handle_correcte_repeat), ShadowToast.getTextOfLatestToast());
                assertEquals(string(R.string.handle_correcte_key_rb), prompt());
            }
            // Each button step takes four presses of its raw code, followed by the same pause.
            press(RAW_KEYS[i], 4);
            idle(3100);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.complete_layout).getVisibility());
    }

    @Test
    public void promptListsThePadOrOffersBluetoothSettings() {
        ActivityController<CorrecteActivity> controller = Robolectric.buildActivity(CorrecteActivity.class).setup();
        activity = controller.get();
        TextView devices = activity.findViewById(R.id.devices);
        TextView start = activity.findViewById(R.id.start);
        // With no pad connected, the start button offers the Bluetooth settings instead of
        // calibration.
        assertEquals(string(R.string.handle_correcte_no_devices), devices.getText().toString());
        assertEquals(string(R.string.goto_bluetooth_settings), start.getText().toString());
        start.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());

        // Back from the settings with the pad paired.
        connectPad();
        controller.pause().resume();
        // Expected text is the pad's name in lower case followed by the connected string.
        assertEquals("test pad " + string(R.string.handle_correcte_connected), devices.getText().toString());
        assertEquals(string(R.string.handle_correcte_start), start.getText().toString());
    }

    @Test
    public void calibratingSavesThePadThroughTheService() throws Exception {
        // The key-map service, bound as the app binds it at start.
        Application app = RuntimeEnvironment.getApplication();
        KeyMapManagerService service = Robolectric.setupService(KeyMapManagerService.class);
        // Makes bindService for KeyMapManagerService hand back the service's own binder, so
        // KeyMapClient talks to a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyMapManagerService.class), service.onBind(null));
        KeyMapClient.getInstance().bindService(app);
        connectPad();
        openHandleStep();
        calibrate();
        activity.findViewById(R.id.btn_complete).performClick();
        assertTrue(activity.isFinishing());
        // The service stores it on its work looper.
        KeyMapRig.awaitWork(service);

        GamePadInfo saved = null;
        // Takes the last entry whose deviceId equals the descriptor, so entries for other pads are
        // ignored.
        for (GamePadInfo info : KeyMapClient.getInstance().getGamePadInfos()) {
            if (DESCRIPTOR.equals(info.deviceId)) {
                saved = info;
            }
        }
        assertNotNull(saved);
        assertEquals(MotionEvent.AXIS_X, saved.axisRockerLX);
        assertEquals(MotionEvent.AXIS_Y, saved.axisRockerLY);
        assertEquals(MotionEvent.AXIS_Z, saved.axisRockerRX);
        assertEquals(MotionEvent.AXIS_RZ, saved.axisRockerRY);
        assertEquals(MotionEvent.AXIS_LTRIGGER, saved.axisLT);
        assertEquals(MotionEvent.AXIS_RTRIGGER, saved.axisRT);
        // Each saved key code is the raw code pressed in that step: LB is BUTTON_5, R3 is
        // BUTTON_12, A is BUTTON_1 and Y is BUTTON_4.
        assertEquals(KeyEvent.KEYCODE_BUTTON_5, saved.keyCodeLB);
        assertEquals(KeyEvent.KEYCODE_BUTTON_12, saved.keyCodeThumbR);
        assertEquals(KeyEvent.KEYCODE_BUTTON_1, saved.keyCodeA);
        assertEquals(KeyEvent.KEYCODE_BUTTON_4, saved.keyCodeY);
    }

    @Test
    public void testStepLightsTheMappedControl() {
        connectPad();
        openHandleStep();
        calibrate();
        CheckBox a = activity.findViewById(R.id.btn_a);
        // After calibration, BUTTON_1 is mapped to A, so pressing it checks A's box and releasing
        // it clears the box.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1);
        assertTrue(a.isChecked());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1);
        assertFalse(a.isChecked());
    }

    @Test
    public void closeAsksBeforeFinishing() {
        activity = Robolectric.buildActivity(CorrecteActivity.class).setup().get();
        activity.findViewById(R.id.close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing continue in the close dialog keeps the activity open. Back then opens the same
        // question, and choosing close finishes it.
        clickText(dialog.getWindow().getDecorView(), string(R.string.handle_correcte_continue));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), string(R.string.handle_correcte_close));
        assertTrue(activity.isFinishing());
    }

    private static void clickText(View view, String text) {
        assertTrue("no button " + text, findAndClick(view, text));
        idle(0);
    }

    private static boolean findAndClick(View view, String text) {
        // A matching text with no click listener is skipped and the search goes on, so a plain
        // label with the same wording is not mistaken for the button.
        if (view instanceof TextView && TextUtils.equals(((TextView) view).getText(), text) && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findAndClick(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
