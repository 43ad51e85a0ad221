/*
 * Runs the key-to-touch engine end to end. setUp starts from a fresh process, idles the main
 * looper so the key-map service exists, saves one mode of key points for PKG, waits on the
 * service's work looper, reads back the resolved mappings and launches the game. Tests build
 * keyboard, gamepad, mouse and touchscreen events with the factories below, hand them to the float
 * window through send, and idle the main looper where drags run over time. GameActivity records
 * everything its window receives, and assertTouch checks those records against the mapped points.
 */
package com.tencent.mobileqq.sb.czkeymap.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.KeyMapRig;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyPosInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.view.FloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine as the running game drives it: a key map saved through the key-map service, a game
 * launched into the virtual space whose Activity the host builds, and input as a keyboard, mouse
 * or gamepad sends it to the float window. Each test reads the touches and keys the game's window
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayDirectlyConvertHelperTest {
    /**
     * These are the key types given to the stick and sight entries in keyMap; direction() finds
     * their mappings by matching KeyMappingInfo.direction against these same values.
     */
    private static final String PKG = "com.example.shooter";
    private static final int LEFT_STICK = 6;
    private static final int SIGHT = 30;

    /** The game: records what reaches its window. */
    public static class GameActivity extends Activity {
        /**
         * obtain copies each event, so recycling of the dispatched event cannot alter what was
         * recorded; key events are stored as they come.
         */
        public final List<MotionEvent> touches = new ArrayList<>();
        public final List<KeyEvent> keys = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A plain content view gives the window a decor view, which the real-finger test sends
            // its touches to.
            setContentView(new View(this));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            touches.add(MotionEvent.obtain(ev));
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event);
            return true;
        }
    }

    private ActivityController<GameActivity> gameController;
    private GameActivity game;
    /**
     * Set only by the gamepad tests; padKey and stick attach it to their events, so it must be
     * built before either is called.
     */
    private InputDevice pad;
    /**
     * The resolved entries for PKG, read after the save has finished; their x, y and distance are
     * in the game window's touch coordinates, since assertTouch compares them with event
     * positions.
     */
    private List<KeyMappingInfo> mappings;

    @Before
    public void setUp() throws Exception {
        KeyMapRig.freshProcess();
        // XApp bound the key-map service at start; it is created once the main looper runs
        shadowOf(Looper.getMainLooper()).idle();
        KeyMapManagerService service = KeyMapManagerService.get();
        service.saveKeyMapConfig(keyMap());
        // The save runs on the service's work looper
        KeyMapRig.awaitWork(service);
        // Read after awaitWork so the saved config has been applied.
        mappings = KeyMapClient.getInstance().getKeyMappingInfo(PKG);
        gameController = KeyMapRig.launch(PKG);
        game = gameController.get();
    }

    @Test
    public void mappedKeyTapsItsPointOtherKeysAndDisabledGamesPassThrough() {
        KeyMappingInfo q = mapping(KeyEvent.KEYCODE_Q);
        // Q is mapped, so one tap gives a down and an up at Q's point; Z is not mapped, so it
        // reaches the game as a key and adds no touches.
        tapKey(KeyEvent.KEYCODE_Q);
        assertTouch(0, MotionEvent.ACTION_DOWN, q.x, q.y);
        assertTouch(1, MotionEvent.ACTION_UP, q.x, q.y);

        tapKey(KeyEvent.KEYCODE_Z);
        assertEquals(2, game.touches.size());
        assertEquals(KeyEvent.KEYCODE_Z, game.keys.get(0).getKeyCode());

        // switched off for this game: it takes effect when the game comes to the front again
        KeyMapClient.getInstance().setEnableKeyMapApp(PKG, false);
        // Pause and resume bring the game to the front again, which is when the switch takes
        // effect.
        gameController.pause().resume();
        tapKey(KeyEvent.KEYCODE_Q);
        assertEquals(2, game.touches.size());
        // Index 2 because Z's down and up took 0 and 1; Q now arrives as a key.
        assertEquals(KeyEvent.KEYCODE_Q, game.keys.get(2).getKeyCode());
    }

    @Test
    public void heldMoveKeyDragsFromCompassCentreAndLiftsOnRelease() {
        KeyMappingInfo w = mapping(KeyEvent.KEYCODE_W);
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        // Half a second on the main looper's clock lets the held key's drag run its timed moves.
        idle(500);
        assertTouch(0, MotionEvent.ACTION_DOWN, w.x, w.y);
        MotionEvent last = game.touches.get(game.touches.size() - 1);
        assertEquals(MotionEvent.ACTION_MOVE, last.getActionMasked());
        assertEquals(w.x, last.getX(), 0.5f);
        // W pulls straight up from the compass centre, past the ring's distance: the x stays the
        // same and y ends above w.y - w.distance.
        assertTrue(last.getY() < w.y - w.distance);

        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        idle(500);
        last = game.touches.get(game.touches.size() - 1);
        assertEquals(MotionEvent.ACTION_MOVE, last.getActionMasked());
        // Adding D pulls to the right as well, so the point ends up and to the right of the
        // centre; releasing both keys lifts the touch.
        assertTrue(last.getX() > w.x && last.getY() < w.y);
        send(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
        send(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
        assertEquals(MotionEvent.ACTION_UP, game.touches.get(game.touches.size() - 1).getActionMasked());
    }

    @Test
    public void gamepadButtonsTouchAndStickDragsTheJoystick() {
        pad = InputDeviceBuilder.newBuilder().setId(7).setName("Microsoft X-Box One pad")
                .setDescriptor("pad-7").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        KeyMappingInfo a = mapping(KeyEvent.KEYCODE_BUTTON_A);
        KeyMappingInfo b = mapping(KeyEvent.KEYCODE_BUTTON_B);

        send(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        send(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertTouch(0, MotionEvent.ACTION_DOWN, a.x, a.y);
        MotionEvent second = game.touches.get(1);
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, second.getActionMasked());
        assertEquals(2, second.getPointerCount());
        assertEquals(b.x, second.getX(1), 0.5f);
        send(padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        send(padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // The two buttons fill indices 0 to 3, so A's final up is at 3 and the stick's first touch
        // comes at 4.
        assertEquals(MotionEvent.ACTION_UP, game.touches.get(3).getActionMasked());

        KeyMappingInfo stick = direction(LEFT_STICK);
        // A full right deflection of 1 ends the drag at stick.x + distance on the centre's y; for
        // example, a centre at 480 with distance 50 gives 530.
        send(stick(1f, 0f));
        idle(500);
        assertTouch(4, MotionEvent.ACTION_DOWN, stick.x, stick.y);
        MotionEvent last = game.touches.get(game.touches.size() - 1);
        assertEquals(stick.x + stick.distance, last.getX(), 1f);
        assertEquals(stick.y, last.getY(), 1f);
        send(stick(0f, 0f));
        assertTouch(game.touches.size() - 1, MotionEvent.ACTION_UP, stick.x, stick.y);
    }

    @Test
    public void mouseButtonsTapTheirPointsAndSightKeyDragsWithTheMouse() {
        // 312 and 313 are the key codes keyMap saved for the points that the secondary and
        // tertiary buttons must tap.
        KeyMappingInfo right = mapping(312);
        KeyMappingInfo middle = mapping(313);
        clickMouse(MotionEvent.BUTTON_SECONDARY);
        clickMouse(MotionEvent.BUTTON_TERTIARY);
        assertTouch(0, MotionEvent.ACTION_DOWN, right.x, right.y);
        assertTouch(1, MotionEvent.ACTION_UP, right.x, right.y);
        assertTouch(2, MotionEvent.ACTION_DOWN, middle.x, middle.y);
        assertTouch(3, MotionEvent.ACTION_UP, middle.x, middle.y);

        KeyMappingInfo sight = direction(SIGHT);
        send(key(KeyEvent.ACTION_DOWN, sight.keyCode));
        // From the first hover to the second the mouse goes 10 right and 40 up (110 − 100, 60 −
        // 100), so the one MOVE at index 5 must lie to the right of and above the sight point.
        send(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 100, 100));
        send(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 110, 60));
        send(key(KeyEvent.ACTION_UP, sight.keyCode));
        assertTouch(4, MotionEvent.ACTION_DOWN, sight.x, sight.y);
        MotionEvent move = game.touches.get(5);
        assertEquals(MotionEvent.ACTION_MOVE, move.getActionMasked());
        assertTrue(move.getX() > sight.x && move.getY() < sight.y);
        // the drag's samples run forward in time
        assertTrue(move.getHistorySize() > 1);
        for (int i = 1; i < move.getHistorySize(); i++) {
            assertTrue(move.getHistoricalEventTime(i) >= move.getHistoricalEventTime(i - 1));
        }
        assertTrue(move.getEventTime() >= move.getHistoricalEventTime(move.getHistorySize() - 1));
        // the touch lifts where it was dragged to
        assertTouch(6, MotionEvent.ACTION_UP, move.getX(), move.getY());
    }

    @Test
    public void assistKeyHeldPastItsDelayPressesThenLiftsOnce() {
        pad = InputDeviceBuilder.newBuilder().setId(7).setName("Microsoft X-Box One pad")
                .setDescriptor("pad-7").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        KeyMappingInfo assist = mapping(KeyEvent.KEYCODE_BUTTON_THUMBL);
        // Held 600 ms, then released: exactly two touches show one press and one lift, with
        // nothing repeated while the key was held.
        send(padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL));
        idle(600);
        send(padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_THUMBL));
        assertEquals(2, game.touches.size());
        assertTouch(0, MotionEvent.ACTION_DOWN, assist.x, assist.y);
        assertTouch(1, MotionEvent.ACTION_UP, assist.x, assist.y);
    }

    @Test
    public void f10TogglesConversionWithToasts() {
        Application app = RuntimeEnvironment.getApplication();
        tapKey(KeyEvent.KEYCODE_F10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.stop_convert), ShadowToast.getTextOfLatestToast());
        tapKey(KeyEvent.KEYCODE_Q);
        // While conversion is off, Q reaches the game as a key and makes no touch.
        assertEquals(0, game.touches.size());
        assertEquals(KeyEvent.KEYCODE_Q, game.keys.get(0).getKeyCode());

        tapKey(KeyEvent.KEYCODE_F10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.start_convert), ShadowToast.getTextOfLatestToast());
        tapKey(KeyEvent.KEYCODE_Q);
        assertEquals(2, game.touches.size());
    }

    @Test
    public void realFingerJoinsAHeldKeyAsSecondPointer() {
        KeyMappingInfo q = mapping(KeyEvent.KEYCODE_Q);
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        View window = game.getWindow().getDecorView();
        // The finger enters through the game's own decor view, not through send, while Q is still
        // held; the record must show it as pointer 1 beside Q's pointer 0.
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, 50, 60));
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 50, 60));
        send(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));

        MotionEvent merged = game.touches.get(1);
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, merged.getActionMasked());
        assertEquals(2, merged.getPointerCount());
        assertEquals(q.x, merged.getX(0), 0.5f);
        assertEquals(50f, merged.getX(1), 0.5f);
        assertEquals(60f, merged.getY(1), 0.5f);
        assertEquals(MotionEvent.ACTION_POINTER_UP, game.touches.get(2).getActionMasked());
        assertTouch(3, MotionEvent.ACTION_UP, q.x, q.y);
    }

    /**
     * Builds one mode, made current for PKG. Positions are fractions of the screen under a 16:9
     * ratio, so x 0.25 is a quarter of the width. A, W, D and S share the centre (0.5, 0.75) with
     * radius 40 and types 1 to 4, forming the compass the hold test drives. The stick and sight
     * entries take LEFT_STICK and SIGHT as their type, and type 0 entries are single tap points.
     */
    private static KeyMapConfig keyMap() {
        ModeConfig mode = new ModeConfig();
        mode.mode = 1;
        mode.sensitivity = 50;
        mode.keyList.add(key(0, KeyEvent.KEYCODE_Q, 0.25f, 0.25f, 0));
        mode.keyList.add(key(1, KeyEvent.KEYCODE_A, 0.5f, 0.75f, 40));
        mode.keyList.add(key(2, KeyEvent.KEYCODE_W, 0.5f, 0.75f, 40));
        mode.keyList.add(key(3, KeyEvent.KEYCODE_D, 0.5f, 0.75f, 40));
        mode.keyList.add(key(4, KeyEvent.KEYCODE_S, 0.5f, 0.75f, 40));
        mode.keyList.add(key(0, KeyEvent.KEYCODE_BUTTON_A, 0.75f, 0.25f, 0));
        mode.keyList.add(key(0, KeyEvent.KEYCODE_BUTTON_B, 0.75f, 0.5f, 0));
        mode.keyList.add(key(LEFT_STICK, 296, 0.25f, 0.75f, 50));
        mode.keyList.add(key(0, 312, 0.25f, 0.5f, 0));
        mode.keyList.add(key(0, 313, 0.5f, 0.25f, 0));
        mode.keyList.add(key(SIGHT, KeyEvent.KEYCODE_SPACE, 0.5f, 0.5f, 0));
        mode.keyList.add(key(0, KeyEvent.KEYCODE_E, 0.75f, 0.75f, 0));
        mode.keyList.add(key(0, KeyEvent.KEYCODE_BUTTON_THUMBL, 0.75f, 0.4f, 0));
        KeyMapConfig config = new KeyMapConfig();
        config.pkgName = PKG;
        config.currentMode = 1;
        config.modeList.add(mode);
        return config;
    }

    /**
     * Gives each key a single position, filed under the 16:9 ratio.
     */
    private static KeyInfo key(int type, int keyCode, float x, float y, int radius) {
        KeyInfo info = new KeyInfo();
        info.type = type;
        info.keyCode = keyCode;
        info.radius = radius;
        KeyPosInfo pos = new KeyPosInfo();
        pos.ratio = "16:9";
        pos.x = x;
        pos.y = y;
        info.keyPosList.add(pos);
        return info;
    }

    /**
     * Returns the first entry with the key code; a missing one fails the test with the code in the
     * message.
     */
    private KeyMappingInfo mapping(int keyCode) {
        for (KeyMappingInfo info : mappings) {
            if (info.keyCode == keyCode) {
                return info;
            }
        }
        throw new AssertionError("no mapping for " + keyCode);
    }

    /**
     * The same search by KeyMappingInfo.direction, used for the stick and sight entries.
     */
    private KeyMappingInfo direction(int direction) {
        for (KeyMappingInfo info : mappings) {
            if (info.direction == direction) {
                return info;
            }
        }
        throw new AssertionError("no mapping of type " + direction);
    }

    /**
     * Compares the coordinates of the pointer the action refers to, so a POINTER_DOWN is checked
     * at its new pointer and a DOWN, MOVE or UP at pointer 0; the tolerance is half a pixel.
     */
    private void assertTouch(int index, int action, float x, float y) {
        MotionEvent event = game.touches.get(index);
        assertEquals(action, event.getActionMasked());
        assertEquals(x, event.getX(event.getActionIndex()), 0.5f);
        assertEquals(y, event.getY(event.getActionIndex()), 0.5f);
    }

    /** Input reaches the engine as the float window over the game hands it on. */
    private static void send(InputEvent event) {
        // Looks up the float window on every call so the window showing now gets the event; all
        // motion, mouse buttons and stick alike, goes through dispatchGenericMotionEvent.
        FloatView floatView = KeyMapRig.window(FloatView.class);
        if (event instanceof KeyEvent) {
            floatView.dispatchKeyEvent((KeyEvent) event);
        } else {
            floatView.dispatchGenericMotionEvent((MotionEvent) event);
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running delayed posts that come due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapKey(int keyCode) {
        send(key(KeyEvent.ACTION_DOWN, keyCode));
        send(key(KeyEvent.ACTION_UP, keyCode));
    }

    private static KeyEvent key(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD);
    }

    private KeyEvent padKey(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, 7, 0, 0,
                InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD);
        // Attaching pad makes getDevice on the event return the built device rather than a lookup
        // by id.
        shadowOf(event).setDevice(pad);
        return event;
    }

    private MotionEvent stick(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Joystick axes run from -1 to 1, so (1, 0) is full right and (0, 0) is the rest position.
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        MotionEvent event = motion(MotionEvent.ACTION_MOVE, 0, coords, MotionEvent.TOOL_TYPE_UNKNOWN, 7, InputDevice.SOURCE_JOYSTICK);
        shadowOf(event).setDevice(pad);
        return event;
    }

    private void clickMouse(int button) {
        // The button state is set on the down and the press and cleared on the release and the up,
        // in the order a mouse click arrives.
        send(mouse(MotionEvent.ACTION_DOWN, button, 10, 10));
        send(mouse(MotionEvent.ACTION_BUTTON_PRESS, button, 10, 10));
        send(mouse(MotionEvent.ACTION_BUTTON_RELEASE, 0, 10, 10));
        send(mouse(MotionEvent.ACTION_UP, 0, 10, 10));
    }

    private static InputEvent mouse(int action, int buttonState, float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return motion(action, buttonState, coords, MotionEvent.TOOL_TYPE_MOUSE, 2, InputDevice.SOURCE_MOUSE);
    }

    private static MotionEvent finger(int action, float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return motion(action, 0, coords, MotionEvent.TOOL_TYPE_FINGER, 3, InputDevice.SOURCE_TOUCHSCREEN);
    }

    private static MotionEvent motion(int action, int buttonState, MotionEvent.PointerCoords coords, int toolType, int deviceId, int source) {
        // One pointer with id 0. After the coordinates, the obtain arguments are meta state 0, the
        // button state, x and y precision 1, the device id, edge flags 0, the source and flags 0.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = toolType;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, buttonState, 1f, 1f, deviceId, 0, source, 0);
    }
}
