package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google's consent SDK ConsentInformation. No network: the request's location is the
 * default locale's country (an EEA country, or none, counts as "in the EEA or unknown"), and the
 * consent status is the one the consent form last stored on this device.
 */
public class ConsentInformation {

    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU",
            "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB");

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new object over the same preferences, unlike the SDK, which returns one
     * shared instance; a stored status still carries over through the preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    private static boolean failNextUpdate;

    /** Test hook: the next update fails, as when the consent service cannot be reached. */
    public static void failNextUpdateForTest() {
        failNextUpdate = true;
    }

    /**
     * The answer comes on the main thread's next turn.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean fail = failNextUpdate;
        failNextUpdate = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onFailedToUpdateConsentInfo("Could not reach the consent service.");
                    return;
                }
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) || EEA_COUNTRIES.contains(country);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
