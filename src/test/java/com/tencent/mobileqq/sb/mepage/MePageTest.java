/*
 * Exercises the rows of XActivity's Me page end to end. Each test starts MeRig, clicks a row,
 * builds the screen from the intent the click produced, and checks both that screen and the state
 * the app keeps in its managers. Outside systems are replaced in process: Robolectric shadows
 * stand in for the package manager, the BillingClient stub and its test hooks for billing, and a
 * LocalServer reached through ServerConfig's host property for updates, while the key-map service
 * is bound locally. setUp marks the engine started, and tearDown clears the killed-process record
 * and the host property.
 */
package com.tencent.mobileqq.sb.mepage;

import static com.tencent.mobileqq.sb.mepage.MeRig.idle;
import static com.tencent.mobileqq.sb.mepage.MeRig.text;
import static com.tencent.mobileqq.sb.mepage.MeRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melsavio.net.ServerConfig;
import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.stub.StubConfig;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.fakelocation.ChooseLocationActivity;
import com.tencent.mobileqq.sb.handlecorrecte.CorrecteActivity;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.mepage.adapter.AppKeyMapSwitchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The Me page's jobs, each started from the Me page of XActivity. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {
    private static final String GAME_ONE = "com.example.game.one";
    private static final String GAME_TWO = "com.example.game.two";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with the engine marked as started; the exit test checks that it ends
        // stopped.
        CoreManager.get().setStarted(true);
    }

    @After
    public void tearDown() {
        ShadowProcess.clearKilledProcesses();
        System.clearProperty(ServerConfig.HOST_PROPERTY);
    }

    @Test
    public void gameManageSwitchesKeyMapAndReordersTheHomeGrid() {
        // Both games are installed so their labels resolve, and the game list holds them in the
        // order One, Two.
        installHostApp(GAME_ONE, "Game One");
        installHostApp(GAME_TWO, "Game Two");
        GameListManager.getInstance().setGameList(games(GAME_ONE, GAME_TWO));
        // The real service runs in process and its binder is handed out for bind requests, so
        // KeyMapClient's bindService reaches it.
        KeyMapManagerService service = Robolectric.setupService(KeyMapManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyMapManagerService.class), service.onBind(null));
        KeyMapClient.getInstance().bindService(app);
        MeRig rig = MeRig.start();

        Intent intent = rig.click(R.id.layout_manage_game);
        assertEquals(GameManageActivity.class.getName(), intent.getComponent().getClassName());
        // XActivity is paused as if covered by the manage page.
        rig.controller.pause();
        ActivityController<GameManageActivity> manage = Robolectric.buildActivity(GameManageActivity.class, intent).setup();
        RecyclerView list = manage.get().findViewById(R.id.recycler_view);
        AppKeyMapSwitchAdapter adapter = (AppKeyMapSwitchAdapter) list.getAdapter();
        // Three items, a title row at position 0 and then the two games, present once loading
        // ends.
        waitFor(() -> adapter.getItemCount() == 3);
        // RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would give null without these calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // a title row, then the two games with their switches on
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Game One", ((TextView) first.findViewById(R.id.text_app_name)).getText().toString());
        assertTrue(((Switch) first.findViewById(R.id.switch_control)).isChecked());

        // Clicking the row turns its switch off, so Game One becomes the only package with key
        // mapping disabled.
        first.findViewById(R.id.layout_keymap_switch_root).performClick();
        assertEquals(1, KeyMapClient.getInstance().getDisableKeyMapSet().size());
        assertEquals(GAME_ONE, KeyMapClient.getInstance().getDisableKeyMapSet().get(0));

        // Game One's handle is dragged below Game Two
        first.findViewById(R.id.game_manage_sort_iv).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Adapter positions count the title row, so moving 1 to 2 puts Game One after Game Two.
        adapter.onItemMove(1, 2);
        // The new order is checked only once the manage page has paused and the main looper is
        // idle.
        manage.pause();
        idle();
        // The game list holds no title row, so Game Two is now at index 0.
        assertEquals(GAME_TWO, GameListManager.getInstance().getGameList().get(0).packageName);
        List<String> grid = homeGridNames(rig);
        // Game Two must appear in the home grid and before Game One; on failure the message shows
        // the whole grid.
        assertTrue(grid.toString(), grid.indexOf("Game Two") >= 0 && grid.indexOf("Game Two") < grid.indexOf("Game One"));
    }

    @Test
    public void noAdsPurchaseCancelledChangesNothingAndPaidMakesTheAppAdFree() {
        MeRig rig = MeRig.start();
        Intent intent = rig.click(R.id.image_no_ad);
        NoAdActivity activity = Robolectric.buildActivity(NoAdActivity.class, intent).setup().get();
        // The stub's querySkuDetailsAsync answers with an empty list, so these four prices do not
        // come from billing.
        idle();
        assertEquals("us$0.99", text(activity, R.id.one_mon_price));
        assertEquals("us$1.99", text(activity, R.id.three_mon_price));
        assertEquals("us$2.99", text(activity, R.id.six_mon_price));
        assertEquals("us$5.99", text(activity, R.id.life_time_price));

        // No purchase is approved yet, so the stub ends this flow with USER_CANCELED and nothing
        // changes.
        activity.findViewById(R.id.subscribe_btn).performClick();
        idle();
        assertFalse(AdConfigManager.getInstance().isUserPaid());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.subscribed_state).getVisibility());

        // Only the next flow is approved, because the stub removes the flag once that flow goes
        // ahead.
        BillingClient.approveNextPurchaseForTest(app);
        activity.findViewById(R.id.life_time_layout).performClick();
        activity.findViewById(R.id.subscribe_btn).performClick();
        idle();
        assertTrue(AdConfigManager.getInstance().isUserPaid());
        // Paying turns the home banner ad off as well as marking the user paid.
        assertFalse(AdConfigManager.getInstance().isAdEnabled(AdType.HOMEPAGE_BANNER.number()));
        assertFalse(activity.findViewById(R.id.subscribe_btn).isEnabled());
        // The Me page updates too: the no-ad icon is gone and the remove-ad row's second visible
        // text reads Subscribed.
        View me = rig.me().getView();
        assertEquals(View.GONE, me.findViewById(R.id.image_no_ad).getVisibility());
        assertEquals("Subscribed", rowTexts(me.findViewById(R.id.layout_remove_ad)).get(1));
    }

    @Test
    public void billingSyncStillRunsAfterTheViewIsRebuilt() {
        // The purchase is recorded before XActivity starts, so its billing check at start finds an
        // owned subscription.
        BillingClient.recordPurchaseForTest(app, BillingClient.SkuType.SUBS, "remove_ad_one_month");
        MeRig rig = MeRig.start();
        assertTrue(AdConfigManager.getInstance().isUserPaid());

        // The flag is cleared by hand and then the activity is recreated; being paid again
        // afterwards shows that the check ran from the rebuilt view.
        AdConfigManager.getInstance().setUserPaid(false);
        rig.controller.recreate();
        idle();
        assertTrue(AdConfigManager.getInstance().isUserPaid());
    }

    @Test
    public void googleServicesUnlock() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
        MeRig rig = MeRig.start();
        Intent intent = rig.click(R.id.layout_add_gms);
        assertEquals(AddGmsActivity.class.getName(), intent.getComponent().getClassName());
        // XActivity is paused and stopped, as when a full-screen page covers it.
        rig.controller.pause().stop();
        // each frame moves the clock a minute, so the 20,000 s loading spin runs in a few hundred frames
        ShadowChoreographer.setFrameDelay(Duration.ofMinutes(1));

        // without the addon: the download step
        AddGmsActivity noAddon = Robolectric.buildActivity(AddGmsActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, noAddon.findViewById(R.id.download_add_on_layout).getVisibility());

        // with the addon, not bought: the pay step, and paying is cancelled
        PackageInfo addon = installHostApp(StubConfig.ADDON_PACKAGE_NAME, "Addon");
        // installHostApp installs without a version, so the addon is installed again with
        // versionCode 404 and the package manager reports that version.
        addon.versionCode = 404;
        shadowOf(app.getPackageManager()).installPackage(addon);
        AddGmsActivity activity = Robolectric.buildActivity(AddGmsActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gms_unlock_layoug).getVisibility());
        assertEquals("Pay us$1.45 to unlock", text(activity, R.id.gms_unlock_btn));
        // No purchase is approved, so the stub cancels the flow and Google services stay absent.
        activity.findViewById(R.id.gms_unlock_btn).performClick();
        idle();
        assertFalse(SupremeHelper.isGmsInstalled());

        // bought: unlocking installs Google services in the space, then sign-in comes back
        BillingClient.recordPurchaseForTest(app, BillingClient.SkuType.INAPP, "google_framework");
        // Owning google_framework before the page is built makes the install start on its own,
        // without a click.
        ActivityController<AddGmsActivity> bought = Robolectric.buildActivity(AddGmsActivity.class, intent).setup();
        waitFor(SupremeHelper::isGmsInstalled);
        // Pausing and resuming lets the page check the installed state again, after which the
        // success layout shows.
        bought.pause().resume();
        waitFor(() -> bought.get().findViewById(R.id.gms_unlock_success_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void googleServicesInstallThatFailsStopsTheSpinAndFreesBack() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
        PackageInfo addon = installHostApp(StubConfig.ADDON_PACKAGE_NAME, "Addon");
        addon.versionCode = 404;
        shadowOf(app.getPackageManager()).installPackage(addon);
        BillingClient.recordPurchaseForTest(app, BillingClient.SkuType.INAPP, "google_framework");
        // The next install of Google services is made to fail.
        SupremeHelper.failNextGmsInstallForTest();
        // bought: the install starts with the page, under the spinner
        AddGmsActivity activity = Robolectric.buildActivity(AddGmsActivity.class).setup().get();
        // The page is opened with no intent, the addon and purchase already in place; the spinner
        // layout going away marks the end of the failed install.
        waitFor(() -> activity.findViewById(R.id.gms_initializing_layout).getVisibility() == View.GONE);
        assertFalse(SupremeHelper.isGmsInstalled());
        activity.findViewById(R.id.gms_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsTheNewVersionOrTheLatestOne() throws Exception {
        // A server on the default data with an empty ledger of its own, and the host property
        // points the app at it.
        LocalServer server = new LocalServer(new File("stubs/localserver/data"), tmp.newFile()).start(0);
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
        MeRig rig = MeRig.start();
        // finally stops the server even when an assertion fails, so no server outlives the test.
        try {
            rig.click(R.id.layout_update);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogFactory.UpdateFoundDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The default data offers versionCode 2, shown as version 1.1 of 12.00 MB.
            assertEquals("Latest version: 1.1", text(dialog, R.id.latest_version));
            assertEquals("Size: 12.00MB", text(dialog, R.id.package_size));
            assertTrue(text(dialog, R.id.update_content).contains("Faster key mapping."));
        } finally {
            server.stop();
        }

        // a server whose newest version is this one
        File data = tmp.newFolder();
        // A second data folder is built from copies of the default files, with only the update
        // file changed.
        copy("earn/rules.properties", data);
        copy("app/update.json", data);
        File update = new File(data, "app/update.json");
        // A plain text replace that relies on the file holding exactly "versionCode":2 with no
        // spaces; otherwise the file is left as it was.
        Files.write(update.toPath(), new String(Files.readAllBytes(update.toPath()), StandardCharsets.UTF_8)
                .replace("\"versionCode\":2", "\"versionCode\":1").getBytes(StandardCharsets.UTF_8));
        // The local variable now holds the second server, so the finally below stops this one.
        server = new LocalServer(data, tmp.newFile()).start(0);
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
        try {
            rig.click(R.id.layout_update);
            // With versionCode 1 the server offers nothing newer, and the page answers with a
            // toast naming version 1.0 instead of the dialog.
            waitFor(() -> "Latest version: 1.0".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void rowsOpenTheirScreens() {
        MeRig rig = MeRig.start();
        assertEquals(CorrecteActivity.class.getName(),
                rig.click(R.id.layout_handle_correcte).getComponent().getClassName());
        assertEquals(ChooseLocationActivity.class.getName(),
                rig.click(R.id.layout_fake_location).getComponent().getClassName());

        Intent rate = rig.click(R.id.layout_evaluate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens the store page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        Activity about = Robolectric.buildActivity(AboutActivity.class, rig.click(R.id.layout_about)).setup().get();
        // The About page shows version 1.0, the same one the update toast names.
        assertEquals("Version 1.0", text(about, R.id.text_version));

        // advanced mode (its row shows on API 21-25 only): the engine is not activated
        Intent intent = rig.click(R.id.layout_advance_mode);
        Activity activation = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        // The activation code is hidden while the engine is not activated.
        assertEquals("Not activated", text(activation, R.id.text_activation_state));
        assertEquals(View.GONE, activation.findViewById(R.id.text_activation_code).getVisibility());
    }

    @Test
    public void exitStopsTheEngineAndEndsTheProcess() {
        MeRig rig = MeRig.start();
        // A game is marked running in user 0, so the exit has something to stop.
        CoreManager.get().onAppLaunched(GAME_ONE, 0);
        rig.me().getView().findViewById(R.id.layout_exit).performClick();
        // The page finishes at once; the process kill comes later.
        assertTrue(rig.activity.isFinishing());
        // Runs main-looper work delayed by up to 300 ms, then polls for the kill, which may come
        // from another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(CoreManager.get().isAppRunning(GAME_ONE, 0));
        assertFalse(CoreManager.get().isStarted());
    }

    private static List<String> homeGridNames(MeRig rig) {
        // Names are taken in child order, so a name's index is its position in the home grid.
        ViewGroup grid = rig.activity.findViewById(R.id.layout_game_launcher);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.text_app_name);
            // Children without a name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The texts a row shows (the row itself may be hidden by the ad config). */
    private static List<String> rowTexts(View row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            // Hidden and gone children are skipped, so an index into the result counts only
            // visible texts.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                // Nested groups are walked depth first, which keeps the texts in child order.
                texts.addAll(rowTexts(child));
            }
        }
        return texts;
    }

    /**
     * The label is set as nonLocalizedLabel, so the package manager can give it without any
     * resources. The info is returned so a caller can change it and install it again.
     */
    private PackageInfo installHostApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Only packageName is set; the other AppInfo fields keep their defaults.
     */
    private static List<AppInfo> games(String... packages) {
        List<AppInfo> list = new ArrayList<>();
        for (String pkg : packages) {
            AppInfo info = new AppInfo();
            info.packageName = pkg;
            list.add(info);
        }
        return list;
    }

    /**
     * The copy keeps the name's relative path under toDir and creates missing folders. Files.copy
     * throws when the target already exists, so each name can be copied only once per folder.
     */
    private static void copy(String name, File toDir) throws Exception {
        File to = new File(toDir, name);
        to.getParentFile().mkdirs();
        Files.copy(new File("stubs/localserver/data", name).toPath(), to.toPath());
    }
}
