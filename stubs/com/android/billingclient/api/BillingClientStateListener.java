package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing Library 1.x BillingClientStateListener.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
