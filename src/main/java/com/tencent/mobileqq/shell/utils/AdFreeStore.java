/*
 * Answers purchase questions from the billing helper's SKU constants and purchase list, and stores
 * the ad-free flag in a preferences file of its own. The pairs hasPurchased/isPurchased and
 * setAdRemoved/setAdFree give the same results under two names.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.tencent.mobileqq.sb.XApp;

import java.util.List;

/**
 * Purchase state read from GoogleBillingUtils: which SKUs make the app ad-free, whether the Google
 * services unlock was bought, and the stored ad-free flag.
 */
public class AdFreeStore {

    private static final String PREFS_NAME = "ad_free_store";
    private static final String KEY_AD_FREE = "ad_free";

    /** True for the lifetime SKU and the three remove-ad subscriptions. */
    public static boolean isAdFreeSku(String sku) {
        // TextUtils.equals compares without throwing on a null SKU.
        return TextUtils.equals(sku, GoogleBillingUtils.ADFREE_VERSION_SKU)
                || TextUtils.equals(sku, GoogleBillingUtils.REMOVE_AD_ONE_MONTH_SKU)
                || TextUtils.equals(sku, GoogleBillingUtils.REMOVE_AD_THREE_MONTH_SKU)
                || TextUtils.equals(sku, GoogleBillingUtils.REMOVE_AD_SIX_MONTH_SKU);
    }

    public static void setAdFree(boolean adFree) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        XApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_AD_FREE, adFree).apply();
    }

    public static void setAdRemoved(boolean removed) {
        setAdFree(removed);
    }

    /** True when the purchases hold the Google services unlock (SKU google_framework). */
    public static boolean isPurchased(GoogleBillingUtils billingUtils) {
        // No helper, or no purchase list yet, both count as not bought.
        if (billingUtils == null) {
            return false;
        }
        List<Purchase> purchases = billingUtils.getPurchases();
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            // Stops at the first matching purchase.
            if (TextUtils.equals(purchase.getSku(), GoogleBillingUtils.GOOGLE_FRAMEWORK_SKU)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPurchased(GoogleBillingUtils billingUtils) {
        return isPurchased(billingUtils);
    }
}
