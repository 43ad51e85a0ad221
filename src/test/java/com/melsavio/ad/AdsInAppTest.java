/*
 * Drives the whole app under Robolectric to check the ad layer end to end. Each test writes an ad
 * config file, hands it to AdConfigManager's config listener and stores the EEA flag in
 * AdManager's preferences, and only then starts XActivity, so ads start from that state. Screens
 * are then opened and their ad slots, list rows or dialogs are inspected. MobclickAgent's recorded
 * event ids show whether the game launch and the ad shows happened, and in what order. Singleton
 * state such as no-fill units and the paid flag is reset after every test.
 */
package com.melsavio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.tencent.mobileqq.sb.XActivity;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AdType;
import com.tencent.mobileqq.sb.homepage.AddAppActivity;
import com.tencent.mobileqq.sb.homepage.ConnectStatusActivity;
import com.tencent.mobileqq.sb.homepage.bean.AdItem;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.homepage.widget.SuggestNoADDialog;
import com.tencent.mobileqq.sb.mepage.GameManageActivity;
import com.tencent.mobileqq.sb.mepage.NoAdActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad layer as the app joins it: XActivity starts the ads, the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsInAppTest {

    /**
     * Ad config shared by the launch and consent tests, with ads switched on overall and the
     * launch interstitial switched on.
     */
    private static final String LAUNCH_AD = "{\"enabled\":true,\"launchAppInterstitial\":{\"enabled\":true,\"adPercent\":1}}";

    /**
     * Runs after every test, so that a no-fill unit or a paid user set by one test cannot carry
     * into the next through the singletons. Both launch units are made to fill again and the paid
     * flag is cleared.
     */
    @After
    public void fillEveryUnit() {
        MobileAds.setNoFillForTest(AdIdUtils.get().getLaunchAppRewardId(), false);
        MobileAds.setNoFillForTest(AdIdUtils.get().getLaunchAppInterstitialId(), false);
        AdConfigManager.getInstance().setUserPaid(false);
    }

    /** The online ad config arrives, then the app starts; with inEea false no consent is asked. */
    private static XActivity startApp(String adConfig, boolean inEea) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The config goes through a file because the listener is given a file path, not the JSON
        // text.
        File file = new File(app.getFilesDir(), "ad_config");
        try (FileWriter out = new FileWriter(file)) {
            out.write(adConfig);
        }
        // Calling the listener directly makes AdConfigManager take the config now, before
        // XActivity exists, so the activity's start already sees it.
        AdConfigManager.getInstance().getConfigListener().onConfigUpdated("ad_config", 1, file.getPath());
        // commit writes synchronously, unlike apply, so in_eea is stored before XActivity's start
        // decides whether to ask for consent.
        app.getSharedPreferences(AdManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("in_eea", inEea).commit();
        XActivity activity = Robolectric.setupActivity(XActivity.class);
        // Runs the work the activity's start posted to the main looper, so ad loads and dialogs it
        // queued are done before the test looks at them.
        ShadowLooper.idleMainLooper();
        // The first launch check ever shows no ad.
        AdConfigManager.getInstance().isAdEnabled(AdType.LAUNCHAPP_INTERSTITIAL.number());
        // Events from start-up are dropped, so events() returns only the ids raised by the test's
        // own steps.
        MobclickAgent.clearEvents();
        return activity;
    }

    private static List<String> events() {
        // Collects ids in recorded order, so tests can compare indexOf positions to check that one
        // event came before another.
        List<String> ids = new ArrayList<>();
        for (MobclickAgent.Event event : MobclickAgent.getEvents()) {
            ids.add(event.id);
        }
        return ids;
    }

    private static AppInfo game() {
        // A minimal app entry for launchWithAd, with only the package and the label set.
        AppInfo game = new AppInfo();
        game.packageName = "com.example.game";
        game.appName = "Game";
        return game;
    }

    private static View bannerIn(Activity activity) {
        // Idling first lets a banner load posted by the screen's creation finish. The result is
        // null unless the slot is visible and holds exactly one child, so a hidden slot and an
        // empty slot both count as no banner.
        ShadowLooper.idleMainLooper();
        ViewGroup slot = activity.findViewById(com.tencent.mobileqq.sb.R.id.layout_ad_1);
        return slot.getVisibility() == View.VISIBLE && slot.getChildCount() == 1 ? slot.getChildAt(0) : null;
    }

    @Test
    public void bannerSlotsShowALoadedBannerUnlessTheUserPaid() throws Exception {
        // Both banner slots are enabled, and the EEA flag is false, so ads start without a consent
        // step.
        startApp("{\"enabled\":true,\"inputDeviceBanner\":{\"enabled\":true},\"gameManageBanner\":{\"enabled\":true}}", false);
        View banner = bannerIn(Robolectric.setupActivity(ConnectStatusActivity.class));
        assertTrue(banner instanceof AdView);
        // One child inside the AdView checks that the banner is not an empty frame.
        assertEquals(1, ((AdView) banner).getChildCount());
        assertTrue(bannerIn(Robolectric.setupActivity(GameManageActivity.class)) instanceof AdView);

        // Paying is set after ads have started, so it takes effect when a screen builds its slot
        // and not only at app start.
        AdConfigManager.getInstance().setUserPaid(true);
        assertNull(bannerIn(Robolectric.setupActivity(ConnectStatusActivity.class)));
    }

    @Test
    public void theFeaturedPageShowsTheNativeBannerTheAppLoaded() throws Exception {
        XActivity activity = startApp("{\"enabled\":true,\"homepageBanner\":{\"enabled\":true}}", false);
        // The featured fragment's wrapper holds the one native banner loaded during startApp.
        ViewGroup wrapper = activity.getFeatureappFragment().getView().findViewById(com.tencent.mobileqq.sb.R.id.layout_ad_wrapper);
        assertEquals(1, wrapper.getChildCount());
    }

    @Test
    public void aLoadedInterstitialShowsAndTheGameStartsWhenItCloses() throws Exception {
        // The reward unit gets no fill, so only the interstitial is available and the launch must
        // take the interstitial route.
        MobileAds.setNoFillForTest(AdIdUtils.get().getLaunchAppRewardId(), true);
        XActivity activity = startApp(LAUNCH_AD, false);
        assertTrue(AdManager.getInstance().isInterstitialLoaded());

        activity.getHomeFragment().launchWithAd(game());
        // The game must not start synchronously, because the launch waits for the ad to close.
        assertFalse(events().contains("LAUNCH_APP"));
        ShadowLooper.idleMainLooper();
        List<String> events = events();
        // The check needs AD_INTERSTITIAL_SHOW present and before LAUNCH_APP. If LAUNCH_APP is
        // missing, indexOf gives -1, no index is below it, and the check fails too.
        assertTrue(events.toString(), events.indexOf("AD_INTERSTITIAL_SHOW") >= 0
                && events.indexOf("AD_INTERSTITIAL_SHOW") < events.indexOf("LAUNCH_APP"));
    }

    @Test
    public void addAppListShowsNativeAdRowsAtTheirPositions() throws Exception {
        // Installs five packages, each both present and resolvable for the MAIN/LAUNCHER intent,
        // so the add-app list has apps to show.
        for (int i = 0; i < 5; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = info.packageName;
            launcher.activityInfo.name = "Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        startApp("{\"enabled\":true,\"addappBanner\":{\"enabled\":true}}", false);

        // The app list loads in the calling thread instead of a background one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddAppActivity activity = Robolectric.setupActivity(AddAppActivity.class);
        ShadowLooper.idleMainLooper();
        // The adapter's data mixes app rows and native ad rows.
        List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) activity
                .findViewById(com.tencent.mobileqq.sb.R.id.recycler_view)).getAdapter()).getData();
        // Five apps plus two AdItem rows make seven, with ads at indices 0 and 3 and an app at
        // index 1.
        assertEquals(7, rows.size());
        assertTrue(rows.get(0) instanceof AdItem);
        assertTrue(rows.get(3) instanceof AdItem);
        assertFalse(rows.get(1) instanceof AdItem);
    }

    @Test
    public void onTheGoogleChannelAWatchedVideoStartsTheGameAndASkippedOneSuggestsNoAds() throws Exception {
        // The interstitial unit gets no fill, so the launch falls back to the rewarded video.
        MobileAds.setNoFillForTest(AdIdUtils.get().getLaunchAppInterstitialId(), true);
        XActivity activity = startApp(LAUNCH_AD, false);
        assertFalse(AdManager.getInstance().isInterstitialLoaded());

        activity.getHomeFragment().launchWithAd(game());
        // A tip dialog appears first. Tapping its continue button plays the video, and once the
        // video is watched the game launches.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(com.tencent.mobileqq.sb.R.id.text_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(events().toString(), events().contains("LAUNCH_APP"));

        MobclickAgent.clearEvents();
        // Repeats the same check startApp makes before returning, so the second launch starts from
        // the same state as the first.
        AdConfigManager.getInstance().isAdEnabled(AdType.LAUNCHAPP_INTERSTITIAL.number());
        activity.getHomeFragment().launchWithAd(game());
        // Set before continue is tapped, so the video that the tap starts closes early. No launch
        // is recorded, and the latest dialog must be the no-ads suggestion.
        RewardedVideoAd.closeNextEarlyForTest();
        ShadowDialog.getLatestDialog().findViewById(com.tencent.mobileqq.sb.R.id.text_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(events().contains("LAUNCH_APP"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuggestNoADDialog);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentFormDecidesAdFreeOrNonPersonalisedAds() throws Exception {
        // With in_eea true, start-up shows the consent form as an AlertDialog.
        XActivity activity = startApp(LAUNCH_AD, true);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral choice opens NoAdActivity. Ads requested afterwards carry npa "1" in the
        // AdMob extras, which asks for non-personalised ads.
        form.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NoAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", AdManager.getInstance().createAdRequestBuilder().build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A second start in the same test shows a fresh form. Choosing the negative button still
        // initialises AdManager, and its requests are also non-personalised.
        startApp(LAUNCH_AD, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.getInstance().isInitialized());
        assertEquals("1", AdManager.getInstance().createAdRequestBuilder().build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaAConsentServiceThatCannotBeReachedLeavesAdsNonPersonalised() throws Exception {
        // The next consent status update fails. The empty config is enough here because only
        // initialisation and the request extras are checked.
        ConsentInformation.failNextUpdateForTest();
        startApp("{}", true);
        assertTrue(AdManager.getInstance().isInitialized());
        assertEquals("1", AdManager.getInstance().createAdRequestBuilder().build()
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void launchingAGameAndBuyingNoAdsReportTheirEvents() throws Exception {
        // With an empty config no ad step is taken, so launchWithAd records LAUNCH_APP at once.
        XActivity activity = startApp("{}", false);
        activity.getHomeFragment().launchWithAd(game());
        assertTrue(events().contains("LAUNCH_APP"));

        // The next purchase is approved, so tapping subscribe completes the purchase and should
        // report PURCHASE_SUCCESS with the one-month SKU id.
        BillingClient.approveNextPurchaseForTest(RuntimeEnvironment.getApplication());
        NoAdActivity noAd = Robolectric.setupActivity(NoAdActivity.class);
        ShadowLooper.idleMainLooper();
        noAd.findViewById(com.tencent.mobileqq.sb.R.id.subscribe_btn).performClick();
        ShadowLooper.idleMainLooper();
        boolean reported = false;
        for (MobclickAgent.Event event : MobclickAgent.getEvents()) {
            // The OR keeps reported true once any event matches, however many events follow.
            reported |= event.id.equals("PURCHASE_SUCCESS") && "remove_ad_one_month".equals(event.attributes.get("SkuId"));
        }
        assertTrue(events().toString(), reported);
    }
}
