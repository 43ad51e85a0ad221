package com.melsavio.onlineconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsavio.net.ServerConfig;
import com.melsavio.supreme.client.core.CoreManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's online-config client. requestUpdate asks the server (the ServerConfig
 * host) for every config key and its version, downloads each file that is newer than the local
 * copy (every file when forced) to files/online_config/, calls every registered listener with the
 * key, version and local path, then runs done. Work runs on one background thread, in order.
 */
public class OnlineConfigManager {
    private static final String TAG = "OnlineConfigManager";
    private static final OnlineConfigManager INSTANCE = new OnlineConfigManager();

    public interface UpdateListener {
        void onConfigUpdated(String key, int version, String filePath);
    }

    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static OnlineConfigManager getInstance() {
        return INSTANCE;
    }

    public void addListener(UpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void requestUpdate(final boolean force, final Runnable done) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    update(force);
                } catch (Exception e) {
                    Log.e(TAG, "requestUpdate", e);
                } finally {
                    if (done != null) {
                        done.run();
                    }
                }
            }
        });
    }

    private void update(boolean force) throws Exception {
        String host = ServerConfig.getInstance().getHost();
        if (host == null) {
            throw new IOException("no server host set");
        }
        Context context = CoreManager.get().getContext();
        SharedPreferences prefs = context.getSharedPreferences("online_config", Context.MODE_PRIVATE);
        File dir = new File(context.getFilesDir(), "online_config");
        dir.mkdirs();
        JSONArray list = new JSONArray(new String(get(host + "/v1/config/list", null), "UTF-8"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            String key = entry.getString("key");
            int version = entry.getInt("version");
            File file = new File(dir, key);
            if (!force && file.isFile() && prefs.getInt(key, -1) >= version) {
                continue;
            }
            get(host + "/v1/config/file?key=" + URLEncoder.encode(key, "UTF-8"), file);
            prefs.edit().putInt(key, version).commit();
            for (UpdateListener listener : listeners) {
                try {
                    listener.onConfigUpdated(key, version, file.getAbsolutePath());
                } catch (Exception e) {
                    Log.e(TAG, "listener " + key, e);
                }
            }
        }
    }

    /** GETs url; the body is written to target when given, else returned. */
    private static byte[] get(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            File tmp = target == null ? null : new File(target.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream();
                 OutputStream out = tmp == null ? new java.io.ByteArrayOutputStream() : new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                if (tmp == null) {
                    return ((java.io.ByteArrayOutputStream) out).toByteArray();
                }
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
