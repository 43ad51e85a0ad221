/*
 * Runs the purchase screen for removing ads. It connects to Google Play Billing through
 * GoogleBillingUtils behind a loading dialog, and builds the UI only once SKU details arrive or
 * fail to load. After binding, it reads current purchases to find the active ad-free SKU, fills
 * the four plan prices from the SKU details, and listens for new purchases. A completed ad-free
 * purchase refreshes the screen, records the flag in AdFreeStore and sends a local
 * "action_removed_ad" broadcast. The view fields stay null until bindViews runs, so everything
 * that touches them must come after it, and onDestroy detaches every listener before
 * disconnecting.
 */
package com.tencent.mobileqq.sb.mepage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melsavio.ad.EventTracker;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.homepage.widget.LoadingDialog;
import com.tencent.mobileqq.shell.utils.AdFreeStore;
import com.tencent.mobileqq.shell.utils.GoogleBillingUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import np.ActivityGuard;

public class NoAdActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityGuard.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_ad);
        // The dialog stays up until a setup failure, a disconnect or a SKU details callback
        // dismisses it and sets the field to null. The null checks in those callbacks keep a later
        // callback from dismissing it a second time.
        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        loadingDialog.showLoading();
        billingUtils = new GoogleBillingUtils();
        // Nothing happens on a successful setup; the screen waits for the SKU details callbacks to
        // bind the views.
        billingSetupListener = new GoogleBillingUtils.SetupListener() {
            @Override
            public void onSetupFinished() {

            }

            @Override
            public void onSetupFailed(int responseCode) {
                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                    loadingDialog = null;
                }
                // A failed setup shows a toast and closes the screen, so bindViews is never
                // reached on this path.
                showInitError();
            }

            @Override
            public void onServiceDisconnected() {
                // A disconnect only hides the dialog; it neither binds the views nor finishes the
                // activity.
                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                    loadingDialog = null;
                }
            }
        };
        // skuDetailsListener is already non-null here although it is declared further down,
        // because field initializers run when the activity object is constructed, before onCreate.
        // Both listeners are attached before connect() is called.
        billingUtils.addSetupListener(billingSetupListener);
        billingUtils.addSkuDetailsListener(skuDetailsListener);
        billingUtils.connect();
    }

    private static final String TAG = "NoAdActivity";

    private TextView backText;
    private TextView subscribedState;
    private LinearLayout oneMonLayout;
    private TextView oneMonPrice;
    private LinearLayout threeMonLayout;
    private TextView threeMonPrice;
    private TextView threeMonOriginalPrice;
    private LinearLayout sixMonLayout;
    private TextView sixMonPrice;
    private TextView sixMonOriginalPrice;
    private LinearLayout lifeTimeLayout;
    private TextView lifeTimePrice;
    private TextView lifeTimeOriginalPrice;
    private TextView subscribeBtn;
    private TextView euConsentLink;

    /**
     * SKU sent to billing when subscribe is tapped; only selectPlan sets it, always to one of the
     * four plan strings.
     */
    private String selectedSku;
    /**
     * activeSku and autoRenew describe the ad-free purchase picked by refreshSubscriptionState.
     * They stay null and false when none is found, and autoRenew decides whether activeSku is
     * passed to purchaseSubs.
     */
    private String activeSku = null;
    private boolean autoRenew = false;
    private ConsentForm consentForm;
    private LoadingDialog loadingDialog;

    private GoogleBillingUtils billingUtils;
    private GoogleBillingUtils.SetupListener billingSetupListener;
    /**
     * Registered only by refreshPurchases, after the views are bound, because a confirmed purchase
     * writes to the button and price views.
     */
    private GoogleBillingUtils.PurchaseListener purchaseListener = new GoogleBillingUtils.PurchaseListener() {
        @Override
        public void onPurchaseCompleted(List<Purchase> purchases) {
            // confirmed becomes true if any returned purchase has an ad-free SKU; a null or empty
            // list leaves it false and nothing else happens.
            boolean confirmed = false;
            if (purchases != null) {
                if (purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (AdFreeStore.isAdFreeSku(purchase.getSku())) {
                            confirmed = true;
                        }
                    }
                }
            }

            // The screen is refreshed from billingUtils' purchase list before the flag is stored
            // and the broadcast is sent. LocalBroadcastManager delivers only to receivers in this
            // process.
            if (confirmed) {
                refreshSubscriptionState();
                updatePrices();
                EventTracker.logEvent(NoAdActivity.this, "pay_removed_ad_success");
                AdFreeStore.setAdRemoved(true);
                LocalBroadcastManager instance = LocalBroadcastManager.getInstance(NoAdActivity.this);
                Intent i = new Intent();
                i.setAction("action_removed_ad");
                instance.sendBroadcast(i);
            }
        }

        // A failed purchase gives no feedback; the screen stays as it was.
        @Override
        public void onPurchaseFailed(int responseCode) {

        }
    };

    /**
     * Every outcome here ends in bindViews, so the screen is built whether the details arrive,
     * fail or are unavailable. If a callback fires more than once, each bindViews call finds the
     * views again, resets the selection to the one-month plan and runs refreshPurchases again.
     */
    private GoogleBillingUtils.SkuDetailsListener skuDetailsListener = new GoogleBillingUtils.SkuDetailsListener() {
        @Override
        public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList, String sku) {
            // only proceed once all required billing state bits are set
            if ((billingUtils.stateFlags & 0x110) == 0x110) {
                // When the flag test above fails, the dialog stays visible and nothing is bound
                // until a later call passes it.
                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                    loadingDialog = null;
                }
                bindViews();
            }
        }

        @Override
        public void onSkuDetailsFailed(int responseCode, String sku) {
            // A failure still binds the views. updatePrices then shows its fixed fallback prices
            // if the list has no ad-free details, or leaves the layout text if the list is null.
            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
                loadingDialog = null;
            }
            bindViews();
        }

        @Override
        public void onSkuDetailsUnavailable(String sku) {
            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
                loadingDialog = null;
            }
            bindViews();
        }
    };

    private void showInitError() {
        Toast.makeText(this, getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Must run before selectPlan, refreshSubscriptionState and updatePrices, which all dereference
     * the view fields without null checks.
     */
    private void bindViews() {
        backText = (TextView) findViewById(R.id.back_text);
        subscribedState = (TextView) findViewById(R.id.subscribed_state);
        // The subscribed label starts hidden; only updatePrices shows it, when a SKU detail
        // matches activeSku.
        subscribedState.setVisibility(View.INVISIBLE);
        oneMonLayout = (LinearLayout) findViewById(R.id.one_mon_layout);
        oneMonPrice = (TextView) findViewById(R.id.one_mon_price);
        threeMonLayout = (LinearLayout) findViewById(R.id.three_mon_layout);
        threeMonPrice = (TextView) findViewById(R.id.three_mon_price);
        threeMonOriginalPrice = (TextView) findViewById(R.id.three_mon_original_price);
        sixMonLayout = (LinearLayout) findViewById(R.id.six_mon_layout);
        sixMonPrice = (TextView) findViewById(R.id.six_mon_price);
        sixMonOriginalPrice = (TextView) findViewById(R.id.six_mon_original_price);
        lifeTimeLayout = (LinearLayout) findViewById(R.id.life_time_layout);
        lifeTimePrice = (TextView) findViewById(R.id.life_time_price);
        lifeTimeOriginalPrice = (TextView) findViewById(R.id.life_time_original_price);
        subscribeBtn = (TextView) findViewById(R.id.subscribe_btn);
        euConsentLink = (TextView) findViewById(R.id.eu_consent_link);

        // The one-month plan becomes the default selection every time the views are bound.
        selectPlan(1);
        // setFlags replaces the paint's flags, so anti-aliasing is set together with
        // strike-through to keep it on.
        threeMonOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        sixMonOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        lifeTimeOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        backText.setOnClickListener(this);
        oneMonLayout.setOnClickListener(this);
        threeMonLayout.setOnClickListener(this);
        sixMonLayout.setOnClickListener(this);
        lifeTimeLayout.setOnClickListener(this);
        subscribeBtn.setOnClickListener(this);
        // When the "in_eea" preference is absent or false, the consent link keeps its layout
        // visibility and gets no click handler.
        boolean isEu = getSharedPreferences("sp_ad_custom", MODE_PRIVATE).getBoolean("in_eea", false);
        if (isEu) {
            euConsentLink.setVisibility(View.VISIBLE);
            // Here setFlags leaves only the underline flag, so the next call turns anti-aliasing
            // back on.
            euConsentLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            euConsentLink.getPaint().setAntiAlias(true);
            euConsentLink.setOnClickListener(this);
        }

        // Runs last because refreshSubscriptionState and updatePrices need subscribeBtn, the price
        // views and subscribedState bound above.
        refreshPurchases();
    }

    /**
     * Builds a consent form that offers both personalized and non-personalized ads, then loads it.
     * The form is shown from onConsentFormLoaded, and its result and errors are ignored.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.app-vendor.example/en_US/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Loading is asynchronous, so the activity may already be finishing when
                        // the form is ready; in that case the form is not shown.
                        if (!isFinishing()) {
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.one_mon_layout:
                selectPlan(1);
                break;
            case R.id.three_mon_layout:
                selectPlan(2);
                break;
            case R.id.six_mon_layout:
                selectPlan(3);
                break;
            case R.id.life_time_layout:
                selectPlan(4);
                break;
            case R.id.subscribe_btn:

                // The lifetime SKU is bought as a one-time in-app product and every other plan as
                // a subscription. For a subscription, the current SKU goes in the third argument
                // only when it auto-renews (for example remove_ad_one_month with autoRenew true
                // while buying six months); otherwise null is passed.
                if (TextUtils.equals(selectedSku, "octopus_adfree_version")) {
                    billingUtils.purchaseInApp(this, selectedSku, null);
                } else {
                    billingUtils.purchaseSubs(this, selectedSku, autoRenew ? activeSku : null);
                }
                break;
            case R.id.eu_consent_link:
                showConsentForm();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four cards to the gray background, then marks the chosen one blue and stores its
     * SKU. Indexes 1 to 3 pick the month plans; any other value, including 4, picks the lifetime
     * SKU.
     */
    private void selectPlan(int index) {
        oneMonLayout.setBackgroundResource(R.drawable.rectangle_gray_left);
        threeMonLayout.setBackgroundResource(R.drawable.rectangle_gray_left);
        sixMonLayout.setBackgroundResource(R.drawable.rectangle_gray_left);
        lifeTimeLayout.setBackgroundResource(R.drawable.rectangle_gray_left);
        if (index == 1) {
            selectedSku = "remove_ad_one_month";
            oneMonLayout.setBackgroundResource(R.drawable.rectangle_blue);
        } else if (index == 2) {
            selectedSku = "remove_ad_three_month";
            threeMonLayout.setBackgroundResource(R.drawable.rectangle_blue);
        } else if (index == 3) {
            selectedSku = "remove_ad_six_month";
            sixMonLayout.setBackgroundResource(R.drawable.rectangle_blue);
        } else {
            selectedSku = "octopus_adfree_version";
            lifeTimeLayout.setBackgroundResource(R.drawable.rectangle_blue);
        }
    }

    /**
     * Picks activeSku from billingUtils.getPurchases(). Owning the lifetime SKU wins outright and
     * disables the subscribe button at 0.3 alpha.
     */
    private void refreshSubscriptionState() {
        List<Purchase> purchasesSubs = billingUtils.getPurchases();
        boolean hasForeverVersion = false;
        if (purchasesSubs != null) {
            for (Purchase purchase : purchasesSubs) {
                if (TextUtils.equals(purchase.getSku(), "octopus_adfree_version")) {
                    hasForeverVersion = true;
                    break;
                }
            }
        }

        if (hasForeverVersion) {
            activeSku = "octopus_adfree_version";
            autoRenew = false;
            subscribeBtn.setEnabled(false);
            subscribeBtn.setAlpha(0.3f);
            subscribeBtn.setText(getResources().getString(R.string.ad_free_subscribe_now));
            return;
        }

        // Filtering works on a copy, so the list returned by getPurchases is never modified here.
        List<Purchase> adFreePurchases = new ArrayList<>();
        if (purchasesSubs != null) {
            adFreePurchases.addAll(purchasesSubs);
        }

        for (Iterator<Purchase> purchasesIterator = adFreePurchases.iterator(); purchasesIterator.hasNext();)
            if (!AdFreeStore.isAdFreeSku(purchasesIterator.next().getSku())) {
                purchasesIterator.remove();
        }

        if (adFreePurchases != null) {
            // When no ad-free purchase is left after filtering, activeSku, autoRenew and the
            // button keep their previous values.
            if (adFreePurchases.size() > 0) {
                // With several ad-free purchases, the last auto-renewing one in list order wins;
                // if none renews, the last one in the list wins. Example: [three_month not
                // renewing, one_month renewing, six_month not renewing] gives one_month with
                // autoRenew true.
                if (adFreePurchases.size() == 1) {
                    activeSku = adFreePurchases.get(0).getSku();
                    autoRenew = adFreePurchases.get(0).isAutoRenewing();
                } else if (adFreePurchases.size() > 1) {
                    Purchase lastPurchase = null;
                    for (Purchase purchase : adFreePurchases) {
                        if (purchase.isAutoRenewing()) {
                            lastPurchase = purchase;
                        }
                    }
                    if (lastPurchase == null) {
                        activeSku = adFreePurchases.get(adFreePurchases.size() - 1).getSku();
                        autoRenew = adFreePurchases.get(adFreePurchases.size() - 1).isAutoRenewing();
                    } else {
                        activeSku = lastPurchase.getSku();
                        autoRenew = lastPurchase.isAutoRenewing();
                    }
                }
                subscribeBtn.setEnabled(true);
                subscribeBtn.setAlpha(1.0f);
                subscribeBtn.setText(getResources().getString(R.string.ad_free_renew_subscription));
            }
        }
    }

    /**
     * Order matters: updatePrices compares each SKU with activeSku, which refreshSubscriptionState
     * sets first.
     */
    private void refreshPurchases() {
        refreshSubscriptionState();
        updatePrices();
        billingUtils.addPurchaseListener(purchaseListener);
    }

    private void updatePrices() {
        List<SkuDetails> details = new ArrayList<>();
        // A null details list returns before anything is written, leaving whatever the layout
        // shows. A list with no ad-free SKUs gets the fixed text below instead.
        if (billingUtils.getSkuDetailsList() == null) {
            return;
        }
        details.addAll(billingUtils.getSkuDetailsList());
        for (Iterator<SkuDetails> detailsIterator = details.iterator(); detailsIterator.hasNext();)
            if (!AdFreeStore.isAdFreeSku(detailsIterator.next().getSku())) {
                detailsIterator.remove();
        }
        if (details.size() == 0) {
            oneMonPrice.setText("us$0.99");
            threeMonPrice.setText("us$1.99");
            threeMonOriginalPrice.setText("3.4");
            sixMonPrice.setText("us$2.99");
            sixMonOriginalPrice.setText("5.98");
            lifeTimePrice.setText("us$5.99");
            lifeTimeOriginalPrice.setText("59.9");
            return;
        }
        for (SkuDetails skuDetails : details) {
            String desc = null;
            // getPrice is the store's formatted price text; getPriceAmountMicros is the same price
            // times 1,000,000, used to compute the struck-through figure.
            String price = skuDetails.getPrice() + "";
            String sku = skuDetails.getSku();
            long micros = skuDetails.getPriceAmountMicros();
            if (TextUtils.equals(sku, "remove_ad_one_month")) {
                desc = getResources().getString(R.string.ad_free_one_month);
                oneMonPrice.setText(price);
            } else if (TextUtils.equals(sku, "remove_ad_three_month")) {
                threeMonPrice.setText(price);
                // The struck-through value is the price divided by the factor, so with 0.6 the
                // real price is shown as 60% of it.
                threeMonOriginalPrice.setText(formatDiscountedPrice(micros, 0.6d));
                desc = getResources().getString(R.string.ad_free_three_month);
            } else if (TextUtils.equals(sku, "remove_ad_six_month")) {
                sixMonPrice.setText(price);
                sixMonOriginalPrice.setText(formatDiscountedPrice(micros, 0.5d));
                desc = getResources().getString(R.string.ad_free_six_month);
            } else if (TextUtils.equals(sku, "octopus_adfree_version")) {
                lifeTimePrice.setText(price);
                lifeTimeOriginalPrice.setText(formatDiscountedPrice(micros, 0.1d));
                desc = getResources().getString(R.string.ad_free_lifetime);
            }

            // The lifetime SKU shows only its description, while a subscription shows
            // price/description, e.g. "us$0.99/" followed by the one-month text. Only the SKU
            // equal to activeSku makes the label visible.
            if (TextUtils.equals(sku, activeSku) && TextUtils.equals(activeSku, "octopus_adfree_version")) {
                subscribedState.setText(String.format(getResources().getString(R.string.ad_free_have_subscribed), desc));
                subscribedState.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(sku, activeSku)) {
                subscribedState.setText(String.format(getResources().getString(R.string.ad_free_have_subscribed), price + "/" + desc));
                subscribedState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts micros to currency units, divides by the factor and rounds to two decimals.
     * Example: 1,990,000 micros with factor 0.6 gives 1.99 / 0.6 = 3.3166…, which times 100 rounds
     * to 332, so 3.32. Double-to-string can print forms such as 5.0 rather than 5.00.
     */
    private String formatDiscountedPrice(long micros, double factor) {
        double price = Math.round(micros / 1e6 / factor * 100) / 100d;
        return price + "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is detached and dropped before disconnect(); the null checks make each
        // removal happen at most once.
        if (purchaseListener != null) {
            billingUtils.removePurchaseListener(purchaseListener);
            purchaseListener = null;
        }
        if (skuDetailsListener != null) {
            billingUtils.removeSkuDetailsListener(skuDetailsListener);
            skuDetailsListener = null;
        }
        if (billingSetupListener != null) {
            billingUtils.removeSetupListener(billingSetupListener);
            billingSetupListener = null;
        }
        billingUtils.disconnect();
    }
}
