/*
 * Drives XActivity through Robolectric as a user would. Fake game packages are installed in the
 * shadow package manager and saved in "GameList_Prefs", then the activity is started and polled
 * until the grid has one tile per saved game plus the add tile. Tests click tiles, tabs, menus and
 * dialog buttons. They then check the started intents, whether CoreManager reports a game running,
 * and what the stores hold. setUp clears the EventBus default instance and points the home helpers
 * at this test's preferences. saveGames must run before start, because start waits on the count
 * saveGames records.
 */
package com.tencent.mobileqq.sb;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.czkeymap.InputDeviceHelper;
import com.tencent.mobileqq.sb.handlecorrecte.CorrecteActivity;
import com.tencent.mobileqq.sb.homepage.AddAppActivity;
import com.tencent.mobileqq.sb.homepage.ConnectStatusActivity;
import com.tencent.mobileqq.sb.homepage.DrawOverlayActivity;
import com.tencent.mobileqq.sb.homepage.apppush.AppPushHelper;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.apppush.InfoBarHelper;
import com.tencent.mobileqq.sb.homepage.apppush.LaunchAppHelper;
import com.tencent.mobileqq.sb.homepage.apppush.SplashHelper;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.homepage.widget.GameLauncherLayout;
import com.tencent.mobileqq.sb.mepage.AddGmsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and home page, as a user starts the app (issue 9's jobs). */
@RunWith(RobolectricTestRunner.class)
public class XActivityTest {

    private Application app;
    /**
     * The number of packages handed to saveGames. It stays 0 when a test saves nothing, and start
     * then waits for a single child, the add tile.
     */
    private int savedGames;
    /**
     * Kept from start so a test can apply a configuration change to the running XActivity.
     */
    private org.robolectric.android.controller.ActivityController<XActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted by default. The permission test turns it off before it
        // calls start.
        ShadowSettings.setCanDrawOverlays(true);
        // Activities of earlier tests stay subscribed to the process-wide bus: start from a fresh one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default-instance field drops every subscriber that activities of
        // earlier tests registered.
        bus.set(null, null);
        freshHomeStores(app);
    }

    @Test
    public void startShowsSavedGamesAndAddTileAndSwitchesPages() throws Exception {
        installGame("com.game.one", "Game One", null);
        saveGames("com.game.one");
        XActivity activity = start();
        // The saved game comes first, then the add tile, whose name text is empty.
        assertEquals(asList("Game One", ""), tileNames(activity));
        assertTrue(launcher(activity).getChildAt(1).findViewById(R.id.image_add_item).isShown());
        // Tiles are placed in the grid's own coordinates, whatever its offset in the page.
        assertTrue(launcher(activity).getLeft() > 0);
        // The first tile's left edge equals the grid's start padding, even though the grid itself
        // is offset inside the page.
        assertEquals(launcher(activity).getPaddingStart(), launcher(activity).getChildAt(0).getLeft());

        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        activity.findViewById(R.id.tab_featured).performClick();
        assertEquals(XActivity.PAGE_FEATURED, pager.getCurrentItem());
        activity.findViewById(R.id.tab_me).performClick();
        assertEquals(XActivity.PAGE_ME, pager.getCurrentItem());
        activity.findViewById(R.id.tab_home).performClick();
        assertEquals(XActivity.PAGE_HOME, pager.getCurrentItem());
    }

    @Test
    public void addTileListsInstalledAppsAndAddsTheChosenOnceOnly() throws Exception {
        installGame("com.game.one", "Game One", null);
        installGame("com.game.two", "Game Two", null);
        saveGames("com.game.one");
        XActivity activity = start();
        // The add tile is the one whose name is empty.
        tile(activity, "").findViewById(R.id.layout_app).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), intent.getComponent().getClassName());

        // The add screen runs twice with the same choice. The second pick must not add a
        // duplicate, so the grid ends with three tiles (two games plus the add tile) and the
        // stored list holds two entries.
        for (int round = 0; round < 2; round++) {
            AddAppActivity addApp = Robolectric.buildActivity(AddAppActivity.class, intent).setup().get();
            RecyclerView list = addApp.findViewById(R.id.recycler_view);
            // The installed-app rows load asynchronously, so this polls. rowNamed lays the list
            // out again on every call.
            waitFor(() -> rowNamed(list, "Game Two") != null);
            rowNamed(list, "Game Two").findViewById(R.id.text_add).performClick();
            assertTrue(addApp.isFinishing());
        }
        waitFor(() -> tileNames(activity).size() == 3);
        assertEquals(asList("Game One", "Game Two", ""), tileNames(activity));
        assertEquals(2, GameListManager.getInstance().getGameList().size());
    }

    @Test
    public void editModeRemovesGamesAndUninstalledPackagesLeave() throws Exception {
        installGame("com.game.one", "Game One", null);
        installGame("com.game.two", "Game Two", null);
        saveGames("com.game.one,com.game.two");
        XActivity activity = start();
        GameLauncherLayout launcher = launcher(activity);
        // A long click on a tile puts the grid into edit mode.
        tile(activity, "Game One").findViewById(R.id.layout_app).performLongClick();
        assertTrue(launcher.isEditing());
        // Turning the device rebuilds the tiles; edit mode and its remove icons stay.
        RuntimeEnvironment.setQualifiers("+land");
        // The launcher reference taken before the change is checked afterwards, together with the
        // remove icon on the rebuilt tile.
        controller.configurationChange();
        assertTrue(launcher.isEditing());
        View remove = tile(activity, "Game One").findViewById(R.id.image_remove);
        assertTrue(remove.isShown());
        remove.performClick();
        assertEquals(asList("Game Two"), tileNames(activity));

        // An uninstall broadcast for the remaining game. Once the looper delivers it, the list is
        // empty and the stored string is "" rather than absent.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.two"));
        app.sendBroadcast(removed);
        ShadowLooper.idleMainLooper();
        assertTrue(GameListManager.getInstance().getGameList().isEmpty());
        assertEquals("", app.getSharedPreferences("GameList_Prefs", 0).getString("packages", null));
    }

    @Test
    public void tapLaunchesInEngineOrPromptsFor64BitAndGmsConfirmation() throws Exception {
        installGame("com.game.one", "Game One", null);
        // primaryCpuAbi is set by reflection as a public field and marks this package as 64-bit,
        // which brings up the 64-bit prompt instead of a launch.
        installGame("com.game.big", "Big Game", ai -> setField(ai, "primaryCpuAbi", "arm64-v8a"));
        // The Google Play services version meta-data marks a game that must be confirmed before it
        // launches.
        installGame("com.game.gms", "Gms Game", ai -> {
            ai.metaData = new Bundle();
            ai.metaData.putInt("com.google.android.gms.version", 1);
        });
        saveGames("com.game.one,com.game.big,com.game.gms");
        XActivity activity = start();

        tile(activity, "Game One").findViewById(R.id.layout_app).performClick();
        // The launch completes off the main thread, so this polls the engine. started() then
        // drains the recorded starts, which include the game's package.
        waitFor(() -> CoreManager.get().isAppRunning("com.game.one", 0));
        assertTrue(started().contains("com.game.one"));

        tile(activity, "Big Game").findViewById(R.id.layout_app).performClick();
        waitFor(() -> dialogText().contains(app.getString(R.string.launch_app_64bit_prompt1)));
        assertFalse(CoreManager.get().isAppRunning("com.game.big", 0));
        ShadowDialog.getLatestDialog().dismiss();

        // the Google-services warning: each button says what it does
        tile(activity, "Gms Game").findViewById(R.id.layout_app).performClick();
        waitFor(() -> dialogText().contains(app.getString(R.string.me_gms_add)));
        // The add button opens AddGmsActivity from the application context with the force-login
        // extra set, and it does not launch the game. The second tap's launch button does launch
        // it.
        gmsWarningButton(R.string.me_gms_add).performClick();
        Intent addGms = shadowOf(app).getNextStartedActivity();
        assertEquals(AddGmsActivity.class.getName(), addGms.getComponent().getClassName());
        assertTrue(addGms.getBooleanExtra(AddGmsActivity.forceLoginExtra, false));
        assertFalse(CoreManager.get().isAppRunning("com.game.gms", 0));
        tile(activity, "Gms Game").findViewById(R.id.layout_app).performClick();
        waitFor(() -> dialogText().contains(app.getString(R.string.me_gms_launch)));
        gmsWarningButton(R.string.me_gms_launch).performClick();
        waitFor(() -> CoreManager.get().isAppRunning("com.game.gms", 0));
    }

    @Test
    public void launchWithoutCallbackLeavesAnAppNeedingConfirmationAlone() throws Exception {
        // Packages of its own: the other tests' games stay running in the engine.
        installGame("com.game.three", "Game Three", null);
        installGame("com.game.maps", "Maps Game", ai -> {
            ai.metaData = new Bundle();
            ai.metaData.putInt("com.google.android.gms.version", 1);
        });
        saveGames("com.game.three,com.game.maps");
        XActivity activity = start();
        // Index 1 follows the order of the saved string, which puts the maps game second.
        AppInfo maps = GameListManager.getInstance().getGameList().get(1);
        // The maps game is launched with no callback. Afterwards it must not be running, even once
        // the later launch queued behind it has finished.
        LaunchAppHelper.getInstance().launch(activity, maps, false, null);
        // A later launch runs after it on the same worker.
        tile(activity, "Game Three").findViewById(R.id.layout_app).performClick();
        waitFor(() -> CoreManager.get().isAppRunning("com.game.three", 0));
        assertFalse(CoreManager.get().isAppRunning("com.game.maps", 0));
    }

    @Test
    public void deviceIndicatorAndConnectStatusFollowConnectedDevices() throws Exception {
        XActivity activity = start();
        // The indicator is found by its "none connected" text. The same TextView is then checked
        // as its text changes.
        TextView indicator = findText(activity.getWindow().getDecorView(), app.getString(R.string.device_none_connected));
        assertNotNull(indicator);

        // The device is added to the shadow InputManager, and the test tells InputDeviceHelper
        // about it directly, by id.
        ShadowInputManager input = Shadow.extract(app.getSystemService(android.hardware.input.InputManager.class));
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Pad X").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        InputDeviceHelper.getInstance().onInputDeviceAdded(7);
        assertEquals(app.getString(R.string.device_connected, "Pad X"), indicator.getText().toString());

        ((View) indicator.getParent()).performClick();
        // Clicking the indicator's parent starts ConnectStatusActivity. Robolectric only records
        // that start, so the test builds that activity itself next.
        waitFor(() -> started().contains(ConnectStatusActivity.class.getName()));
        ConnectStatusActivity status = Robolectric.buildActivity(ConnectStatusActivity.class).setup().get();
        assertNotNull(findText(status.findViewById(R.id.dot_list_view), "Pad X"));

        input.removeInputDevice(7);
        InputDeviceHelper.getInstance().onInputDeviceRemoved(7);
        // After the removal the dot list is gone from the status screen's hierarchy and the
        // no-device text shows.
        assertNull(status.findViewById(R.id.dot_list_view));
        assertTrue(status.findViewById(R.id.text_no_device).isShown());
    }

    @Test
    public void launchWithoutOverlayPermissionAsksForItUntilGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        installGame("com.game.one", "Game One", null);
        saveGames("com.game.one");
        XActivity activity = start();
        tile(activity, "Game One").findViewById(R.id.layout_app).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawOverlayActivity.class.getName(), intent.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<DrawOverlayActivity> controller =
                Robolectric.buildActivity(DrawOverlayActivity.class, intent).setup();
        controller.get().findViewById(R.id.button_enable_overlay).performClick();
        // Pausing and then resuming with the permission now granted stands in for a trip to the
        // system settings. The resume is what shows the toast and finishes the screen.
        controller.pause();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.overlay_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void menuOpensHelpPageAndCalibration() throws Exception {
        XActivity activity = start();
        activity.findViewById(R.id.image_more).performClick();
        // Row 0 of the more-menu opens the help page, and row 2 opens calibration.
        menuRow(0).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/app/help_en"));

        activity.findViewById(R.id.image_more).performClick();
        menuRow(2).performClick();
        assertEquals(CorrecteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private XActivity start() throws Exception {
        // Keeps the controller in the field so tests can change the configuration later.
        controller = Robolectric.buildActivity(XActivity.class).setup();
        XActivity activity = controller.get();
        // The grid fills once the saved list is loaded off the main thread.
        waitFor(() -> savedGames + 1 == launcher(activity).getChildCount());
        return activity;
    }

    /**
     * Lets a test change the ApplicationInfo before the package is installed. apply may throw so
     * that reflective edits need no try block.
     */
    interface Tweak {
        void apply(ApplicationInfo ai) throws Exception;
    }

    /**
     * Installs a package with one activity, "<pkg>.Main", that carries a MAIN/LAUNCHER filter. The
     * app under test can therefore resolve a launch intent for the game.
     */
    static void installGame(String pkg, String label, Tweak tweak) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 1;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        if (tweak != null) {
            tweak.apply(pi.applicationInfo);
        }
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private void saveGames(String packages) {
        app.getSharedPreferences("GameList_Prefs", 0).edit().putString("packages", packages).commit();
        // Counts the comma-separated names: "a,b" gives 2. An empty string still splits into one
        // element and counts as 1.
        savedGames = packages.split(",").length;
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getField finds public fields only, inherited ones included.
        target.getClass().getField(name).set(target, value);
    }

    private static GameLauncherLayout launcher(Activity activity) {
        return activity.findViewById(R.id.layout_game_launcher);
    }

    private static List<String> tileNames(Activity activity) {
        List<String> names = new ArrayList<>();
        GameLauncherLayout launcher = launcher(activity);
        for (int i = 0; i < launcher.getChildCount(); i++) {
            names.add(((TextView) launcher.getChildAt(i).findViewById(R.id.text_app_name)).getText().toString());
        }
        return names;
    }

    private static View tile(Activity activity, String name) {
        GameLauncherLayout launcher = launcher(activity);
        // An unknown name gives index -1, for which getChildAt returns null.
        return launcher.getChildAt(tileNames(activity).indexOf(name));
    }

    private static View rowNamed(RecyclerView list, String name) {
        // The 4000-pixel height lets the RecyclerView lay out and bind enough rows. Only rows that
        // have been laid out are children that can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_app_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View menuRow(int index) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The menu rows are the children of the first child of the popup's content view.
        return ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(index);
    }

    /** Packages and classes of the Activities started since the last look, drained. */
    private List<String> started() {
        // Every call to getNextStartedActivity removes one intent, so a second call right away
        // returns an empty list.
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getPackageName());
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    private static View gmsWarningButton(int label) {
        // Finds the button by its exact label text in the latest dialog's window. A button is a
        // TextView, so findText can match it.
        return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(label));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // With no dialog, or a dismissed one, the result is empty, and waitFor keeps polling.
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text matches
     * exactly. contentEquals compares by content, so styled text still matches.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> asList(String... values) {
        return java.util.Arrays.asList(values);
    }

    /** The home helpers keep the store of the application that made them: give them this test's, as in a new process. */
    static void freshHomeStores(Application app) {
        // Each singleton's prefs field is replaced with the store of the current Application.
        // isPrefetching is reset so no flag carries over from an earlier test.
        ReflectionHelpers.setField(AppPushHelper.getInstance(), "prefs", app.getSharedPreferences(AppPushHelper.prefsName, 0));
        ReflectionHelpers.setField(InfoBarHelper.getInstance(), "prefs", app.getSharedPreferences("_InfoBarHelper_", 0));
        ReflectionHelpers.setField(SplashHelper.getInstance(), "prefs", app.getSharedPreferences("SplashHelper", 0));
        ReflectionHelpers.setField(SplashHelper.getInstance(), "isPrefetching", false);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30-second wall-clock limit. The Robolectric clock moves separately, 10 ms per round.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs what is due, delayed posts too, as the clock moves on.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep gives background threads time between polls.
            Thread.sleep(10);
        }
    }
}
