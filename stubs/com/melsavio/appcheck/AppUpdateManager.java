package com.melsavio.appcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.melsavio.net.ApiClient;
import com.melsavio.net.ApiRequest;
import com.melsavio.net.ApiResponse;
import com.melsavio.net.RequestBodyBuilder;
import com.melsavio.net.ServerConfig;

/**
 * Stand-in for the maker's update checker: posts this app's version to the update endpoint of
 * the ServerConfig host and reports the newer version it answers. A non-forced update the user
 * put off (onUpdateAction with STATUS_PENDING) is not offered again by automatic checks.
 */
public class AppUpdateManager {
    public static final int STATUS_PENDING = 2;
    private static AppUpdateManager instance;

    public interface UpdateListener {
        void onUpdateFound(UpdateInfo info);

        void onUpToDate();

        void onCheckFailed();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UpdateInfo lastFound;

    private AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    /** Checks on a background thread; the listener is called on the main thread. */
    public void checkUpdate(final boolean manual, final UpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = null;
                boolean failed = false;
                try {
                    ApiRequest request = new ApiRequest();
                    request.host = ServerConfig.getInstance().getHost();
                    request.path = "/v1/app/update";
                    request.deviceId = ServerConfig.getInstance().getDeviceId();
                    request.accessToken = ServerConfig.getInstance().getAccessToken();
                    request.body = new RequestBodyBuilder().build(context).getBytes("UTF-8");
                    ApiResponse response = ApiClient.execute(request);
                    if (response.code == 200) {
                        info = new Gson().fromJson(new String(response.body, "UTF-8"), UpdateInfo.class);
                    } else if (response.code != 204) {
                        failed = true;
                    }
                } catch (Exception e) {
                    failed = true;
                }
                if (info != null && !manual && info.updateType != UpdateInfo.TYPE_FORCE
                        && prefs().getInt("postponed_version", -1) == info.versionCode) {
                    info = null;
                }
                lastFound = info;
                final UpdateInfo found = info;
                final boolean error = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onUpdateFound(found);
                        } else if (error) {
                            listener.onCheckFailed();
                        } else {
                            listener.onUpToDate();
                        }
                    }
                });
            }
        }).start();
    }

    /** Records the user's answer to the update dialog. */
    public void onUpdateAction(int status, Bundle args) {
        if (status == STATUS_PENDING && lastFound != null) {
            prefs().edit().putInt("postponed_version", lastFound.versionCode).apply();
        }
    }
}
