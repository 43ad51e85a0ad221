/*
 * Exercises the key-map service as the app reaches it, with KeyMapClient and a direct binding.
 * setUp waits for the startup online-config request, then starts a LocalServer over the stub data
 * directory with a new temporary ledger file. It points ServerConfig.HOST_PROPERTY at that server,
 * idles the main looper so the startup binding connects, and rebuilds the KeyMapConfigManager
 * singleton. Tests then call the client or the bound interface and run idleWork before asserting,
 * because the stores queue their work and delayed saves on the service's work looper. tearDown
 * clears the property and stops the server.
 */
package com.tencent.mobileqq.sb.czkeymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.melsavio.net.ServerConfig;
import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.helper.VersionControlHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyMapConfigManager;
import com.tencent.mobileqq.shell.utils.ChannelUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The key-map service as the app reaches it: XApp binds it at start, KeyMapClient calls it through
 * its binder; calls KeyMapClient has no wrapper for go through a binding of the test's own. The
 * local server stands in for the key-map cloud and the online config. A 16:9 landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class KeyMapManagerServiceTest {
    /**
     * Package names whose key maps the tests fetch from the local server.
     */
    private static final String GAME_A = "com.tencent.ig";
    private static final String GAME_B = "com.mobile.legends";
    private static final String GAME_C = "com.tencent.tmgp.sgame";

    /**
     * A process-wide singleton, shared by every test.
     */
    private final KeyMapClient client = KeyMapClient.getInstance();
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // what XApp asked of the online config at start has run, before the server is there
        CountDownLatch started = new CountDownLatch(1);
        // Waits up to 30 seconds for the startup request to finish. The await result is not
        // checked, so setUp continues even after a timeout.
        OnlineConfigManager.getInstance().requestUpdate(false, started::countDown);
        started.await(30, TimeUnit.SECONDS);
        server = new LocalServer(new File("stubs/localserver/data"),
                new File(System.getProperty("java.io.tmpdir"), "ledger-" + System.nanoTime() + ".json")).start(0);
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
        // the binding XApp asked for comes up on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // a fresh key-map store, as in a new process
        ReflectionHelpers.setStaticField(KeyMapConfigManager.class, "instance", null);
        KeyMapConfigManager.getInstance().init();
        idleWork();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        server.stop();
    }

    /** Runs what the stores queued on the service's work looper, their 500 ms saves included. */
    private static void idleWork() {
        // Moves the work looper's clock on by one second, which covers the 500 ms delayed saves.
        shadowOf(KeyMapManagerService.get().getWorkLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Binds with BIND_AUTO_CREATE. The connection is only delivered when the main looper idles, so
     * bound[0] is set by the time asInterface runs. Disconnects are ignored, and no test unbinds.
     */
    private KeyMapManager bind() {
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(app, KeyMapManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return KeyMapManager.KeyMapManagerStub.asInterface(bound[0]);
    }

    @Test
    public void perAppSwitchTurnsKeyMappingOffAndOn() throws Exception {
        String pkg = "com.example.switched";
        KeyMapManager service = bind();

        // Turning the switch off puts the package in the client's disable set and makes the
        // service report it as disabled. Turning it on undoes both.
        client.setEnableKeyMapApp(pkg, false);
        assertTrue(client.getDisableKeyMapSet().contains(pkg));
        assertFalse(service.isKeyMapEnabled(pkg));

        client.setEnableKeyMapApp(pkg, true);
        assertFalse(client.getDisableKeyMapSet().contains(pkg));
        assertTrue(service.isKeyMapEnabled(pkg));
    }

    @Test
    public void gamepadSavedTwiceKeepsOneUpdatedEntryAndIsHeard() {
        AtomicInteger heard = new AtomicInteger();
        client.addGamePadConfigChangeCallback(new IGamePadConfigChangeCallback.Stub() {
            @Override
            public void onGamePadConfigChange() {
                heard.incrementAndGet();
            }
        });
        GamePadInfo first = new GamePadInfo();
        first.deviceId = "pad-descriptor";
        first.keyCodeA = 96;
        // Both saves use the same deviceId, so one entry remains, holding the later keyCode 97.
        // The change callback fires once per save, for a count of 2.
        client.saveGamePadInfo(first);
        GamePadInfo again = new GamePadInfo();
        again.deviceId = "pad-descriptor";
        again.keyCodeA = 97;
        client.saveGamePadInfo(again);
        idleWork();

        List<GamePadInfo> pads = new ArrayList<>();
        for (GamePadInfo pad : client.getGamePadInfos()) {
            if ("pad-descriptor".equals(pad.deviceId)) {
                pads.add(pad);
            }
        }
        assertEquals(1, pads.size());
        assertEquals(97, pads.get(0).keyCodeA);
        assertEquals(2, heard.get());
    }

    @Test
    public void adConfigAndPaidFlagGateEachSlot() throws Exception {
        AdConfigManager ads = AdConfigManager.getInstance();
        // The low 16 bits of nanoTime plus 1 give a version from 1 to 65536 that varies from run
        // to run.
        int version = (int) (System.nanoTime() & 0xffff) + 1;
        // Ads are on overall, the homepage banner is on and the game-manage banner is off. Slot 3
        // is missing from the JSON, so it reads as disabled.
        client.updateAdConfig2(version, "{\"enabled\":true,\"homepageBanner\":{\"enabled\":true},"
                + "\"gameManageBanner\":{\"enabled\":false}}", false);
        assertTrue(ads.isAdEnabled(AdType.HOMEPAGE_BANNER.number()));
        assertFalse(ads.isAdEnabled(AdType.GAME_MANAGE_BANNER.number()));
        assertFalse(ads.isAdEnabled(3));

        // the online config's "ad_config" (server: game manage on, input device off)
        CountDownLatch fetched = new CountDownLatch(1);
        // A forced online refresh. The server's ad_config then overrides the game-manage and
        // input-device slots.
        OnlineConfigManager.getInstance().requestUpdate(true, fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertTrue(ads.isAdEnabled(AdType.GAME_MANAGE_BANNER.number()));
        assertFalse(ads.isAdEnabled(AdType.INPUT_DEVICE_BANNER.number()));

        // With the third argument true every banner is off, and the no-ads button follows
        // isGoogleChannel. Passing false again brings the homepage banner back.
        client.updateAdConfig2(1, "", true);
        assertFalse(ads.isAdEnabled(AdType.HOMEPAGE_BANNER.number()));
        assertFalse(ads.isAdEnabled(AdType.GAME_MANAGE_BANNER.number()));
        assertEquals(ChannelUtils.isGoogleChannel(), ads.isAdEnabled(AdType.NOADS_BUTTON.number()));
        client.updateAdConfig2(1, "", false);
        assertTrue(ads.isAdEnabled(AdType.HOMEPAGE_BANNER.number()));
    }

    @Test
    public void foregroundChangeOfLaunchedGameReachesPackageStateCallback() throws Exception {
        String pkg = "com.example.foreground";
        KeyMapManager service = bind();
        // The callback can arrive on another thread, hence the synchronized list and the latch.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch activated = new CountDownLatch(1);
        service.registerPackageStateCallback(new IPackageStateCallback.IPackageStateCallbackStub() {
            @Override
            public void onPackageStateChanged(String packageName, boolean state) {
                if (pkg.equals(packageName)) {
                    heard.add(packageName + ":" + state);
                    activated.countDown();
                }
            }
        });

        // The first notify comes before the package was launched and is not heard. Only the
        // second, sent after onPackageOutsideLaunched, reaches the callback, so exactly one
        // "pkg:true" entry is expected.
        service.notifyPackageStateChanged(pkg, true);
        client.onPackageOutsideLaunched(pkg);
        service.notifyPackageStateChanged(pkg, true);

        assertTrue(activated.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(pkg + ":true"), heard);
        assertEquals(pkg, client.getRunningApp());
    }

    @Test
    public void cloudKeyMapsAreFetchedOnceWithinCacheTimeAndMappedToScreenPixels() {
        client.requestCloudKeyMapConfig(new String[]{GAME_A, GAME_B}, false, true);
        idleWork();

        KeyMapConfig pubg = client.getKeyMapConfig(GAME_A);
        assertEquals(GAME_A, pubg.pkgName);
        assertEquals(GAME_B, client.getKeyMapConfig(GAME_B).pkgName);
        KeyInfo key = pubg.getCurModeConfig().keyList.get(0);
        KeyMappingInfo mapping = client.getKeyMappingInfo(GAME_A).get(0);
        assertEquals(key.keyCode, mapping.keyCode);
        assertEquals(key.type, mapping.direction);
        // Cloud positions are fractions of the screen. On the 640 by 360 dp mdpi screen dp equal
        // pixels, so a fraction of 0.5 maps to x = 320, within 0.5 pixels.
        assertEquals(key.keyPosList.get(0).x * 640, mapping.x, 0.5f);
        assertEquals(key.keyPosList.get(0).y * 360, mapping.y, 0.5f);

        // within the 8 hours the cloud is not asked again, unless forced
        client.requestCloudKeyMapConfig(new String[]{GAME_C}, false, true);
        idleWork();
        assertNull(client.getKeyMapConfig(GAME_C));
        // Only the forced request reaches the cloud within the cache time, so GAME_C appears only
        // after this call.
        client.requestCloudKeyMapConfig(new String[]{GAME_C}, true, true);
        idleWork();
        assertNotNull(client.getKeyMapConfig(GAME_C));
    }

    @Test
    public void localEditReplacesCloudKeyMapUntilCleared() {
        client.requestCloudKeyMapConfig(new String[]{GAME_A}, true, true);
        idleWork();
        // The first key of the first mode as fetched from the cloud. Clearing a local edit must
        // bring this value back.
        int cloudKey = client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode;
        AtomicInteger heard = new AtomicInteger();
        client.addKeyMapChangeCallback(new IKeyMapChangeCallback.Stub() {
            @Override
            public void onKeyMapChange() {
                heard.incrementAndGet();
            }
        });

        saveEdit(GAME_A, 99);
        assertTrue(client.isLocalKeyMapExist());
        assertEquals(99, client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode);
        assertTrue(heard.get() > 0);
        // Clearing the one game's local key map reverts its key to the cloud value.
        assertTrue(client.clearLocalKeyMapConfigs(new String[]{GAME_A}));
        assertEquals(cloudKey, client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode);

        saveEdit(GAME_A, 98);
        // clearAll returns true when something was cleared and false once nothing is left.
        assertTrue(client.clearAllLocalKeyMapConfig());
        assertFalse(client.isLocalKeyMapExist());
        assertEquals(cloudKey, client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode);
        assertFalse(client.clearAllLocalKeyMapConfig());
    }

    /** The editor's save: the game's key map with its first key bound to keyCode. */
    private void saveEdit(String pkg, int keyCode) {
        // Edits the client's config object and saves it straight through the service instance,
        // skipping the binder.
        KeyMapConfig edited = client.getKeyMapConfig(pkg);
        edited.modeList.get(0).keyList.get(0).keyCode = keyCode;
        KeyMapManagerService.get().saveKeyMapConfig(edited);
        idleWork();
    }

    @Test
    public void updateLogClearsTheListedGamesLocalKeyMaps() throws Exception {
        client.requestCloudKeyMapConfig(new String[]{GAME_A, GAME_B, GAME_C}, true, true);
        idleWork();
        saveEdit(GAME_A, 99);
        saveEdit(GAME_B, 99);
        saveEdit(GAME_C, 99);
        // a fresh helper, its listener registered as XApp does
        ReflectionHelpers.setStaticField(VersionControlHelper.class, "INSTANCE", null);
        OnlineConfigManager.getInstance().addListener(VersionControlHelper.getInstance().getUpdateListener());

        // Starting XActivity triggers the version handling that fetches and applies the update
        // log.
        Robolectric.setupActivity(XActivity.class);

        // 600 ms later the log is fetched on the online-config thread, then applied on the main one
        long deadline = System.currentTimeMillis() + 30000;
        // Polls until GAME_A's edit is cleared or 30 seconds pass. Each round moves the main clock
        // 100 ms and sleeps 50 ms so the online-config thread can run.
        while (client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode == 99
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // the log lists GAME_C (version 5) and GAME_A (version 6); its version 4 entry, whose
        // changes are not a list, is skipped
        assertTrue(client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode != 99);
        assertTrue(client.getKeyMapConfig(GAME_C).modeList.get(0).keyList.get(0).keyCode != 99);
        // GAME_B is not in the log, so its edit stays.
        assertEquals(99, client.getKeyMapConfig(GAME_B).modeList.get(0).keyList.get(0).keyCode);
    }

    @Test
    public void updateLogArrivingAfterTheVersionWasHandledClearsNoLaterEdit() throws Exception {
        client.requestCloudKeyMapConfig(new String[]{GAME_A}, true, true);
        idleWork();
        ReflectionHelpers.setStaticField(VersionControlHelper.class, "INSTANCE", null);
        OnlineConfigManager.getInstance().addListener(VersionControlHelper.getInstance().getUpdateListener());
        // no local key map and no log yet: the version is handled at once
        Robolectric.setupActivity(XActivity.class);
        // The edit made after the version was handled must survive the log that arrives with the
        // forced refresh.
        saveEdit(GAME_A, 99);
        CountDownLatch fetched = new CountDownLatch(1);
        OnlineConfigManager.getInstance().requestUpdate(true, fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));

        Robolectric.setupActivity(XActivity.class);
        // Runs the main looper and then the work looper, so any clearing the second start queued
        // would show up before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleWork();
        assertEquals(99, client.getKeyMapConfig(GAME_A).modeList.get(0).keyList.get(0).keyCode);
    }
}
