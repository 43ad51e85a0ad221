package com.melsavio.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melsavio.ad.callback.AdCallback;
import com.melsavio.ad.callback.AdEventListener;
import com.melsavio.ad.callback.BannerCallback;
import com.melsavio.ad.helper.BannerAdHelper;
import com.melsavio.ad.helper.FacebookAdHelper;
import com.melsavio.ad.helper.InterstitialAdHelper;
import com.melsavio.ad.helper.NativeAdmobAdHelper;
import com.melsavio.ad.helper.RewardedVideoAdHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Process-wide front for the ad helpers. Consent must resolve before ads are initialized; until
 * then isInitialized() is false, and banner, native and show calls return without effect.
 */
public class AdManager {

    /**
     * Each helper copies this into its static DEBUG field when that class loads, so set it before
     * any helper is first used.
     */
    public static boolean debugMode;

    private static AdManager INSTANCE = new AdManager();
    private AdConfig adConfig;

    public static final int DEFAULT_NATIVE_COUNT = 2;

    private boolean initialized = false;
    private AdEventListener adListener;
    /**
     * Activity opened after the user picks the ad-free option in the consent form; it must be set
     * before the form can close that way.
     */
    public Class<?> targetActivityClass;
    /**
     * Runs once when initialization completes and is then cleared. Set it after that point and it
     * never runs.
     */
    public Runnable pendingAction;
    private ConsentForm consentForm;
    /**
     * When true, the consent flow is skipped and ads are personalized.
     */
    public boolean consentDisabled = false;
    /**
     * Read by createAdRequestBuilder. When false, every request built afterwards asks for
     * non-personalized ads.
     */
    public boolean personalizedAds = true;

    public static final String PREFS_NAME = "sp_ad_custom";

    private static final String TAG = "AdManager";

    public static final String[] TEST_DEVICE_IDS = new String[]{
            "A77C963EC50E4A9B49D88A038FE3F524", "2A23ED34FB95E05D0865267D851B71A0",
            "1FC0E9E6568BA938785F05C862A21CD9", "253ECA63E25EA070C26003DD09ABA949",
            "FED0EDB740703E7F93D7FFD8F7884A8E", "B701069D64408CA42CC3349DF3B59033",
            "0DE82C177599131C473A3157B64D2A65", "E8A5D01EEEB50E185B40BF14EBA9BCE9",
            "106B8DA4423EDFD960DFB89F608EA6B6", "ABF6279AAB3BBC28F47EA996574B4651",
            "DA5580CE9734B3329F9B462CB83C400B"};

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null context does nothing. Initialization may finish later, after consent, so adConfig is
     * stored first because initAds reads the app id from it.
     */
    public void init(Context context, AdConfig adConfig, boolean loadInterstitial) {
        if (context == null) {
            return;
        }
        this.adConfig = adConfig;

        requestConsent(context, loadInterstitial);
    }

    private void requestConsent(final Context context, final boolean loadInterstitial) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true so the first launch always asks the consent service. The cached answer
        // lets later launches outside the EEA skip it.
        boolean inEEA = prefs.getBoolean("in_eea", true);

        if (!inEEA || consentDisabled) {
            personalizedAds = true;
            initAds(context, loadInterstitial);
            return;
        }

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);

        final ConsentInfoUpdateListener listener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Caches the location result for the check above on the next launch.
                prefs.edit().putBoolean("in_eea", consentInformation.isRequestLocationInEeaOrUnknown()).commit();
                // User's consent status successfully updated.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    personalizedAds = true;
                    initAds(context, loadInterstitial);
                    return;
                }
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    personalizedAds = true;
                    initAds(context, loadInterstitial);

                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    personalizedAds = false;
                    initAds(context, loadInterstitial);

                } else {
                    // prepare consent form
                    URL privacyUrl = null;
                    try {
                        privacyUrl = new URL("http://www.publisher.example/en_US/policy");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // privacyUrl stays null if the URL fails to parse.
                    consentForm = new ConsentForm.Builder(context, privacyUrl)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    // For a finishing activity no form is shown, and ads stay
                                    // uninitialized until init() is called again.
                                    if (context instanceof Activity) {
                                        if (((Activity) context).isFinishing())
                                            return;
                                    }

                                    consentForm.show();
                                }

                                @Override
                                public void onConsentFormOpened() {
                                    // Consent form was displayed.
                                }

                                @Override
                                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    // The ad-free choice still initializes ads and then opens
                                    // targetActivityClass. Any status other than the three handled
                                    // here leaves ads uninitialized.
                                    if (userPrefersAdFree) {
                                        personalizedAds = false;
                                        initAds(context, loadInterstitial);
                                        context.startActivity(new Intent(context, targetActivityClass));
                                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                                        personalizedAds = true;
                                        initAds(context, loadInterstitial);

                                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                        personalizedAds = false;
                                        initAds(context, loadInterstitial);
                                    }

                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {
                                    // A form error falls back to non-personalized ads, as no
                                    // consent was given, rather than leaving ads uninitialized.
                                    personalizedAds = false;
                                    initAds(context, loadInterstitial);
                                }
                            })
                            .withPersonalizedAdsOption()
                            .withNonPersonalizedAdsOption()
                            .withAdFreeOption()
                            .build();

                    consentForm.load();
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the consent service cannot be reached, the user may be in the EEA and has not
                // consented, so non-personalized ads are used.
                personalizedAds = false;
                initAds(context, loadInterstitial);
            }
        };

        // The answer arrives in the listener above; init() has already returned by then. The
        // publisher id is the one in the app id ("ca-app-pub-XXXX~YYYY" gives "pub-XXXX").
        String publisherId = adConfig.getAppId().replaceFirst("^ca-app-", "").replaceFirst("~.*$", "");
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, listener);
    }

    /**
     * Every consent path ends here. initialized is set only here, and the pending action is
     * cleared after it runs so it fires once.
     */
    private void initAds(Context context, boolean loadInterstitial) {
        if (context == null) {
            return;
        }
        MobileAds.initialize(context, adConfig.getAppId());
        initialized = true;

        //预先加载一条插页广告
        if (loadInterstitial) {
            AdManager.getInstance().loadInterstitial(context);
        }

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void loadBanner(Context context, String adUnitId, ViewGroup adViewContainer, int width, int height, BannerCallback callback) {
        BannerAdHelper.loadBanner(context, adUnitId, adViewContainer, width, height, callback);
    }

    public void loadBanner(Context context, String adUnitId, ViewGroup adViewContainer, int width, int height) {
        loadBanner(context, adUnitId, adViewContainer, width, height, null);
    }

    /**
     * Zero width and height make the helper use SMART_BANNER.
     */
    public void loadBanner(Context context, String adUnitId, ViewGroup adViewContainer) {
        loadBanner(context, adUnitId, adViewContainer, 0, 0, null);
    }

    //load a insterstitial ad
    public void loadInterstitial(Context context) {
        InterstitialAdHelper.loadInterstitial(context);
    }

    /**
     * Does nothing before initialization. If no ad is ready it requests one instead of showing.
     */
    public void showInterstitial(Context context) {
        InterstitialAdHelper.showInterstitial(context);
    }

    public void reloadInterstitial(Context context) {
        InterstitialAdHelper.reloadInterstitial(context);
    }

    public boolean isInterstitialLoaded() {
        return InterstitialAdHelper.isLoaded();
    }

    /**
     * Returns without loading until initialization has finished.
     */
    public void loadNativeAds(Context context, String unitId, int requestCount) {
        NativeAdmobAdHelper.loadNativeAds(context, unitId, requestCount);
    }

    public void renderNativeAds(Context context, final ViewGroup adViewsContainer, int showCount, AdCallback callback) {
        NativeAdmobAdHelper.renderNativeAds(context, adViewsContainer, showCount, callback);
    }

    public void loadFacebookAd(Context context, String placementId, int requestCount) {
        FacebookAdHelper.getInstance().loadFacebookAd(context, placementId, requestCount);
    }

    public void showFacebookAd(String placementId, ViewGroup container) {
        FacebookAdHelper.getInstance().showFacebookAd(placementId, container);
    }

    public void preloadFacebookAd(String placementId) {
        FacebookAdHelper.getInstance().preloadFacebookAd(placementId);
    }

    //admob ads listener
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    public AdEventListener getAdListener() {
        return adListener;
    }

    //rewarded video ads
    public void loadRewardedVideo(Context context, String adUnitId) {
        RewardedVideoAdHelper.loadRewardedVideo(context, adUnitId);
    }

    public void setRewardedVideoListener(RewardedVideoAdListener listener) {
        RewardedVideoAdHelper.setRewardedVideoListener(listener);
    }

    public void showRewardedVideo() {
        RewardedVideoAdHelper.showRewardedVideo();
    }

    public boolean isRewardedVideoLoaded() {
        return RewardedVideoAdHelper.isRewardedVideoLoaded();
    }

    /**
     * Every ad format builds its request here, so the consent choice applies to all of them. The
     * "npa" extra set to "1" asks AdMob for non-personalized ads.
     */
    public AdRequest.Builder createAdRequestBuilder() {
        if (personalizedAds) {
            return new AdRequest.Builder();
        }
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }

}
