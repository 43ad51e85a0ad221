package com.tencent.mobileqq.sb.fakelocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Stores the chosen fake latitude and longitude, plus a list of searched addresses, in one private
 * SharedPreferences file. Coordinates are saved as decimal strings. When an entry is missing or
 * empty, the getters return DEFAULT_COORDINATE (1000), which is outside any valid latitude or
 * longitude, so callers can compare against it. Search history is saved as one Base64 string built
 * by ParcelableUtils.
 */
public class FakeLocationStore {
    public final static String PREF_NAME = "sp_name_for_location";
    public final static String FAKE_LAT_KEY = "sp_fake_lat";
    public final static String FAKE_LNG_KEY = "sp_fake_lng";
    public final static String SEARCH_HISTORY_KEY = "sp_search_history";

    /**
     * This field is not final, so reassigning it also changes the "not set" test in
     * FakeLocationLauncher.
     */
    public static double DEFAULT_COORDINATE = 1000;

    public static double getFakeLatitude(Context context) {
        String lat = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(FAKE_LAT_KEY, null);
        if (TextUtils.isEmpty(lat)) {
            return DEFAULT_COORDINATE;
        } else {
            // Strings written by saveFakeLocation come from String.valueOf(double), so
            // Double.valueOf parses them back to the same value.
            return Double.valueOf(lat);
        }
    }

    public static double getFakeLongitude(Context context) {
        String lng = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(FAKE_LNG_KEY, null);
        if (TextUtils.isEmpty(lng)) {
            return DEFAULT_COORDINATE;
        } else {
            return Double.valueOf(lng);
        }
    }

    public static void saveFakeLocation(Context context, LatLng latLng) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A null LatLng clears both keys. putString with null removes an entry, so the getters
        // then return DEFAULT_COORDINATE.
        if (latLng == null) {
            sp.edit()
                    .putString(FAKE_LAT_KEY, null)
                    .putString(FAKE_LNG_KEY, null)
                    .commit();
        } else {
            sp.edit()
                    .putString(FAKE_LAT_KEY, String.valueOf(latLng.latitude))
                    .putString(FAKE_LNG_KEY, String.valueOf(latLng.longitude))
                    .commit();
        }
    }

    public static void saveSearchHistory(Context context, ArrayList<Address> results) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A null or empty list removes the key, so getSearchHistory then returns null rather than
        // an empty list.
        if (results == null || results.size() == 0) {
            sp.edit().remove(SEARCH_HISTORY_KEY).commit();
        } else {
            // For example, two Address objects are wrapped in one Bundle, marshalled to bytes and
            // Base64-encoded into a single string.
            String history = ParcelableUtils.listToBase64(results);
            sp.edit()
                    .putString(SEARCH_HISTORY_KEY, history)
                    .commit();
        }
    }

    public static ArrayList<Address> getSearchHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String history = sp.getString(SEARCH_HISTORY_KEY, null);
        // Returns null when nothing is stored, so callers must check for null before using the
        // list.
        if (TextUtils.isEmpty(history)) {
            return null;
        } else {
            return ParcelableUtils.<Address>listFromBase64(history, Address.class);
        }
    }
}
