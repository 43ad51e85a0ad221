/*
 * Tests the key-map editor window in landscape through its real views. Each test begins with the
 * rig's game, whose key map came from the cloud, and an open editor, with the SettingView overlay
 * and its KeyMapView looked up in setUp. Tests act by clicks, dispatched key events and touch
 * sequences sent to the window root, idling the main looper after each action so posted work runs.
 * They read results from child views, dialogs and toasts, or from the client's config once
 * closeAndRead has closed the editor and drained the service's work looper. tearDown stops the rig
 * so that a test's queued work ends before the server goes.
 */
package com.tencent.mobileqq.sb.czkeymap;

import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.PKG;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.click;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.idle;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.key;
import static com.tencent.mobileqq.sb.czkeymap.KeyMapRig.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.view.BaseView;
import com.tencent.mobileqq.sb.czkeymap.view.CompassView;
import com.tencent.mobileqq.sb.czkeymap.view.KeyMapView;
import com.tencent.mobileqq.sb.czkeymap.view.KeyView;
import com.tencent.mobileqq.sb.czkeymap.view.SettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The key-map editor, opened as the service opens it (KeyMapClient.showKeyMapView(true)) over a
 * running game whose key map came from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingViewControllerImplTest {
    private KeyMapManagerService service;
    private SettingView settingView;
    private KeyMapView keyMapView;

    @Before
    public void setUp() throws Exception {
        // The rig must start first, because showKeyMapView needs the service to be running and the
        // game to be in front.
        service = KeyMapRig.start();
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        // The newest SettingView window is the editor just opened; the key map view inside it is
        // used by every test.
        settingView = KeyMapRig.window(SettingView.class);
        keyMapView = settingView.findViewById(R.id.key_map_view);
    }

    @After
    public void tearDown() throws Exception {
        KeyMapRig.stop();
    }

    /**
     * Checks the layout on open: a key's centre lies at its stored fraction of the real screen,
     * only the current mode's keys are visible, and the palette offers the five key kinds.
     */
    @Test
    public void openShowsTheModesKeysAtTheirPlacesWithToolbarAndPalette() {
        DisplayMetrics screen = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(RuntimeEnvironment.getApplication(), screen);
        BaseView q = key(keyMapView, 1, 0);
        assertEquals(View.VISIBLE, q.getVisibility());
        // Q's centre is at 0.8 of the screen width, PKG's value, within 2 pixels.
        assertEquals(0.8f * screen.widthPixels, q.getX() + q.getWidth() / 2f, 2);
        assertEquals(0.7f * screen.heightPixels, q.getY() + q.getHeight() / 2f, 2);
        assertEquals(KeyDisplayUtils.formatKeyCodes(KeyEvent.KEYCODE_Q, 0), text(q, R.id.shortcut_key));
        CompassView pad = (CompassView) key(keyMapView, 1, 1);
        assertEquals("W", text(pad, R.id.up));
        assertEquals("S", text(pad, R.id.down));
        // Mode 0 is not the current mode, so its key A is present but INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, key(keyMapView, 0, 0).getVisibility());

        assertEquals(View.VISIBLE, settingView.findViewById(R.id.head_view).getVisibility());
        click(settingView, R.id.btn_add);
        assertEquals(View.VISIBLE, settingView.findViewById(R.id.expanded_panel_view).getVisibility());
        for (int id : new int[] {R.id.id_key, R.id.id_compass, R.id.id_smart_backpack, R.id.id_sight, R.id.id_fire}) {
            assertNotNull(settingView.findViewById(R.id.grid_view).findViewById(id));
        }
    }

    /**
     * A key added from the palette takes focus and records the next key press.
     */
    @Test
    public void addedKeyTakesThePressedKeyAndAKeyHeldElsewhereAsksFirst() {
        BaseView added = addFromPalette(R.id.id_key);
        assertTrue(added instanceof KeyView);
        press(KeyEvent.KEYCODE_E);
        assertEquals(KeyDisplayUtils.formatKeyCodes(KeyEvent.KEYCODE_E, 0), text(added, R.id.shortcut_key));
        assertEquals(KeyEvent.KEYCODE_E, added.keyCode);

        // Q is already held by mode 1's type-0 key, so pressing it opens a prompt; the left button
        // accepts, and afterwards both keys hold Q.
        press(KeyEvent.KEYCODE_Q);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(string(R.string.multi_key_use_tips), ((TextView) prompt.findViewById(R.id.prompt_message)).getText());
        prompt.findViewById(R.id.button_left).performClick();
        assertEquals(KeyEvent.KEYCODE_Q, added.keyCode);
        assertEquals(KeyEvent.KEYCODE_Q, key(keyMapView, 1, 0).keyCode);
    }

    /**
     * Selects Q through its inner view; W belongs to the pad, so the first press leaves Q and the
     * pad unchanged, and only the second press moves W to Q and empties the pad's up label.
     */
    @Test
    public void aKeyOfTheDirectionPadMovesToAnotherKeyOnlyOnASecondPress() {
        BaseView q = key(keyMapView, 1, 0);
        q.findViewById(R.id.inner_view).performClick();
        press(KeyEvent.KEYCODE_W);
        assertEquals(KeyEvent.KEYCODE_Q, q.keyCode);
        assertEquals("W", text(key(keyMapView, 1, 1), R.id.up));

        press(KeyEvent.KEYCODE_W);
        assertEquals(KeyEvent.KEYCODE_W, q.keyCode);
        assertEquals("", text(key(keyMapView, 1, 1), R.id.up));
    }

    @Test
    public void keysMoveResizeAndDeleteAndASecondSightIsRefused() {
        BaseView q = key(keyMapView, 1, 0);
        float x = q.getX();
        drag(q, -60, 0);
        // A drag of -60 pixels moves the key by the same amount, within 1 pixel.
        assertEquals(x - 60, q.getX(), 1);

        CompassView pad = (CompassView) key(keyMapView, 1, 1);
        float scale = pad.getScaleX();
        // The pad's width as shown, scale included; for example, at scale 0.8 a stretch drag of
        // half this width gives scale 1.3.
        float width = pad.getWidth() * scale;
        // the drag is measured in the pad's width at touch-down, whatever the moves: half again
        drag(pad.findViewById(R.id.btn_stretch), width / 2, 0);
        float stretched = pad.getScaleX();
        assertEquals(scale + 0.5f, stretched, 0.01f);
        float padX = pad.getX();
        drag(pad, 40, 0);
        assertEquals(padX + 40, pad.getX(), 1);
        assertEquals(stretched, pad.getScaleX(), 0.001f);
        // A drag of ten widths would give a scale above 10, but the asserted result is 2.0.
        drag(pad.findViewById(R.id.btn_stretch), 10 * width, 0);
        assertEquals(2.0f, pad.getScaleX(), 0.01f);

        // Deleting the pad removes all four of its type 1 to 4 keys, so only type-0 keys remain in
        // mode 1.
        click(pad, R.id.btn_delete);
        assertNull(key(keyMapView, 1, 1));
        for (KeyInfo info : keyMapView.getKeyInfosByMode(1)) {
            assertEquals(0, info.type);
        }

        // The first sight is added; a second click on the sight cell adds nothing and shows the
        // view_exist toast.
        assertNotNull(addFromPalette(R.id.id_sight));
        int before = keys(keyMapView, 1).size();
        settingView.findViewById(R.id.grid_view).findViewById(R.id.id_sight).performClick();
        idle();
        assertEquals(before, keys(keyMapView, 1).size());
        assertEquals(string(R.string.view_exist, string(R.string.tv_sight)), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that switching modes changes which keys are visible, and that the settings panel's
     * values reach the saved config.
     */
    @Test
    public void modesShowTheirKeysAndTheSettingsPanelChangesTheConfig() throws Exception {
        KeyMapRig.chooseMode(settingView, 0);
        assertEquals(View.VISIBLE, key(keyMapView, 0, 7).getVisibility());
        assertEquals(View.INVISIBLE, key(keyMapView, 1, 0).getVisibility());
        KeyMapRig.chooseMode(settingView, 2);
        assertEquals(View.VISIBLE, key(keyMapView, 2, 12).getVisibility());
        assertEquals(View.INVISIBLE, key(keyMapView, 0, 7).getVisibility());
        KeyMapRig.chooseMode(settingView, 0);

        // Sensitivity progress 8 is saved as sensitivity 3 for mode 0, and transparency progress
        // 30 shows at once as alpha 0.3 and is saved as 0.3.
        click(settingView, R.id.btn_setting);
        ((SeekBar) settingView.findViewById(R.id.sensitivity_seekbar)).setProgress(8);
        ((SeekBar) settingView.findViewById(R.id.transparent_seekbar)).setProgress(30);
        assertEquals(0.3f, key(keyMapView, 0, 7).getAlpha(), 0.001f);
        for (int id : new int[] {R.id.handle_precise_aim, R.id.handle_quick_turn, R.id.handle_invert_y_left,
                R.id.handle_invert_y_right}) {
            ((Switch) settingView.findViewById(id)).setChecked(true);
        }
        click(settingView.findViewById(R.id.attribute_setting_view), R.id.btn_return);

        KeyMapConfig saved = closeAndRead();
        // The mode chosen last, 0, is saved as the current mode.
        assertEquals(0, saved.currentMode);
        assertEquals(3, saved.getModeConfig(0).sensitivity);
        assertEquals(0.3f, saved.transparent, 0.001f);
        assertTrue(saved.handlePreciseAim && saved.handleQuickTurn && saved.handleInvertYLeft && saved.handleInvertYRight);
    }

    /**
     * Checks that closing saves a key added in the editor, and that reverting restores the cloud
     * keys.
     */
    @Test
    public void closingSavesTheEditedKeysAndRevertBringsBackTheCloudOnes() throws Exception {
        addFromPalette(R.id.id_key);
        press(KeyEvent.KEYCODE_E);
        KeyMapConfig saved = closeAndRead();
        assertTrue(hasKey(saved, 1, KeyEvent.KEYCODE_E));
        // After closing, the toolbar is GONE, not just hidden.
        assertEquals(View.GONE, settingView.findViewById(R.id.head_view).getVisibility());

        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        click(settingView, R.id.btn_add);
        settingView.findViewById(R.id.grid_view).findViewById(R.id.revert).performClick();
        // Confirms the revert prompt with its right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        idle();
        // The five cloud keys come back (Q plus the pad's A, W, D and S), and the client's stored
        // config loses E as well as the view.
        assertEquals(5, keyMapView.getKeyInfosByMode(1).size());
        assertFalse(hasKey(KeyMapClient.getInstance().getKeyMapConfig(PKG), 1, KeyEvent.KEYCODE_E));
        assertEquals(KeyEvent.KEYCODE_Q, key(keyMapView, 1, 0).keyCode);
    }

    /**
     * Checks that the pad and stick open at their cloud place and scale, and keep that place and
     * any stretch through saves, a game pause and resume, and a reopening of the editor.
     */
    @Test
    public void padsAndSticksOpenAtTheirSavedPlaceAndSizeAndKeepThemThroughSavesAndRestarts() throws Exception {
        // setUp: the game came to the front with the float window, then the editor opened
        BaseView pad = key(keyMapView, 1, 1);
        // The pad is shown at 0.8 and the stick of type 6 at 0.5, the same place fractions as in
        // cloudKeyMap.
        assertShown(pad, 0.2f, 0.6f, 0.8f);
        assertShown(key(keyMapView, 0, 6), 0.2f, 0.7f, 0.5f);
        // Dragging Q gives the close something to save; the pad's own saved position must stay
        // within one pixel of 470 by 320, and its radius must stay 180.
        drag(key(keyMapView, 1, 0), -60, 0);
        KeyInfo saved = closeAndRead().getModeConfig(1).keyList.get(1);
        // the play look after the editor hides the pads
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(0.2f, saved.keyPosList.get(0).x, 1f / 470);
        assertEquals(0.6f, saved.keyPosList.get(0).y, 1f / 320);
        assertEquals(180, saved.radius, 1);

        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        drag(pad.findViewById(R.id.btn_stretch), pad.getWidth() * pad.getScaleX() / 2, 0);
        float stretched = pad.getScaleX();
        closeAndRead();
        // Pauses and resumes the game before reopening, so the stretched scale must survive that
        // as well as the save.
        KeyMapRig.game.pause().resume();
        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        // Looked up again from the newest SettingView window, so the check reads the views shown
        // now and not the ones found in setUp.
        keyMapView = KeyMapRig.window(SettingView.class).findViewById(R.id.key_map_view);
        assertShown(key(keyMapView, 1, 1), 0.2f, 0.6f, stretched);
    }

    /**
     * A move of 80 pixels up from a palette icon hides the panel and drags a new key at scale 1.5;
     * cancelling the gesture shows the panel again and puts the key back at scale 1.
     */
    @Test
    public void aKeyDraggedFromThePaletteIsReleasedWhenTheGestureIsCancelled() {
        click(settingView, R.id.btn_add);
        View panel = settingView.findViewById(R.id.expanded_panel_view);
        View icon = ((ViewGroup) settingView.findViewById(R.id.grid_view).findViewById(R.id.id_key)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        PointF at = touchDown(icon, down);
        touch(icon, down, 10, MotionEvent.ACTION_MOVE, at.x, at.y - 80);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The dragged key is the last mode-1 child, since it was just added.
        BaseView dragged = keys(keyMapView, 1).get(keys(keyMapView, 1).size() - 1);
        assertEquals(1.5f, dragged.getScaleX(), 0.001f);
        // the system takes the gesture back, as on focus loss
        touch(icon, down, 20, MotionEvent.ACTION_CANCEL, at.x, at.y - 80);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, dragged.getScaleX(), 0.001f);
    }

    /**
     * While the fire key is recording, a key event from a mouse source is ignored and the next
     * keyboard key is recorded.
     */
    @Test
    public void fireKeyTakesAKeyboardKeyAfterAMouseKeyItDoesNotRecord() {
        addFromPalette(R.id.id_sight);
        click(settingView, R.id.btn_setting);
        click(settingView, R.id.fire_key);
        // past the recording look's animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_MOUSE);
        press(KeyEvent.KEYCODE_E, InputDevice.SOURCE_KEYBOARD);
        assertEquals(KeyDisplayUtils.formatKeyCodes(KeyEvent.KEYCODE_E, 0), text(settingView, R.id.fire_key));
    }

    /**
     * The toolbar follows a drag that starts on its background even when no single move passes the
     * touch slop: five moves of 4 pixels each add up to 20 pixels to the left.
     */
    @Test
    public void theToolbarFollowsASlowDragFromItsBackground() {
        View head = settingView.findViewById(R.id.head_view);
        // The second child of the parent of set_layout serves as the toolbar background that is
        // touched.
        View gap = ((ViewGroup) settingView.findViewById(R.id.set_layout).getParent()).getChildAt(1);
        float start = head.getX();
        long down = SystemClock.uptimeMillis();
        PointF at = touchDown(gap, down);
        // each move stays within the touch slop
        for (int i = 1; i <= 5; i++) {
            touch(gap, down, 10 * i, MotionEvent.ACTION_MOVE, at.x - 4 * i, at.y);
        }
        touch(gap, down, 60, MotionEvent.ACTION_UP, at.x - 20, at.y);
        idle();
        assertEquals(start - 20, head.getX(), 1);
    }

    /**
     * Checks a mode that the cloud adds after a local save: reverting that mode fills it with its
     * cloud keys.
     */
    @Test
    public void aModeTheCloudAddedAfterALocalEditRevertsToItsCloudKeys() throws Exception {
        // Saves once so that a local copy exists; mode 2 is then removed from it and the result
        // saved through the service.
        closeAndRead();
        // a local key map saved before the cloud had mode 2
        KeyMapConfig local = KeyMapClient.getInstance().getKeyMapConfig(PKG);
        local.modeList.remove(local.getModeConfig(2));
        service.saveKeyMapConfig(local);
        KeyMapClient.getInstance().requestCloudKeyMapConfig(new String[] {PKG}, true, true);
        // Waits up to one second on the work looper, which also covers work that the fetch posts
        // with a delay.
        shadowOf(service.getWorkLooper()).idleFor(Duration.ofSeconds(1));

        KeyMapClient.getInstance().showKeyMapView(true);
        idle();
        KeyMapRig.chooseMode(settingView, 2);
        click(settingView, R.id.btn_add);
        settingView.findViewById(R.id.grid_view).findViewById(R.id.revert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        idle();
        // Mode 2 comes back with its single smart key, both in the view and in the saved config.
        assertEquals(1, keyMapView.getKeyInfosByMode(2).size());
        assertEquals(1, closeAndRead().getModeConfig(2).keyList.size());
    }

    /**
     * Compares a key's centre with fractions of a 470 by 320 area, within 1 pixel, and its scale
     * within 0.01.
     */
    private static void assertShown(BaseView key, float x, float y, float scale) {
        assertEquals(x * 470, key.getX() + key.getWidth() / 2f, 1);
        assertEquals(y * 320, key.getY() + key.getHeight() / 2f, 1);
        assertEquals(scale, key.getScaleX(), 0.01f);
    }

    private BaseView addFromPalette(int cellId) {
        // Opens the palette only when it is not already visible, so btn_add is not clicked on an
        // open panel.
        if (settingView.findViewById(R.id.expanded_panel_view).getVisibility() != View.VISIBLE) {
            click(settingView, R.id.btn_add);
        }
        settingView.findViewById(R.id.grid_view).findViewById(cellId).performClick();
        // past the added key's halo
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The focused view is taken to be the key just added.
        return keyMapView.getFocusedView();
    }

    /**
     * Clicking the float logo closes the editor; draining the work looper lets the save finish
     * before the client's config for PKG is read.
     */
    private KeyMapConfig closeAndRead() throws Exception {
        click(settingView, R.id.float_logo);
        KeyMapRig.awaitWork(service);
        return KeyMapClient.getInstance().getKeyMapConfig(PKG);
    }

    private void press(int keyCode) {
        // A down and up pair built with the short constructor, so no input source is set.
        settingView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        settingView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private void press(int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        // Arguments in order: down time, event time, action, code, repeat 0, meta 0, device 1,
        // scan code 0, flags 0, then the given source.
        settingView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, source));
        settingView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, source));
        idle();
    }

    /**
     * A finger drag by dx, dy from the middle of the view as shown, sent to its overlay window: a
     * parent that takes over the drag gets the moves after the one it intercepts.
     */
    static void drag(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        PointF at = touchDown(view, down);
        touch(view, down, 10, MotionEvent.ACTION_MOVE, at.x + dx / 2, at.y + dy / 2);
        touch(view, down, 20, MotionEvent.ACTION_MOVE, at.x + dx, at.y + dy);
        touch(view, down, 30, MotionEvent.ACTION_UP, at.x + dx, at.y + dy);
        idle();
    }

    /** A finger down on the middle of the view as shown, sent to its overlay window; returns where. */
    private static PointF touchDown(View view, long down) {
        Rect shown = new Rect();
        // The global visible rect reflects the view's position and scale, so a moved or stretched
        // view is touched where it is shown.
        view.getGlobalVisibleRect(shown);
        PointF at = new PointF(shown.exactCenterX(), shown.exactCenterY());
        touch(view, down, 0, MotionEvent.ACTION_DOWN, at.x, at.y);
        return at;
    }

    /** The finger's next event, at (x, y) on the screen, after milliseconds since touch-down. */
    private static void touch(View view, long down, long after, int action, float x, float y) {
        // Each event shares the touch-down time and is sent to the root view of the view's window,
        // using the screen coordinates from getGlobalVisibleRect.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, x, y, 0));
    }

    private static boolean hasKey(KeyMapConfig config, int mode, int keyCode) {
        // Searches only the given mode's keys for the code and ignores every other mode.
        for (KeyInfo info : config.getModeConfig(mode).keyList) {
            if (info.keyCode == keyCode) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        // Formats the resource with the given arguments, such as view_exist filled in with the
        // sight's name.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
