package com.tencent.mobileqq.sb.mepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.stub.StubConfig;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.fakelocation.ChooseLocationActivity;
import com.tencent.mobileqq.sb.handlecorrecte.CorrecteActivity;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.mepage.adapter.AppKeyMapSwitchAdapter;
import com.tencent.mobileqq.sb.mepage.misc.KeymapSwitchManager;
import com.tencent.mobileqq.sb.mepage.misc.ShellStatusMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Me page's jobs, started from the Me page of XActivity as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {
    private static final String GAME_ONE = "com.example.game.one";
    private static final String GAME_TWO = "com.example.game.two";

    private Application app;
    private XActivity xActivity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> singleton : new Class<?>[]{GameListManager.class, AdConfigManager.class,
                KeymapSwitchManager.class, ShellStatusMonitor.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        CoreManager.get().setStarted(true);
    }

    @After
    public void tearDown() {
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void gameManageSwitchesKeyMapAndReordersTheHomeGrid() {
        installHostApp(GAME_ONE, "Game One");
        installHostApp(GAME_TWO, "Game Two");
        GameListManager.getInstance().setGameList(games(GAME_ONE, GAME_TWO));
        ReflectionHelpers.setStaticField(GameListManager.class, "instance", null);
        KeyMapManagerService service = Robolectric.setupService(KeyMapManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyMapManagerService.class), service.onBind(null));
        KeyMapClient.getInstance().bindService(app);
        startXActivity();

        Intent intent = clickRow(R.id.layout_manage_game);
        assertEquals(GameManageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GameManageActivity> manage = Robolectric.buildActivity(GameManageActivity.class, intent).setup();
        RecyclerView list = manage.get().findViewById(R.id.recycler_view);
        AppKeyMapSwitchAdapter adapter = (AppKeyMapSwitchAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 3);
        layout(list);
        // a title row, then the two games with their switches on
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Game One", ((TextView) first.findViewById(R.id.text_app_name)).getText().toString());
        assertTrue(((Switch) first.findViewById(R.id.switch_control)).isChecked());

        first.findViewById(R.id.layout_keymap_switch_root).performClick();
        assertEquals(1, KeyMapClient.getInstance().getDisableKeyMapSet2().size());
        assertEquals(GAME_ONE, KeyMapClient.getInstance().getDisableKeyMapSet2().get(0));

        // drag Game One's handle below Game Two
        View handle = first.findViewById(R.id.game_manage_sort_iv);
        handle.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 5, 5, 0));
        adapter.onItemMove(1, 2);
        manage.pause();
        idle();
        assertEquals(GAME_TWO, GameListManager.getInstance().getGameList().get(0).packageName);
        assertEquals(GAME_ONE, GameListManager.getInstance().getGameList().get(1).packageName);
        List<String> grid = homeGridNames();
        assertTrue(grid.toString(), grid.indexOf("Game Two") >= 0 && grid.indexOf("Game Two") < grid.indexOf("Game One"));
    }

    @Test
    public void noAdsPurchaseCancelledChangesNothingAndPaidMakesTheAppAdFree() {
        startXActivity();
        Intent intent = clickRow(R.id.image_no_ad);
        ActivityController<NoAdActivity> noAd = Robolectric.buildActivity(NoAdActivity.class, intent).setup();
        idle();
        NoAdActivity activity = noAd.get();
        assertEquals("us$0.99", text(activity, R.id.one_mon_price));
        assertEquals("us$1.99", text(activity, R.id.three_mon_price));
        assertEquals("us$2.99", text(activity, R.id.six_mon_price));
        assertEquals("us$5.99", text(activity, R.id.life_time_price));

        activity.findViewById(R.id.subscribe_btn).performClick();
        idle();
        assertFalse(AdConfigManager.getInstance().isUserPaid());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.subscribed_state).getVisibility());

        BillingClient.approveNextPurchaseForTest(app);
        activity.findViewById(R.id.life_time_layout).performClick();
        activity.findViewById(R.id.subscribe_btn).performClick();
        idle();
        assertTrue(AdConfigManager.getInstance().isUserPaid());
        assertFalse(AdConfigManager.getInstance().isAdEnabled(AdType.HOMEPAGE_BANNER.number()));
        assertFalse(activity.findViewById(R.id.subscribe_btn).isEnabled());
        View me = meFragment().getView();
        assertEquals(View.GONE, me.findViewById(R.id.image_no_ad).getVisibility());
        assertEquals("Subscribed", visibleTexts(me.findViewById(R.id.layout_remove_ad)).get(1));
    }

    @Test
    public void billingSyncStillRunsAfterTheViewIsRebuilt() {
        BillingClient.recordPurchaseForTest(app, BillingClient.SkuType.SUBS, "remove_ad_one_month");
        ActivityController<XActivity> controller = startXActivity();
        assertTrue(AdConfigManager.getInstance().isUserPaid());

        AdConfigManager.getInstance().setUserPaid(false);
        controller.recreate();
        xActivity = controller.get();
        idle();
        assertTrue(AdConfigManager.getInstance().isUserPaid());
    }

    @Test
    public void googleServicesUnlock() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
        startXActivity();
        Intent intent = clickRow(R.id.layout_add_gms);
        assertEquals(AddGmsActivity.class.getName(), intent.getComponent().getClassName());

        // without the addon: the download step
        AddGmsActivity noAddon = Robolectric.buildActivity(AddGmsActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, noAddon.findViewById(R.id.download_add_on_layout).getVisibility());

        // with the addon, not bought: the pay step
        PackageInfo addon = installHostApp(StubConfig.ADDON_PACKAGE_NAME, "Addon");
        addon.versionCode = 404;
        shadowOf(app.getPackageManager()).installPackage(addon);
        ActivityController<AddGmsActivity> controller = Robolectric.buildActivity(AddGmsActivity.class, intent).setup();
        idle();
        AddGmsActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gms_unlock_layoug).getVisibility());
        assertEquals("Pay us$1.45 to unlock", text(activity, R.id.gms_unlock_btn));
        activity.findViewById(R.id.gms_unlock_btn).performClick();
        idle();
        assertFalse(SupremeHelper.isGmsInstalled());

        // bought: unlocking installs Google services in the space, then signs in
        BillingClient.recordPurchaseForTest(app, BillingClient.SkuType.INAPP, "google_framework");
        ActivityController<AddGmsActivity> bought = Robolectric.buildActivity(AddGmsActivity.class, intent).setup();
        waitFor(SupremeHelper::isGmsInstalled);
        bought.pause().resume();
        waitFor(() -> bought.get().findViewById(R.id.gms_unlock_success_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowsOpenTheirScreens() {
        startXActivity();
        assertEquals(CorrecteActivity.class.getName(),
                clickRow(R.id.layout_handle_correcte).getComponent().getClassName());
        assertEquals(ChooseLocationActivity.class.getName(),
                clickRow(R.id.layout_fake_location).getComponent().getClassName());

        Intent rate = clickRow(R.id.layout_evaluate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        Intent about = clickRow(R.id.layout_about);
        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0", text(aboutActivity, R.id.text_version));

        // advanced mode: its row shows on API 21-25 only; the engine is not activated
        Intent activation = clickRow(R.id.layout_advance_mode);
        Activity activationActivity = Robolectric.buildActivity(ActivationActivity.class, activation).setup().get();
        assertEquals("Not activated", text(activationActivity, R.id.text_activation_state));
        assertEquals(View.GONE, activationActivity.findViewById(R.id.text_activation_code).getVisibility());
    }

    @Test
    public void exitStopsTheEngineAndEndsTheProcess() {
        startXActivity();
        CoreManager.get().onAppLaunched(GAME_ONE, 0);
        meFragment().getView().findViewById(R.id.layout_exit).performClick();
        assertTrue(xActivity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(CoreManager.get().isAppRunning(GAME_ONE, 0));
        assertFalse(CoreManager.get().isStarted());
    }

    private ActivityController<XActivity> startXActivity() {
        ActivityController<XActivity> controller = Robolectric.buildActivity(XActivity.class).setup();
        xActivity = controller.get();
        xActivity.showPage(XActivity.PAGE_ME);
        idle();
        return controller;
    }

    private MeFragment meFragment() {
        for (android.support.v4.app.Fragment fragment : xActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        throw new AssertionError("no Me page");
    }

    /** Clicks a Me-page row and returns the screen it opened. */
    private Intent clickRow(int id) {
        meFragment().getView().findViewById(id).performClick();
        idle();
        Intent intent = shadowOf(xActivity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    private List<String> homeGridNames() {
        View grid = xActivity.findViewById(R.id.layout_game_launcher);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) grid).getChildCount(); i++) {
            TextView name = ((android.view.ViewGroup) grid).getChildAt(i).findViewById(R.id.text_app_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The texts a row shows (the row itself may be hidden by the ad config). */
    private static List<String> visibleTexts(View row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            collect(((android.view.ViewGroup) row).getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private PackageInfo installHostApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static List<AppInfo> games(String... packages) {
        List<AppInfo> list = new ArrayList<>();
        for (String pkg : packages) {
            AppInfo info = new AppInfo();
            info.packageName = pkg;
            list.add(info);
        }
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work on background threads (jdeferred, the engine) ends on the main looper. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
