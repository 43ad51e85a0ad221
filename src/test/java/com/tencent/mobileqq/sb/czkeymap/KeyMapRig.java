/*
 * Builds the shared scene for the key-map tests under Robolectric. start resets the process
 * singletons and writes a three-mode key map for each of the two games into a temporary server
 * data tree, keyed by the main screen ratio. It then starts the local server and publishes its
 * address through a system property, idles the main looper so the service exists, fetches the
 * cloud maps through the client and drains the service's work looper before launching the first
 * game. stop must follow each test so queued work ends before the server stops and the property is
 * cleared. The other helpers find overlay windows in the shadow window manager, find key views
 * inside a KeyMapView by mode and type, and click through the editor with a main-looper idle after
 * each click.
 */
package com.tencent.mobileqq.sb.czkeymap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsavio.net.ServerConfig;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.manager.AppLaunchManager;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyPosInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.convert.PlayDirectlyConvertHelper;
import com.tencent.mobileqq.sb.czkeymap.convert.PlayDirectlyConvertHelperTest.GameActivity;
import com.tencent.mobileqq.sb.czkeymap.helper.PackageStateHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyMapConfigManager;
import com.tencent.mobileqq.sb.czkeymap.view.BaseView;
import com.tencent.mobileqq.sb.czkeymap.view.CustomGameModeItemView;
import com.tencent.mobileqq.sb.czkeymap.view.KeyMapView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/**
 * Lets the key-map service start as XApp binds it, fetches the games' key maps from the local
 * key-map server, launches a game into the virtual space as the host runs it, and finds the
 * overlay windows.
 */
public final class KeyMapRig {
    /**
     * The game in front after start; in mode 1 its Q key sits at x 0.8, while PKG2's Q key sits at
     * 0.4 (see cloudKeyMap).
     */
    static final String PKG = "com.example.keymapgame";
    /** A second game, whose Q key sits elsewhere. */
    static final String PKG2 = "com.example.othergame";

    /**
     * Set by start and read by stop, so stop needs a start before it in the same test.
     */
    private static LocalServer server;
    /** The game launched by start(), in front. */
    static ActivityController<GameActivity> game;

    /**
     * Only static helpers; no instances.
     */
    private KeyMapRig() {
    }

    /**
     * Starts everything in a fixed order and returns the service once both games' key maps are
     * loaded and PKG has been launched in front.
     */
    static KeyMapManagerService start() throws Exception {
        // Resets the singletons first, so the ratio read on the next line comes from a new
        // KeyMapConfigManager and not from an earlier test's instance.
        freshProcess();
        // The same ratio string is the JSON key of each stored map and the ratio of every key
        // position, so the stored maps answer the ratio the client asks for.
        String ratio = KeyMapConfigManager.getInstance().getMainRatio();
        File data = Files.createTempDirectory("keymap-server").toFile();
        File keyMaps = new File(data, "keymaps/6");
        // All three creations must succeed, and && stops at the first failure; mkdirs also returns
        // false if a directory already exists.
        assertTrue(keyMaps.mkdirs() && new File(data, "earn").mkdirs() && new File(data, "earn/rules.properties").createNewFile());
        for (String pkg : new String[] {PKG, PKG2}) {
            // Each game's file holds one JSON object with a single member: the ratio mapped to the
            // serialized KeyMapConfig.
            JsonObject byRatio = new JsonObject();
            byRatio.add(ratio, new Gson().toJsonTree(cloudKeyMap(pkg, ratio)));
            Files.write(new File(keyMaps, pkg + ".json").toPath(), byRatio.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The server is started on port 0 and reports its address, which is then set as the host
        // property before any request is made.
        server = new LocalServer(data, new File(data, "ledger.json")).start(0);
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
        // XApp bound the service at start; it is created once the main looper runs
        idle();
        // Read only after the idle, because the service is created while the main looper runs.
        KeyMapManagerService service = KeyMapManagerService.get();
        // The request is handled on the service's work looper; awaitWork drains it so both maps
        // are in place before the game is launched.
        KeyMapClient.getInstance().requestCloudKeyMapConfig(new String[] {PKG, PKG2}, true, true);
        awaitWork(service);
        // Launched last, so the game comes to the front with its cloud key map already loaded.
        game = launch(PKG);
        return service;
    }

    /** The process-wide singletons start as in a new process. */
    public static void freshProcess() {
        // Nulling these static fields makes each singleton start empty the next time it is asked
        // for; PackageStateHelper's field gets a new instance instead of null.
        ReflectionHelpers.setStaticField(KeyMapConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ViewManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayDirectlyConvertHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PackageStateHelper.class, "INSTANCE", new PackageStateHelper());
    }

    /**
     * Installs a game in the virtual space, launches it as LaunchAppHelper does and builds the
     * Activity that its launch intent names, as the host would: the game comes to the front.
     */
    public static ActivityController<GameActivity> launch(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // This path is the one passed to CoreManager.installPackage below.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, GameActivity.class.getName());
        // Registers the Activity with a MAIN/LAUNCHER filter under the game's package, so the
        // launch below can resolve an entry component.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // The install into the virtual space must succeed before launchApp can start the game;
        // both results are asserted.
        assertTrue(CoreManager.get().installPackage(info.applicationInfo.sourceDir, null).isSuccess);
        assertTrue(AppLaunchManager.get().launchApp(0, pkg, false));
        // launchApp only records a started intent on the shadow application; the controller builds
        // GameActivity from that intent and runs setup, taking it through create, start and resume
        // to visible.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // past the float window's delayed focus call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** The work the service's thread has begun ends before the server goes, not in the next test. */
    static void stop() {
        // Drains the work looper first; stopping the server while a fetch is still queued would
        // leave that work to run against no server during the next test.
        awaitWork(KeyMapManagerService.get());
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        server.stop();
    }

    /**
     * Handle mode 0: button A and both sticks; keyboard mode 1 (current): Q and a WASD pad of
     * radius 180 (shown at scale 0.8), the others radius 60;
     * smart mode 2: one smart key.
     */
    static KeyMapConfig cloudKeyMap(String pkg, String ratio) {
        // One config with version 1, mode 1 current and transparency 0.6; both games share it,
        // apart from the x position of the Q key.
        KeyMapConfig config = new KeyMapConfig();
        config.pkgName = pkg;
        config.version = 1;
        config.currentMode = 1;
        config.transparent = 0.6f;
        // Mode 0: key A at (0.9, 0.8) of type 0, plus types 6 and 7 with no name or code, at (0.2,
        // 0.7) and (0.7, 0.5).
        config.modeList.add(mode(0, key(0, "A", 96, 0.9f, 0.8f, ratio), key(6, "", 0, 0.2f, 0.7f, ratio),
                key(7, "", 0, 0.7f, 0.5f, ratio)));
        // Mode 1: Q of type 0 at x 0.8 for PKG and 0.4 for any other package; types 1 to 4 (A, W,
        // D, S) all share (0.2, 0.6), which is where the direction pad is drawn.
        config.modeList.add(mode(1, key(0, "Q", 45, PKG.equals(pkg) ? 0.8f : 0.4f, 0.7f, ratio), key(1, "A", 29, 0.2f, 0.6f, ratio),
                key(2, "W", 51, 0.2f, 0.6f, ratio), key(3, "D", 32, 0.2f, 0.6f, ratio), key(4, "S", 47, 0.2f, 0.6f, ratio)));
        config.modeList.add(mode(2, key(12, "F", 34, 0.5f, 0.8f, ratio)));
        return config;
    }

    /**
     * Wraps the given keys in a ModeConfig, keeping the order they are passed in.
     */
    private static ModeConfig mode(int mode, KeyInfo... keys) {
        ModeConfig modeConfig = new ModeConfig();
        modeConfig.mode = mode;
        Collections.addAll(modeConfig.keyList, keys);
        return modeConfig;
    }

    /**
     * Builds one key with a single position at the given ratio; the name is used for both keyName
     * and keyDesc.
     */
    private static KeyInfo key(int type, String name, int keyCode, float x, float y, String ratio) {
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.type = type;
        keyInfo.keyName = name;
        keyInfo.keyDesc = name;
        keyInfo.keyCode = keyCode;
        // Types 1 to 4 get radius 180 and every other type gets 60; for example, W of type 2 gets
        // 180, while Q of type 0 and the smart key of type 12 get 60.
        keyInfo.radius = type >= 1 && type <= 4 ? 180 : 60;
        KeyPosInfo pos = new KeyPosInfo();
        pos.x = x;
        pos.y = y;
        pos.ratio = ratio;
        keyInfo.keyPosList.add(pos);
        return keyInfo;
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for what the service has queued on its work looper. */
    public static void awaitWork(KeyMapManagerService service) {
        // Runs the tasks due on the service's own looper; work that the service posts with a delay
        // is not run by this call.
        shadowOf(service.getWorkLooper()).idle();
    }

    /** The newest overlay window of this type, or null. */
    public static <T extends View> T window(Class<T> type) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        T found = null;
        // Walks every view added to the window manager and keeps the last one that matches, which
        // is what makes the result the newest window.
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }

    /** The overlay window that holds a view with this id, or null. */
    static View windowWith(int id) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // Returns the first window root whose subtree holds the id.
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    static List<BaseView> keys(KeyMapView keyMapView, int mode) {
        List<BaseView> keys = new ArrayList<>();
        // Looks only at direct children and keeps those whose defaultState equals the mode, in
        // child order; an unknown mode gives an empty list.
        for (int i = 0; i < keyMapView.getChildCount(); i++) {
            View child = keyMapView.getChildAt(i);
            if (child instanceof BaseView && ((BaseView) child).defaultState == mode) {
                keys.add((BaseView) child);
            }
        }
        return keys;
    }

    /**
     * Returns the first key of that type within the mode, or null; the tests cast key(view, 1, 1)
     * to CompassView, so the pad is expected to carry type 1 in mode 1.
     */
    static BaseView key(KeyMapView keyMapView, int mode, int type) {
        for (BaseView key : keys(keyMapView, mode)) {
            if (key.type == type) {
                return key;
            }
        }
        return null;
    }

    /** Picks a game mode in the editor's mode list, opened from the toolbar. */
    static void chooseMode(ViewGroup settingView, int mode) {
        // Opens the mode list from the toolbar first; the loop then clicks every item that carries
        // the mode, and the final idle lets the switch take effect.
        click(settingView, R.id.btn_mode);
        ViewGroup modes = settingView.findViewById(R.id.support_game_mode);
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (((CustomGameModeItemView) modes.getChildAt(i)).mode == mode) {
                modes.getChildAt(i).performClick();
            }
        }
        idle();
    }

    static void click(ViewGroup root, int id) {
        // A missing id makes findViewById return null, so this throws a NullPointerException
        // instead of passing silently.
        root.findViewById(id).performClick();
        idle();
    }
}
