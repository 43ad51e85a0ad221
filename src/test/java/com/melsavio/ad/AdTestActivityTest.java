/*
 * Drives AdTestActivity under Robolectric. Each test seeds the consent preference, starts the
 * activity and idles the main looper so posted ad callbacks run, then clicks its buttons and
 * checks the views and AdManager state. Per-unit no-fill switches let a test prove which unit a
 * format loads from, and the @After method resets them.
 */
package com.melsavio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTestActivityTest {

    @After
    public void fillEveryUnit() {
        // Resets both no-fill switches so one test's settings do not reach the next.
        MobileAds.setNoFillForTest(AdTestActivity.ADMOB_NATIVE_ID, false);
        MobileAds.setNoFillForTest(AdTestActivity.ADMOB_INTERSTITIAL_ID, false);
    }

    /** A returning user outside the EEA: init skips the consent request. */
    private static AdTestActivity start() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AdManager.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("in_eea", false).commit();
        return Robolectric.setupActivity(AdTestActivity.class);
    }

    @Test
    public void buttonsLoadABannerShowAnInterstitialAndRenderNativeAds() {
        AdTestActivity activity = start();
        // Running queued main-thread work lets initialization and the first interstitial load
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.getInstance().isInitialized());
        assertTrue(AdManager.getInstance().isInterstitialLoaded());

        activity.findViewById(R.id.add_banner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banners = activity.findViewById(R.id.banner_group);
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(1, banners.getChildCount());
        // One banner container, itself holding a single ad view.
        assertEquals(1, ((ViewGroup) banners.getChildAt(0)).getChildCount());

        // Clearing first means only events from this click are counted.
        MobclickAgent.clearEvents();
        activity.findViewById(R.id.show_intestitial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (MobclickAgent.Event event : MobclickAgent.getEvents()) {
            events.add(event.id);
        }
        // The message lists the recorded events when the assertion fails.
        assertTrue(events.toString(), events.contains("AD_INTERSTITIAL_SHOW"));
        // Closing the interstitial loads the next one.
        assertTrue(AdManager.getInstance().isInterstitialLoaded());

        activity.findViewById(R.id.native_banner_ad).performClick();
        ViewGroup natives = activity.findViewById(R.id.native_banner_group);
        // Three native ads are rendered, the first with the headline "Ad 1".
        assertEquals(3, natives.getChildCount());
        assertEquals("Ad 1", ((TextView) natives.getChildAt(0).findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void theInterstitialAndTheBannerLoadFromTheirOwnUnits() {
        // A unit serves only its own format: the native unit fills no interstitial,
        MobileAds.setNoFillForTest(AdTestActivity.ADMOB_NATIVE_ID, true);
        AdTestActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial still loads with the native unit empty, so it does not use that unit.
        assertTrue(AdManager.getInstance().isInterstitialLoaded());

        // and the interstitial unit no banner.
        MobileAds.setNoFillForTest(AdTestActivity.ADMOB_INTERSTITIAL_ID, true);
        activity.findViewById(R.id.add_banner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banners = activity.findViewById(R.id.banner_group);
        assertEquals(View.VISIBLE, banners.getVisibility());
        // A banner still appears with the interstitial unit empty, so the banner uses a unit other
        // than the interstitial's.
        assertEquals(1, ((ViewGroup) banners.getChildAt(0)).getChildCount());
    }
}
