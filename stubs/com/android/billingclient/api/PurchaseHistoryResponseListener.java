package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 1.x PurchaseHistoryResponseListener.
 */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
