package com.melsavio.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.melsavio.supreme.client.core.CoreManager;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the maker's server settings. The host is a setting, never an address in code: the
 * system property "melsavio.server" when set, else "host" in the asset melsavio_server.properties.
 * The device id is the platform's ANDROID_ID, or an id made once and kept.
 */
public class ServerConfig {
    public static final String HOST_PROPERTY = "melsavio.server";
    public static final String SETTINGS_ASSET = "melsavio_server.properties";
    private static final ServerConfig INSTANCE = new ServerConfig();

    private Properties settings;
    private String deviceId;

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    private synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            Context context = CoreManager.get().getContext();
            if (context != null) {
                try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
                    settings.load(in);
                } catch (Exception e) {
                    // no settings file: no host
                }
            }
        }
        return settings;
    }

    public String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(host) ? settings().getProperty("host") : host;
    }

    public String getAccessToken() {
        return settings().getProperty("access_token", "");
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = CoreManager.get().getContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                SharedPreferences prefs = context.getSharedPreferences("melsavio_net", Context.MODE_PRIVATE);
                androidId = prefs.getString("device_id", null);
                if (androidId == null) {
                    androidId = UUID.randomUUID().toString();
                    prefs.edit().putString("device_id", androidId).apply();
                }
            }
            deviceId = androidId;
        }
        return deviceId;
    }
}
