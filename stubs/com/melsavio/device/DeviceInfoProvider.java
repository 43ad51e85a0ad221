package com.melsavio.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melsavio.net.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Stand-in for the maker's device info library: the device and app described as a JSON object. */
public class DeviceInfoProvider {

    public JSONObject getDeviceJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", ServerConfig.getInstance().getDeviceId());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.SDK_INT);
            json.put("language", Locale.getDefault().getLanguage());
            json.put("country", Locale.getDefault().getCountry());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("package", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("version_code", info.versionCode);
                json.put("version_name", info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // keeps the device fields only
            }
        } catch (JSONException e) {
            // JSONObject.put fails only on NaN numbers, which none of these are
        }
        return json;
    }

    public String getDeviceInfo(Context context) {
        return getDeviceJson(context).toString();
    }
}
