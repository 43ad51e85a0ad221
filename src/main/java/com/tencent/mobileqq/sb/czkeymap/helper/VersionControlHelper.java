package com.tencent.mobileqq.sb.czkeymap.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.DialogFactoryLib;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.bean.VersionUpdateInfo;
import com.tencent.mobileqq.shell.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Decides which local key map configs to clear after an update. It uses a version log fetched
 * through online config and a stored record of the last handled version.
 */
public class VersionControlHelper {

    private static final String TAG = "VersionControlHelper";

    public static final int CURRENT_VERSION = 6;

    private static final String PREFS_NAME = "_VersionControlHelper_";

    private SharedPreferences prefs;

    private static final String KEY_UPDATE_LOG = "KEY_FOR_UPDATE_LOG";
    private static final String KEY_HANDLE_VERSION_INFO = "KEY_FOR_HANDLE_VERSION_INFO";
    private static final String ALL_PACKAGE_FLAG = "ALL_PACKAGE";

    private DialogFactoryLib.DialogHandle updateDialog;

    /**
     * Bound to the looper of the thread that first calls getInstance. All dialog work posted here
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private UpdateCheckCallback checkCallback;
    private static volatile VersionControlHelper INSTANCE;

    /**
     * Double-checked locking. The volatile INSTANCE keeps other threads from seeing a half-built
     * instance.
     */
    public static VersionControlHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (VersionControlHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VersionControlHelper();
                }
            }
        }
        return INSTANCE;
    }

    private VersionControlHelper() {
        prefs = AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void saveUpdateLog(String log) {
        synchronized (this) {
            prefs.edit().putString(KEY_UPDATE_LOG, log).apply();
        }
    }

    private String getUpdateLog() {
        synchronized (this) {
            return prefs.getString(KEY_UPDATE_LOG, "");
        }
    }

    private void saveHandleVersionInfo(VersionUpdateInfo versionInfo) {
        if (versionInfo == null)
            return;
        synchronized (this) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(versionInfo);
                prefs.edit().putString(KEY_HANDLE_VERSION_INFO, json).apply();
            } catch (Exception e) {
                Logger.error(TAG, "saveHandleVersionInfo", e);
            }
        }
    }

    private VersionUpdateInfo getHandleVersionInfo() {
        synchronized (this) {
            String json = prefs.getString(KEY_HANDLE_VERSION_INFO, "");
            VersionUpdateInfo versionUpdateInfo = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    versionUpdateInfo = new Gson().fromJson(json, VersionUpdateInfo.class);
                } catch (Exception e) {
                    Logger.error(TAG, "getHandleVersionInfo", e);
                }
            }
            return versionUpdateInfo;
        }
    }

    /**
     * True when nothing has been handled yet or the stored version differs from CURRENT_VERSION.
     */
    public boolean needsUpgrade() {
        VersionUpdateInfo info = getHandleVersionInfo();
        if (info == null)
            return true;
        return CURRENT_VERSION == info.version ? false : true;
    }


    /**
     * Called only when no local config is left, so every package counts as handled.
     */
    private void markVersionHandled() {
        VersionUpdateInfo versionUpdateInfo = new VersionUpdateInfo();
        versionUpdateInfo.version = CURRENT_VERSION;
        versionUpdateInfo.changes.add(ALL_PACKAGE_FLAG);
        saveHandleVersionInfo(versionUpdateInfo);
    }

    private VersionUpdateInfo getLatestVersionInfo() {
        String allLog = getUpdateLog();
        List<VersionUpdateInfo> versionUpdateInfos = parseVersionInfos(allLog);
        return findVersionInfo(versionUpdateInfos, CURRENT_VERSION);
    }

    /**
     * Returns null when newInfo is null. Each old entry removes one matching occurrence: new [a,
     * b, a] with old [a] gives [b, a]. An old list holding ALL_PACKAGE_FLAG leaves nothing.
     */
    private List<String> diffChanges(VersionUpdateInfo newInfo, VersionUpdateInfo oldInfo) {
        if (newInfo == null)
            return null;
        List<String> updates = new ArrayList<>();
        if (oldInfo != null) {
            updates.addAll(newInfo.changes);
            if (oldInfo.changes != null && oldInfo.changes.size() > 0) {
                if (oldInfo.changes.contains(ALL_PACKAGE_FLAG))
                    updates.clear();
                for (String packageName : oldInfo.changes) {
                    if (updates.contains(packageName)) {
                        updates.remove(packageName);
                    }
                }
            }
        } else {
            updates.addAll(newInfo.changes);
        }
        return updates;
    }

    /**
     * True only when an upgrade is pending and the cached log has no entry for CURRENT_VERSION, so
     * the log must be fetched first.
     */
    public boolean needsFreshUpdate() {
        if (needsUpgrade()) {
            VersionUpdateInfo newInfo = getLatestVersionInfo();
            if(newInfo == null)
                return true;
        }
        return false;
    }

    public boolean hasUpdateChanges() {
        if (needsUpgrade()) {
            return true;
        }
        List<String> updates = getPendingChanges();
        return updates != null && updates.size() > 0;
    }

    /**
     * Returns null when the log is empty or has no entry for CURRENT_VERSION.
     */
    public List<String> getPendingChanges() {
        String allLog = getUpdateLog();
        List<VersionUpdateInfo> versionUpdateInfos = parseVersionInfos(allLog);
        if (versionUpdateInfos != null && versionUpdateInfos.size() > 0) {
            VersionUpdateInfo newInfo = findVersionInfo(versionUpdateInfos, CURRENT_VERSION);
            if (newInfo == null)
                return null;
            VersionUpdateInfo oldInfo = getHandleVersionInfo();
            List<String> updates;
            if (oldInfo == null) {
                // 首次更新
                updates = new ArrayList<>();
                // With nothing handled, the changes of every version from 1 to CURRENT_VERSION are
                // joined.
                for (int i = 1; i <= CURRENT_VERSION; i++) {
                    VersionUpdateInfo versionUpdateInfo = findVersionInfo(versionUpdateInfos, i);
                    if (versionUpdateInfo != null)
                        updates.addAll(versionUpdateInfo.changes);
                }
                return updates;
            } else if (oldInfo.version == CURRENT_VERSION) {
                // 如果已经更新到了最新版本，diff 最新版本的老数据 跟 本地版本信息
                return diffChanges(newInfo, oldInfo);
            } else {
                // 如果上次没更新到最新，从上次更新的地方算起
                updates = new ArrayList();
                // The stored version is diffed against what was already handled, and later
                // versions are taken whole. Stored 4 with [a] and log 4 [a, b], 5 [c], 6 [d] give
                // [b, c, d].
                for (int i = oldInfo.version, j = oldInfo.version; i <= CURRENT_VERSION; i++) {
                    VersionUpdateInfo versionUpdateInfo = findVersionInfo(versionUpdateInfos, i);
                    if (versionUpdateInfo != null) {
                        if (i == j) {
                            List<String> diffUpdate = diffChanges(versionUpdateInfo, oldInfo);
                            if (diffUpdate != null)
                                updates.addAll(diffUpdate);
                        } else
                            updates.addAll(versionUpdateInfo.changes);
                    }

                }
                return updates;
            }
        }
        return null;
    }

    public void applyUpdates(Context context) {
        List<String> updates = getPendingChanges();
        VersionUpdateInfo latestInfo = getLatestVersionInfo();
        // Written before clearing, so these changes are not reported again whatever the clear
        // returns. A null latestInfo writes nothing.
        saveHandleVersionInfo(latestInfo);
        if (updates != null && updates.size() > 0) {
            boolean success = true;
            // This flag anywhere in the list clears the config of every package.
            if (updates.contains(ALL_PACKAGE_FLAG)) {
                success = KeyMapClient.getInstance().clearAllLocalKeyMapConfig();
            } else {
                int size = updates.size();
                String[] packageNames = updates.toArray(new String[size]);
                success = KeyMapClient.getInstance().clearLocalKeyMapConfigs(packageNames);
            }
            if (success) {
                showUpdateDialog(context);
            }
        }
    }

    /**
     * The first entry with a matching version wins.
     */
    private VersionUpdateInfo findVersionInfo(List<VersionUpdateInfo> infos, int version) {
        if (infos == null || infos.size() <= 0)
            return null;
        for (VersionUpdateInfo versionUpdateInfo :
                infos) {
            if (versionUpdateInfo.version == version)
                return versionUpdateInfo;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for empty text, unparsable JSON or an empty array. Elements
     * that cannot be read are skipped.
     */
    public static List<VersionUpdateInfo> parseVersionInfos(String result) {
        if (TextUtils.isEmpty(result))
            return null;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            List<VersionUpdateInfo> infos = new ArrayList<>();
            Gson gson = new Gson();
            int size = jsonArray.length();
            int i = 0;
            for (; i < size; i++) {
                String jsonString = null;
                try {
                    jsonString = jsonArray.get(i).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "for " + i + " " + jsonString);
                if (!TextUtils.isEmpty(jsonString)) {
                    VersionUpdateInfo versionInfo = null;
                    try {
                        versionInfo = gson.fromJson(jsonString, VersionUpdateInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (versionInfo != null) {
                        Logger.info(TAG, "for " + i + " " + versionInfo);
                        infos.add(versionInfo);
                    }
                }
            }
            Logger.info(TAG, "infos list " + infos.size());
            return infos;
        }
        return null;
    }

    public OnlineConfigManager.UpdateListener getUpdateListener() {
        return updateLogListener;
    }

    OnlineConfigManager.UpdateListener updateLogListener = (key, versionCode, locPath) -> {
        Logger.debug(TAG, key + " | " + versionCode + " | " + locPath);
        // Only this key carries the version log. The file contents are cached as they are.
        if (!TextUtils.equals(key, "version_update_log")) {
            return;
        }
        File versionLogFile = new File(locPath);
        String allLog = FileUtils.readFileToString(versionLogFile);
        Logger.debug(TAG, "UpdateLogListener json:" + allLog);
        saveUpdateLog(allLog);
    };

    public void checkUpdate(Context context) {
        if (needsFreshUpdate()) {
            // With no local key maps there is nothing to clear, so the version is marked handled
            // without fetching.
            if (!KeyMapClient.getInstance().isLocalKeyMapExist()) {
                markVersionHandled();
            } else {
                checkUpdateDelayed(context);
            }
        } else
            applyUpdates(context);
    }

    public void checkUpdateDelayed(Context context) {
        // After 600 ms, shows the loading dialog and requests the config with UpdateCheckCallback
        // as the Runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDialog = DialogFactoryLib.showLoadingDialog(context);
                checkCallback = new UpdateCheckCallback(context);
                OnlineConfigManager.getInstance().requestUpdate(true, checkCallback);
            }
        }, 600);
    }

    private void showUpdateDialog(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogFactoryLib.showUpdateDialog(context);
            }
        });
    }

    /**
     * Holds the context weakly so a pending request does not keep it alive. If the context is
     * gone, only the loading dialog is dismissed.
     */
    class UpdateCheckCallback implements Runnable {

        WeakReference<Context> contextRef;

        public UpdateCheckCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // Posted so the result is handled on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = contextRef.get();
                        if (context == null) {
                            dismissUpdateDialog();
                            return;
                        }
                        VersionUpdateInfo newInfo = getLatestVersionInfo();
                        // The log still has no entry for this version after the fetch, so the user
                        // decides what happens.
                        if (newInfo == null) {
                            showUpdatePrompt(context);
                        } else {
                            applyUpdates(context);
                            dismissUpdateDialog();
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, "checkForUpdate Callback", e);
                        dismissUpdateDialog();
                    }
                }
            });

        }
    }

    private void showUpdatePrompt(Context context) {
        DialogFactoryLib.showUpdatePrompt(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left retries the fetch; right clears all local configs and marks the version
                // handled.
                if (view.getId() == R.id.button_left) {
                    checkCallback = new UpdateCheckCallback(context);
                    OnlineConfigManager.getInstance().requestUpdate(true, checkCallback);
                } else if (view.getId() == R.id.button_right) {
                    dismissUpdateDialog();
                    KeyMapClient.getInstance().clearAllLocalKeyMapConfig();
                    markVersionHandled();
                }
            }
        });
    }

    private void dismissUpdateDialog() {
        // Posted so the dismiss runs on the handler's thread, even when it is called from a click
        // or a callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
            }
        });
    }
}
