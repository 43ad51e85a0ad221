/*
 * Checks the windows floating over a game by driving them as the system would. setUp resets
 * RecordHelper's process-wide state before KeyMapRig starts a game and attaches the float window
 * and the editor, and KeyMapRig.stop ends each test. Touches and keys go straight into those
 * views, and each is followed by an idle of the main looper. Results are read from view
 * visibility, the float window's FLAG_NOT_FOCUSABLE bit, the game's recorded touches and keys,
 * CoreManager's running apps and RecordHelper's recording flag.
 */
package com.tencent.mobileqq.sb.czkeymap;

import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.PKG;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.PKG2;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.click;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.convert.PlayDirectlyConvertHelperTest.GameActivity;
import com.tencent.mobileqq.sb.czkeymap.helper.RecordEmptyActivity;
import com.tencent.mobileqq.sb.czkeymap.helper.RecordHelper;
import com.tencent.mobileqq.sb.czkeymap.view.FloatView;
import com.tencent.mobileqq.sb.czkeymap.view.SettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * The windows shown over a running game, started as its Activity comes to the front in the
 * virtual space: the float window, its drop bar and the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ViewManagerTest {
    private Application app;
    /**
     * These belong to the first game's windows; after another game comes to the front, tests look
     * the windows up again through KeyMapRig.
     */
    private FloatView floatView;
    private SettingView settingView;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before KeyMapRig.start so the windows come up against a helper that has already
        // been reset.
        freshRecordHelper();
        // the game's Activity comes to the front and the float window shows over it
        KeyMapRig.start();
        // KeyMapRig.window gives null when no window of that class is attached, as the pause test
        // checks.
        floatView = KeyMapRig.window(FloatView.class);
        settingView = KeyMapRig.window(SettingView.class);
    }

    @After
    public void tearDown() throws Exception {
        KeyMapRig.stop();
    }

    @Test
    public void floatWindowOpensTheEditorAndHearsItsModeChanges() {
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.GONE, settingView.findViewById(R.id.head_view).getVisibility());
        assertTrue(focusable(floatView));

        // A down and an up at the same point count as a tap, not a drag, so the float window hides
        // and the editor's head shows.
        touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(floatView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(View.VISIBLE, settingView.findViewById(R.id.head_view).getVisibility());

        // Mode 0 sets FLAG_NOT_FOCUSABLE on the float window, which under Android keeps key events
        // from reaching it; mode 1 clears the flag again.
        KeyMapRig.chooseMode(settingView, 0);
        assertFalse(focusable(floatView));
        KeyMapRig.chooseMode(settingView, 1);
        assertTrue(focusable(floatView));
    }

    @Test
    public void keysFromAKeyboardPlayTheGameInFrontWithItsOwnKeyMap() {
        GameActivity game = KeyMapRig.game.get();
        // Q is mapped, so it becomes a down and an up at Q's point; Z is not mapped, so it adds no
        // touches and reaches the game as a key.
        tapKey(floatView, KeyEvent.KEYCODE_Q);
        assertTap(game, 0, q(PKG));
        tapKey(floatView, KeyEvent.KEYCODE_Z);
        assertEquals(2, game.touches.size());
        assertEquals(KeyEvent.KEYCODE_Z, game.keys.get(0).getKeyCode());

        // A second package in front gets a new float window with its own map: Q taps a different
        // x, and the paused game keeps its two touches.
        KeyMapRig.game.pause();
        GameActivity other = KeyMapRig.launch(PKG2).get();
        tapKey(KeyMapRig.window(FloatView.class), KeyEvent.KEYCODE_Q);
        assertTap(other, 0, q(PKG2));
        assertTrue(q(PKG).x != q(PKG2).x);
        assertEquals(2, game.touches.size());
    }

    @Test
    public void leavingTheGameHidesTheFloatWindowAndKeysReachNoGame() {
        GameActivity game = KeyMapRig.game.get();
        KeyMapRig.game.pause();
        // Once the looper has idled, the pause has reached the windows; the kept reference still
        // takes events, but none of them may reach the game.
        idle();
        assertFalse(floatView.isAttachedToWindow());
        assertNull(KeyMapRig.window(FloatView.class));
        tapKey(floatView, KeyEvent.KEYCODE_Q);
        tapKey(floatView, KeyEvent.KEYCODE_Z);
        assertTrue(game.touches.isEmpty());
        assertTrue(game.keys.isEmpty());
    }

    @Test
    public void droppingTheFloatWindowOnTheBarTogglesKeyMapping() {
        assertTrue(ViewManager.getInstance().isFloatFocusable());
        touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
        // Moving away from the touch-down point starts a drag and brings up the drop bar as its
        // own window, which is found by the view it holds.
        touch(floatView, MotionEvent.ACTION_MOVE, 60, 60);
        View bar = KeyMapRig.windowWith(R.id.drag_bg_view);
        View target = bar.findViewById(R.id.drag_bg_view);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // The drop point is the centre of the target on screen: a target at (100, 0) sized 200 by
        // 80 gives (200, 40).
        int x = at[0] + target.getWidth() / 2;
        int y = at[1] + target.getHeight() / 2;
        touch(floatView, MotionEvent.ACTION_MOVE, x, y);
        assertEquals(View.VISIBLE, target.getVisibility());
        touch(floatView, MotionEvent.ACTION_UP, x, y);

        // Dropped on the target, mapping switches off: the manager and the window flag both report
        // not focusable, and the bar goes away.
        assertFalse(ViewManager.getInstance().isFloatFocusable());
        assertFalse(focusable(floatView));
        assertFalse(bar.isAttachedToWindow());
        // the editor's toolbar offers to switch it on again
        touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(floatView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(R.drawable.btn_ic_enable,
                shadowOf(settingView.findViewById(R.id.btn_key_mapping).getBackground()).getCreatedFromResId());
        // float_logo closes the editor and brings the float window back, so a second drag can show
        // the bar again, now offering to switch mapping on.
        click(settingView, R.id.float_logo);
        touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(floatView, MotionEvent.ACTION_MOVE, 60, 60);
        assertTrue(bar.isAttachedToWindow());
        TextView prompt = bar.findViewById(R.id.drag_prompt_txt);
        assertEquals(app.getString(R.string.keymapping_enable), prompt.getText().toString());
    }

    @Test
    public void recordButtonRecordsTheScreenShowsTheTimeAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(settingView, R.id.record);
        // Confirming the record dialog starts RecordEmptyActivity through the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        RecordEmptyActivity recorder = startRecorder();
        // That Activity asks for capture with startActivityForResult; answering RESULT_OK with
        // projectionGrant's data lets recording begin.
        Intent consent = shadowOf(recorder).getNextStartedActivityForResult().intent;
        shadowOf(recorder).receiveResult(consent, Activity.RESULT_OK, projectionGrant());
        idle();
        assertTrue(RecordHelper.getInstance().isRecording());

        click(settingView, R.id.float_logo);
        TextView time = floatView.findViewById(R.id.record_time);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        String shown = time.getText().toString();
        // The timer shows minutes and seconds and, right after recording starts, reads 00:00 to
        // 00:09.
        assertTrue(shown.matches("00:0\\d"));
        // One second on the main looper's clock must change the text, so the timer ticks on that
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown.equals(time.getText().toString()));

        // float_logo closed the editor, so it is opened again; a second record click stops
        // recording and finishes the recorder Activity.
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(settingView, R.id.record);
        assertFalse(RecordHelper.getInstance().isRecording());
        assertTrue(recorder.isFinishing());
        assertEquals(View.GONE, time.getVisibility());

        // a refused capture ends without recording
        click(settingView, R.id.record);
        // A cancelled capture request finishes the new recorder Activity and leaves recording off.
        RecordEmptyActivity refused = startRecorder();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(refused.isFinishing());
        assertFalse(RecordHelper.getInstance().isRecording());
    }

    @Test
    public void homeButtonStopsTheGameInFrontOnly() {
        // With the first game paused and a second one in front, Home must stop only the second.
        KeyMapRig.game.pause();
        ActivityController<GameActivity> other = KeyMapRig.launch(PKG2);
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(KeyMapRig.window(SettingView.class), R.id.btn_home);
        assertFalse(CoreManager.get().isAppRunning(PKG2, 0));
        assertTrue(CoreManager.get().isAppRunning(PKG, 0));

        // with no game in front, Home stops nothing
        other.pause();
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(KeyMapRig.window(SettingView.class), R.id.btn_home);
        assertTrue(CoreManager.get().isAppRunning(PKG, 0));
    }

    /**
     * Finds Q in the key map KeyMapClient holds for the package; a missing entry fails the test
     * with the package name.
     */
    private static KeyMappingInfo q(String pkg) {
        for (KeyMappingInfo info : KeyMapClient.getInstance().getKeyMappingInfo(pkg)) {
            if (info.keyCode == KeyEvent.KEYCODE_Q) {
                return info;
            }
        }
        throw new AssertionError("no Q in " + pkg);
    }

    /**
     * Expects a down at index, within half a pixel of the mapping's point, and the up right after
     * it.
     */
    private static void assertTap(GameActivity game, int index, KeyMappingInfo key) {
        MotionEvent down = game.touches.get(index);
        assertEquals(MotionEvent.ACTION_DOWN, down.getActionMasked());
        assertEquals(key.x, down.getX(), 0.5f);
        assertEquals(key.y, down.getY(), 0.5f);
        assertEquals(MotionEvent.ACTION_UP, game.touches.get(index + 1).getActionMasked());
    }

    private static void tapKey(FloatView floatView, int keyCode) {
        // Down and up share one timestamp; the idle afterwards lets work posted on the main looper
        // reach the game.
        long now = SystemClock.uptimeMillis();
        // device 1 is unknown here, as an external keyboard's id would be
        floatView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        floatView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        idle();
    }

    /**
     * The coordinates go in as the event's x and y; idling after each event lets the view's posted
     * work finish first.
     */
    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
        idle();
    }

    /**
     * True when FLAG_NOT_FOCUSABLE is clear; the cast holds only for a view added as a window,
     * whose layout params are WindowManager.LayoutParams.
     */
    private static boolean focusable(View window) {
        return (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    private RecordEmptyActivity startRecorder() {
        // Takes the next intent the application started and removes it from the shadow's queue, so
        // each call picks up the following launch; setup runs create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<RecordEmptyActivity> controller = Robolectric.buildActivity(RecordEmptyActivity.class, intent);
        return controller.setup().get();
    }

    /** What the system's capture dialog hands back when the user allows it. */
    private static Intent projectionGrant() {
        // The binder is handed back as the grant: once the proxy is attached, queryLocalInterface
        // returns it, so reading the extra yields an IMediaProjection without a remote call.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return token;
                    }
                    // Primitive returns get false or 0, since null would fail on unboxing; object
                    // returns get null.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return type == long.class ? (Object) 0L : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        data.putExtras(extras);
        return data;
    }

    /**
     * RecordHelper lives as long as the process; this test's app gets it as a new process would.
     */
    private void freshRecordHelper() {
        RecordHelper helper = RecordHelper.getInstance();
        ReflectionHelpers.setField(helper, "context", app);
        ReflectionHelpers.setField(helper, "recording", false);
        ((List<?>) ReflectionHelpers.getField(helper, "listeners")).clear();
        // Registers the helper's receiver with this application so ACTION_RECORD_STATE broadcasts
        // sent here reach it.
        app.registerReceiver(ReflectionHelpers.getField(helper, "receiver"), new IntentFilter(RecordHelper.ACTION_RECORD_STATE));
    }

    @Test
    public void aRefusedCaptureReleasesTheRecorderAndARefusedMicrophoneScansNoFile() {
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(settingView, R.id.record);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // Without the microphone granted, the recorder Activity is told its request was denied and
        // is then declined through the dialog's left button.
        ActivityController<RecordEmptyActivity> noMic = Robolectric.buildActivity(RecordEmptyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        noMic.get().onRequestPermissionsResult(10, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(noMic.get().isFinishing());
        // Running the Activity on to destroy must hand no null path to the media scanner.
        noMic.pause().stop().destroy();
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(null));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(settingView, R.id.record);
        RecordEmptyActivity refused = startRecorder();
        // Read before the refusal so its state can be checked once the Activity has dealt with it.
        MediaRecorder recorder = ReflectionHelpers.getField(refused, "mediaRecorder");
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
