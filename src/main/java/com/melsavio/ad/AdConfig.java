/*
 * Fluent holder for the two ids that ad setup reads; each setter returns the same object, so calls
 * chain in one expression.
 */
package com.melsavio.ad;

/**
 * The ads app id and the interstitial's ad unit id, handed to AdManager.init.
 */
public class AdConfig {

    /**
     * Both ids stay null until their setters run.
     */
    private String appId;
    private String adUnitId;

    public AdConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdConfig setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
