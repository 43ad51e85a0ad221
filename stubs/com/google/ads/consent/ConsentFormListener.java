package com.google.ads.consent;

/**
 * Stand-in for Google's consent SDK ConsentFormListener: the form's events, each empty until
 * overridden.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
