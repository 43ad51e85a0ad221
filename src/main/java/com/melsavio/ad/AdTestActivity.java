package com.melsavio.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Test screen whose three buttons drive banner, interstitial and native ads through the shared
 * AdManager singleton.
 */
public class AdTestActivity extends Activity implements View.OnClickListener {

    private LinearLayout nativeBannerGroup;
    private LinearLayout bannerGroup;
    private LinearLayout parentLayout;

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static final String ADMOB_NATIVE_ID = "YOUR_ADMOB_NATIVE_ID";

    public static final String FACEBOOK_PLACEMENT_1 = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static final String FACEBOOK_PLACEMENT_2 = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    public static final String FACEBOOK_PLACEMENT_3 = "YOUR_FACEBOOK_PLACEMENT_ID_3";
    public static final String FACEBOOK_PLACEMENT_4 = "YOUR_FACEBOOK_PLACEMENT_ID_4";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_test_layout);

        parentLayout = findViewById(R.id.parentview);
        bannerGroup = findViewById(R.id.banner_group);
        nativeBannerGroup = findViewById(R.id.native_banner_group);

        parentLayout.findViewById(R.id.add_banner).setOnClickListener(this);
        parentLayout.findViewById(R.id.show_intestitial).setOnClickListener(this);
        parentLayout.findViewById(R.id.native_banner_ad).setOnClickListener(this);
        initAdManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Until AdManager has finished consent and initialization the native
        // load returns at once, so an early resume may load nothing.
        AdManager.getInstance().loadNativeAds(AdTestActivity.this, ADMOB_NATIVE_ID, 3);
    }

    private void initAdManager() {

        AdConfig adConfig = new AdConfig()
                .setAppId(ADMOB_APP_ID)
                .setAdUnitId(ADMOB_INTERSTITIAL_ID);

        // Passing true also preloads an interstitial once consent resolves.
        AdManager.getInstance().init(this, adConfig, true);
        AdManager.getInstance().loadInterstitial(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_banner) {

            // Each loadBanner call empties the container before adding its own view, so only the
            // second banner below stays attached.
            bannerGroup.removeAllViews();
            AdManager.getInstance().loadBanner(this, ADMOB_BANNER_ID, bannerGroup);
            AdManager.getInstance().loadBanner(this, ADMOB_BANNER_ID, bannerGroup);

        } else if (view.getId() == R.id.show_intestitial) {
            AdManager.getInstance().showInterstitial(this);
        } else if (view.getId() == R.id.native_banner_ad) {
            // Shows every ad collected by the latest native load. With a null callback the views
            // are only added to the container.
            AdManager.getInstance().renderNativeAds(this, nativeBannerGroup, 2, null);
        }
    }
}
