package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 1.x PurchasesUpdatedListener.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
