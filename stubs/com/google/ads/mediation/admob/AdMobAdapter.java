package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the class that AdMob's own network
 * extras (such as "npa") are keyed by in an AdRequest.
 */
public final class AdMobAdapter {
}
