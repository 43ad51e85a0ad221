/*
 * Keeps two in-memory lists of key-mapping configs per package: one filled from
 * OctopusKeyMapClient or its file cache, and one edited on the device. It turns the current mode
 * of a package's config into absolute screen positions. Every lookup tries the local list first
 * and uses the cloud list only when the local one has nothing. init creates the handler, so it
 * must run first; the handler then restores both lists from files, runs network fetches, and
 * writes each list back after a 500 ms debounce. After the cloud list is written, cloud modes
 * missing from matching local configs are merged into them. Aspect-ratio labels, computed once
 * from the real display metrics, pick both the server query tags and the per-ratio key positions.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mobileqq.keymap.convert.LogHolder;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.net.OctopusKeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyPosInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 缓存键盘改键配置
 */
public class KeyMapConfigManager {

    public static final String TAG = "ConfigManager";

    // 缓存的数据
    private List<KeyMapConfig> cloudConfigs = new CopyOnWriteArrayList<>();
    /**
     * Configs edited on the device; lookups check this list before the cloud list above it. Both
     * lists are copy-on-write, so a loop over either one runs over a snapshot even if the list
     * changes during it.
     */
    private List<KeyMapConfig> localConfigs = new CopyOnWriteArrayList<>();
    // 预留的
    private List<KeyMapConfig> reservedConfigs = null;

    /**
     * Bundle key that carries the package array from requestCloudConfigs to the HTTP case in
     * ConfigHandler.
     */
    private static final String HTTP_CONFIG_PKGS_KEY = "http_config_pkgs";
    /**
     * Wait before an HTTP fetch when requestCloudConfigs is called with delay set to true.
     */
    private static final int REQUEST_DELAY_MS = 3000;
    /**
     * Debounce window for file writes: each save removes the pending write message and posts a new
     * one, so a burst of edits within 500 ms ends in one write.
     */
    private static final int SAVE_DELAY_MS = 500;
    /**
     * Message codes dispatched in ConfigHandler.handleMessage.
     */
    private static final int MSG_REQUEST_CLOUD_HTTP_CONFIG = 1;
    private static final int MSG_REQUEST_CLOUD_LOCAL_CONFIG = 2;
    private static final int MSG_SAVE_KEYMAP_CONFIG = 3;
    private static final int MSG_SAVE_LOCAL_KEYMAP_CONFIG_TO_FILE = 4;
    private static final int MSG_SAVE_CLOUD_KEYMAP_CONFIG_TO_FILE = 5;
    private static final int MSG_RESTORE_CONFIGS = 7;
    /**
     * Created only in init, on the service's work looper; every message code above is handled on
     * that looper's thread.
     */
    private ConfigHandler handler = null;

    /**
     * Ratio labels that computeRatios fills together on first use. Only computeRatios assigns
     * them, and only while they are empty, so they never change afterwards, even if the display
     * changes.
     */
    private String mainRatio;
    private String secondaryRatio;
    private static KeyMapConfigManager instance;

    private KeyMapConfigManager() {

    }

    /**
     * Creates the single instance on the first call; the private constructor leaves this as the
     * only way to get one.
     */
    public static KeyMapConfigManager getInstance() {
        if(instance == null) {
            instance = new KeyMapConfigManager();
        }
        return instance;
    }

    /**
     * Must run before any method that uses handler. The restore from files is posted rather than
     * run inline, so it happens on the work looper after 100 ms.
     */
    public void init() {
        handler = new ConfigHandler(KeyMapManagerService.get().getWorkLooper());
        scheduleRestore();
    }


    /**
     * 从文件中恢复之前保存的键位映射
     */
    public void restoreCloudConfigs() {
        // Reads the cached cloud JSON and upserts each entry. Entries with an empty package name
        // are dropped, and a package already in cloudConfigs is replaced rather than duplicated.
        // The handler calls this when the last fetch is still within the request interval but the
        // in-memory cloud list is empty.
        String kConfigJson = KeymapPrefs.readFileToString(AppContextHolder.getContext(), KeymapPrefs.CLOUD_CONFIG_JSON_KEY);
        LogHolder.Logger.e(TAG, "restore cloud keymap config = " + kConfigJson);
        if(TextUtils.isEmpty(kConfigJson)) {
            return;
        }

        List<KeyMapConfig> configs = parseConfigs(kConfigJson);
        if(configs != null && configs.size() > 0) {
            for(KeyMapConfig kConfig : configs) {
                upsertCloudConfig(kConfig);
            }
        }
    }
    /**
     * 更新键位映射
     *
     * @param appIds 支持活动相应的键位映射配置的游戏包名
     */
    public void updateCloudConfigs(String[] appIds) {
        // Runs both network requests on the calling thread; on the work looper this blocks later
        // messages until it returns.
        List<KeyMapConfig> configList = fetchKeyMapConfigs(appIds);
        if(configList != null && configList.size() > 0) {
            for(KeyMapConfig config : configList) {
                upsertCloudConfig(config);
            }
            // 记录下云端配置获取的时间
            KeymapPrefs.setCloudRequestTime(AppContextHolder.getContext(), System.currentTimeMillis());
            // The request time is recorded whenever the fetch returned configs, even if all of
            // them were dropped for an empty package name. The write and the change callback
            // follow only when the cloud list is non-empty, and that count includes entries from
            // earlier loads.
            if(cloudConfigs.size() > 0) {
                // Replaces any pending cloud write, so repeated updates within 500 ms end in one
                // write; that write also runs mergeCloudModes.
                handler.removeMessages(MSG_SAVE_CLOUD_KEYMAP_CONFIG_TO_FILE);
                handler.sendEmptyMessageDelayed(MSG_SAVE_CLOUD_KEYMAP_CONFIG_TO_FILE, SAVE_DELAY_MS);
                KeyMapManagerService.get().notifyChangeCallback();
            }
        }
    }

    /**
     * 返回所有已经配置的应用的包名
     */
    public static List<String> getConfiguredPkgNames(String[] appIds){
        // Runs the same two-stage network lookup as updateCloudConfigs but leaves cloudConfigs
        // untouched. Returns null when appIds is null or empty or nothing was fetched; otherwise
        // returns a list that skips configs without a package name.
        List<KeyMapConfig> configList = fetchKeyMapConfigs(appIds);
        if(configList != null && configList.size() > 0) {
            List<String> pkgNames = new ArrayList<>();
            for(KeyMapConfig config : configList){
                if(!TextUtils.isEmpty(config.pkgName)){
                    pkgNames.add(config.pkgName);
                }
            }
            return pkgNames;
        } else {
            return null;
        }
    }

    /**
     * Two-stage lookup: it first asks for all appIds under the main-ratio tag, then asks under the
     * secondary-ratio tag for only the packages the first reply did not cover. On a 2000x1200
     * display the tags are "6-16:10" and "6-16:9"; if appIds is {a, b} and the first reply has
     * only a, the second request asks for {b}. Network and parse exceptions are caught and
     * printed. Returns null for null or empty appIds, otherwise a list that is empty when nothing
     * was found.
     */
    private static List<KeyMapConfig> fetchKeyMapConfigs(String[] appIds) {
        if (appIds == null || appIds.length == 0) {
            return null;
        }
        // Packages still without a config after the first request; the second request asks only
        // for these.
        List<String> noConfigPkg = new ArrayList<>();
        List<KeyMapConfig> configList = new ArrayList<>();
        // 先在max集合中查询
        String tag = tagWithVersion(KeyMapConfigManager.getInstance().getMainRatio());
        String result = null;
        try {
            result = OctopusKeyMapClient.fetchKeyMapsByAppIds(appIds, AppContextHolder.getContext(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or failed first reply marks every requested package as missing.
        if (TextUtils.isEmpty(result)) {
            Collections.addAll(noConfigPkg, appIds);
        } else {
            List<KeyMapConfig> cloudConfigs = null;
            try {
                //云端返回的键位配置
                cloudConfigs = parseConfigs(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cloudConfigs != null && cloudConfigs.size() > 0) {
                // 能获取到云端配置
                // 添加到noConfigPkg，以防未能获取此包名的改键配置
                Collections.addAll(noConfigPkg, appIds);
                // 把获取到了配置的包名从noConfigPkg中remove，以便下面进行min集合中的查询
                for (KeyMapConfig next : cloudConfigs) {
                    if (TextUtils.isEmpty(next.pkgName)) {
                        continue;
                    }
                    // List.remove drops one occurrence, so a package listed twice in appIds stays
                    // in the missing list once.
                    noConfigPkg.remove(next.pkgName);
                }
                configList.addAll(cloudConfigs);

            } else {
                //云端没有返回键位配置
                // 添加到noConfigPkg，以防未能获取此包名的改键配置
                Collections.addAll(noConfigPkg, appIds);
            }
        }

        // When both ratios give the same tag, the second request would repeat the first, so it is
        // skipped. For example, 2000x1000 (ratio 2.0) gives "18:9" for both the main and the
        // secondary label.
        String defaultTag = tagWithVersion(KeyMapConfigManager.getInstance().getSecondaryRatio());
        LogHolder.Logger.log(TAG, "requestKeyMapConfigs noConfigPkg.size():" + noConfigPkg.size() + " tag:" + tag + " defaultTag:" + defaultTag);
        // 没有包名没有相应的键改映射
        if (noConfigPkg.size() > 0 && !TextUtils.equals(defaultTag, tag)) {
            // defaultTag & noConfigPkg
            result = null;
            try {
                result = OctopusKeyMapClient.fetchKeyMapsByAppIds(noConfigPkg.toArray(new String[noConfigPkg.size()]), AppContextHolder.getContext(), defaultTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(result)) {
                List<KeyMapConfig> cloudConfigs = null;
                try {
                    //云端返回的键位配置
                    cloudConfigs = parseConfigs(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fallback configs are appended after the configs matched by the main-ratio tag.
                if (cloudConfigs != null && cloudConfigs.size() > 0) {
                    // 能获取到云端配置
                    configList.addAll(cloudConfigs);
                }
            }
        }


        // Empty, not null, when neither request produced any config.
        return configList;
    }




    /**
     * Expects a JSON array whose elements each bind to KeyMapConfig through Gson. Returns null for
     * empty text, text that is not a JSON array, or an empty array. Otherwise returns a list in
     * array order, leaving out each element that fails to bind, so the list can be empty if every
     * element fails.
     */
    public static List<KeyMapConfig> parseConfigs(String response) {
        if(TextUtils.isEmpty(response)){
            return null;
        }
        JSONArray configJSONArray = null;
        try {
            configJSONArray = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(configJSONArray != null && configJSONArray.length() > 0){
            List<KeyMapConfig> result = new ArrayList<>();
            Gson gson = new Gson();
            int N = configJSONArray.length();
            for (int i = 0; i < N; i++) {
                String oneConfigStr = null;
                try {
                    // Each element is turned back into JSON text and bound on its own, so one bad
                    // element fails alone.
                    oneConfigStr = configJSONArray.get(i).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogHolder.Logger.e(TAG, "for "+i+" "+oneConfigStr);
                if(!TextUtils.isEmpty(oneConfigStr)){
                    try {
                        KeyMapConfig oneConfig = gson.fromJson(oneConfigStr, KeyMapConfig.class);
                        if(oneConfig != null){
                            LogHolder.Logger.e(TAG, "for "+i+" "+oneConfig);
                            result.add(oneConfig);
                        }
                    } catch (Exception e) {
                        // A malformed element is logged and skipped instead of dropping the whole
                        // list.
                        LogHolder.Logger.logError(TAG, "parseKeymapJson oneConfig:" + oneConfigStr, e);
                    }
                }
            }
            LogHolder.Logger.e(TAG, "config list "+result.size());
            return result;
        }
        return null;
    }




    /**
     * 获取键位映射配置
     */
    public KeyMapConfig getKeyMapConfig(String pkg) {
        // A local config for the package hides the cloud one completely, even if the local one
        // lacks modes that the cloud one has.
        KeyMapConfig config = findConfig(localConfigs, pkg);
        if (config == null) {
            LogHolder
                    .Logger
                    .print(this + " local config is empty, get cloud config");
            config = findConfig(cloudConfigs, pkg);
        }
        KeyMapConfig result = null;
        if(config != null) { // 返回拷贝对象
            result = new KeyMapConfig(config);
        }
        LogHolder.Logger.print(this + " getKeyMapConfig " + config);
        return result;
    }

    /**
     * Falls back to the cloud list when the local build gives null or an empty list. That happens
     * when there are no local configs, no local config for this package, no local mode matching
     * currentMode, or a mode with no keys. The result is still null when the cloud list is empty
     * too.
     */
    public List<KeyMappingInfo> getKeyMappingInfos(String pkg) {
        List<KeyMappingInfo> infos = buildKeyMappingInfos(localConfigs, pkg);
        if (infos == null || infos.size() <= 0) {
            LogHolder.Logger.e(TAG, this + " local config is empty, get cloud config");
            infos = buildKeyMappingInfos(cloudConfigs, pkg);
        }
        return infos;
    }

    /**
     * Removing the pending restore first keeps at most one queued. The handler also calls this to
     * retry until an app context exists.
     */
    private void scheduleRestore() {
        handler.removeMessages(MSG_RESTORE_CONFIGS);
        handler.sendEmptyMessageDelayed(MSG_RESTORE_CONFIGS, 100);
    }
    /**
     * Converts the current mode of the package's config into KeyMappingInfo objects in absolute
     * pixels. Returns null only when configList is empty, and an empty list when the package or
     * its current mode is not found.
     */
    private List<KeyMappingInfo> buildKeyMappingInfos(List<KeyMapConfig> configList, String pkg) {
        LogHolder.Logger.e(TAG, this + " getKeyMappingInfos pkgName = " + pkg);
        if (configList.size() <= 0) {
            LogHolder.Logger.e(TAG, this + " getKeyMappingInfos configList size == 0");
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(AppContextHolder.getContext(), metrics);
        int rWidth, rHeight;
        // The orientation, not the order of the metrics, decides which side is the width: portrait
        // takes the shorter side, landscape the longer. For example, 1080x2400 metrics in
        // landscape give rWidth 2400 and rHeight 1080.
        int orientation = AppContextHolder.getContext().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            rWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            rHeight = Math.max(metrics.widthPixels, metrics.heightPixels);

        } else {
            rWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            rHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        List<KeyMappingInfo> infos = new ArrayList<>();

        // 当前配置中选择的模式
        KeyMapConfig config = null;
        // The first config with an equal package name wins; TextUtils.equals also matches a null
        // pkg against a config whose name is null.
        for (KeyMapConfig cfg : configList) {
            LogHolder.Logger.e(TAG, this + " getKeyMappingInfos configList size = " + configList.size() + " config = " + cfg);
            if (TextUtils.equals(cfg.pkgName, pkg)) {
                config = cfg;
                break;
            }
        }
        if (config == null) {
            return infos;
        }
        // Only the mode whose number equals currentMode is converted; the other modes are ignored.
        int currentMode = config.currentMode;
        String realRatio = getMainRatio();
        String defaultRatio = getSecondaryRatio();
        LogHolder.Logger.e(TAG, this + " getKeyMappingInfos currentMode=" + currentMode + " ratio=" + realRatio);
        ModeConfig currentModeConfig = null;
        for (ModeConfig modeConfig : config.modeList) {
            LogHolder.Logger.e(TAG, this + " getKeyMappingInfos ModeConfig size = " + config.modeList.size() + " modeConfig = " + modeConfig);
            if (modeConfig.mode == currentMode) {
                currentModeConfig = modeConfig;
                break;
            }
        }
        if (currentModeConfig == null) {
            return infos;
        }
        for (KeyInfo keyInfo : currentModeConfig.keyList) {
            // One info is obtained for every key. A key with no positions keeps the x and y that
            // obtain() returned.
            KeyMappingInfo info = KeyMappingInfo.obtain();
            // The position falls through three tiers: an entry tagged with the main ratio, then
            // one tagged with the secondary ratio, then the first entry whatever its tag. The
            // stored x and y are scaled by the screen size; x 0.25 and y 0.5 on a 2400x1080
            // landscape screen give 600 and 540.
            if (keyInfo.keyPosList != null && keyInfo.keyPosList.size() > 0) {
                boolean matchRealRatio = false;
                for (KeyPosInfo keyPos : keyInfo.keyPosList) {
                    if (TextUtils.equals(realRatio, keyPos.ratio)) {
                        info.x = keyPos.x * rWidth;
                        info.y = keyPos.y * rHeight;
                        matchRealRatio = true;
                        break;
                    }
                }
                if (!matchRealRatio) {
                    for (KeyPosInfo keyPos : keyInfo.keyPosList) {
                        if (TextUtils.equals(defaultRatio, keyPos.ratio)) {
                            info.x = keyPos.x * rWidth;
                            info.y = keyPos.y * rHeight;
                            matchRealRatio = true;
                            break;
                        }
                    }
                }
                if (!matchRealRatio) {
                    KeyPosInfo keyPosInfo = keyInfo.keyPosList.get(0);
                    info.x = keyPosInfo.x * rWidth;
                    info.y = keyPosInfo.y * rHeight;
                }
            }

            info.direction = keyInfo.type;
            info.distance = keyInfo.radius;
            // A non-zero radiusRatio overrides radius with a distance relative to the width,
            // truncated to int. For example, 0.125 on a 2400-wide screen gives 300.
            if(keyInfo.radiusRatio != 0){
                info.distance = (int) (keyInfo.radiusRatio * rWidth);
            }
            info.keyCode = keyInfo.keyCode;
            info.keyCodeModifier = keyInfo.modifier;
            infos.add(info);
            LogHolder.Logger.e(TAG, this + " getKeyMappingInfos info = " + info);
        }
        return infos;
    }


    /**
     * Labels that tag key positions and server queries; computeRatios picks one of these for each
     * of mainRatio and secondaryRatio.
     */
    public static final String RATIO_20_9 = "20:9";
    public static final String RATIO_19_9 = "19:9";
    public static final String RATIO_18_5_9 = "18.5:9";
    public static final String RATIO_18_9 = "18:9";
    public static final String RATIO_16_9 = "16:9";
    public static final String RATIO_16_10 = "16:10";
    public static final String RATIO_4_3 = "4:3";

    /**
     * Computes both labels on the first call; after that the value stays fixed for the life of the
     * instance.
     */
    public String getMainRatio() {
        if(TextUtils.isEmpty(mainRatio)) {
            computeRatios();
        }
        return mainRatio;
    }

    public String getSecondaryRatio() {
        if(TextUtils.isEmpty(secondaryRatio)) {
            computeRatios();
        }
        return secondaryRatio;
    }

    /**
     * Divides the long side by the short side, so orientation does not matter: 1080x2400 and
     * 2400x1080 give the same ratio. The main label comes from seven candidates and the secondary
     * from three, making the secondary a coarser fallback. For example, 2000x1200 (1.667) gives
     * "16:10" and "16:9".
     */
    private void computeRatios() {
        DisplayMetrics metrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(AppContextHolder.getContext(), metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float ratio;

        if(width > height) {
            ratio = 1.0f * width / height;
        } else {
            ratio = 1.0f * height / width;
        }

        // Both value arrays must stay sorted from widest to narrowest and aligned with their label
        // arrays.
        float[] mainRatios = new float[]{20 / 9.0f, 19/9.0f, 18.5f / 9.0f, 18f/9.0f, 16f/9.0f, 16f/10.0f, 4f/3.0f};
        String[] mainRatioDesc = new String[]{RATIO_20_9, RATIO_19_9, RATIO_18_5_9, RATIO_18_9, RATIO_16_9, RATIO_16_10, RATIO_4_3};

        mainRatio = pickClosestRatio(mainRatios, mainRatioDesc, ratio);

        float[] defaultRatios = new float[]{18f/9.0f, 16f/9.0f, 4f/3.0f};
        String[] defaultRatioDesc = new String[]{RATIO_18_9, RATIO_16_9, RATIO_4_3};

        secondaryRatio = pickClosestRatio(defaultRatios, defaultRatioDesc, ratio);
    }

    /**
     * Expects ratioList sorted from widest to narrowest, with ratioDescList index-aligned to it.
     * It finds the first entry not above ratio, then picks whichever of that entry and the one
     * just above it is nearer. A ratio at or above the first entry maps to the first label, and
     * one below the last entry maps to the last label. Example: 2244x1080 gives 2.078; the first
     * entry not above it is 18.5/9 (2.056) and the one above is 19/9 (2.111); the distances are
     * 0.033 and 0.022, so the result is "18.5:9".
     */
    private String pickClosestRatio(float[] ratioList, String[] ratioDescList, float ratio) {
        String closestRatio = null;
        // Starts past the end, so a ratio below every entry still shows this value after the loop.
        int closestRatioIndex = ratioList.length;
        for (int i = 0; i < ratioList.length; i++) {
            if (ratio >= ratioList[i]) {
                closestRatioIndex = i;
                break;
            }
        }
        if (closestRatioIndex == 0) {
            closestRatio = ratioDescList[0];
        } else if (closestRatioIndex == ratioList.length) {
            closestRatio = ratioDescList[ratioList.length - 1];
        } else {
            // The strict comparison sends an exact tie to the narrower entry at closestRatioIndex.
            if (ratioList[closestRatioIndex - 1] - ratio < ratio - ratioList[closestRatioIndex]) {
                closestRatio = ratioDescList[closestRatioIndex - 1];
            } else {
                closestRatio = ratioDescList[closestRatioIndex];
            }
        }
        return closestRatio;
    }

    /**
     * 返回已经保存的配置列表的包名列表
     */
    public List<String> getLocalConfiguredPkgNames(){
        // Returns null, not an empty list, when there are no local configs; entries with an empty
        // package name are skipped.
        List<String> pkgList = null;
        if (localConfigs.size() > 0) {
            pkgList = new ArrayList<>();
            for(KeyMapConfig config : localConfigs){
                if(TextUtils.isEmpty(config.pkgName)){
                    continue;
                }
                pkgList.add(config.pkgName);
            }

        }
        return pkgList;
    }


    /**
     * 遍历列表获取特定包名的改键配置
     */
    private KeyMapConfig findConfig(List<KeyMapConfig> configList, String pkg) {
        // Returns the cached object itself, not a copy, so a caller that changes it changes the
        // list entry; returns null when nothing matches.
        KeyMapConfig config = null;
        if (configList.size() > 0) {
            for (KeyMapConfig cfg : configList) {
                if (TextUtils.equals(cfg.pkgName, pkg)) {
                    config = cfg;
                    break;
                }
            }
        }
        return config;
    }

    /**
     * 保存键位映射修改
     */
    public void saveConfig(KeyMapConfig newConfig) {
        LogHolder
                .Logger
                .e(TAG, this + " save config: " + newConfig);
        if (newConfig == null ) {
            LogHolder
                    .Logger
                    .e(TAG, this + " save config configList is empty");
            return;
        }

        // A package with no local config is appended. An existing one goes through
        // upsertLocalConfig, which moves it to the end of the list. A config with an empty package
        // name is appended every time, because hasLocalConfig never reports one.
        if (!hasLocalConfig(newConfig.pkgName)) {
            localConfigs.add(newConfig);
        } else {
            upsertLocalConfig(newConfig);
        }

        saveAndNotify();
    }



    /**
     * The file write waits 500 ms while callbacks are told at once. The write serializes
     * localConfigs when its message runs, so edits made in between are included.
     */
    private void saveAndNotify() {
        LogHolder.Logger.e(TAG, "save local keymap to file / notify change / upload to server");
        handler.removeMessages(MSG_SAVE_LOCAL_KEYMAP_CONFIG_TO_FILE);
        handler.sendEmptyMessageDelayed(MSG_SAVE_LOCAL_KEYMAP_CONFIG_TO_FILE, SAVE_DELAY_MS);
        KeyMapManagerService.get().notifyChangeCallback();
    }
    private boolean hasLocalConfig(String pkg) {
        if (TextUtils.isEmpty(pkg) || localConfigs.size() <= 0) {
            return false;
        }
        for (KeyMapConfig cfg : localConfigs) {
            if (pkg.equals(cfg.pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any local config for pkg has a mode with this number; every config with that
     * package is checked, not just the first.
     */
    private boolean hasLocalMode(String pkg, int mode) {
        if (TextUtils.isEmpty(pkg) || localConfigs.size() <= 0) {
            return false;
        }
        for (KeyMapConfig cfg : localConfigs) {
            if (pkg.equals(cfg.pkgName)) {
                for (ModeConfig modeConfig : cfg.modeList) {
                    if (modeConfig.mode == mode) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 替换或添加本地配置
     */
    private void upsertLocalConfig(KeyMapConfig newConfig) {
        // Configs with an empty package name are ignored. Only the first match is replaced; it is
        // removed and the new config appended, so the package moves to the end of the list.
        if (TextUtils.isEmpty(newConfig.pkgName)) {
            return;
        }
        if (localConfigs.size() <= 0) {
            localConfigs.add(newConfig);
        } else {
            int oldIndex = -1;
            for (int i = 0, N = localConfigs.size(); i < N; i++) {
                if (newConfig.pkgName.equals(localConfigs.get(i).pkgName)) {
                    oldIndex = i;
                    break;
                }
            }
            if (oldIndex != -1) {
                localConfigs.remove(oldIndex);
                localConfigs.add(newConfig);
            } else {
                localConfigs.add(newConfig);
            }
        }
    }

    /**
     * 替换或添加云端配置
     */
    private void upsertCloudConfig(KeyMapConfig newConfig) {
        // Same replace-or-append rule as upsertLocalConfig, applied to the cloud list.
        if (TextUtils.isEmpty(newConfig.pkgName)) {
            return;
        }
        if (cloudConfigs.size() <= 0) {
            cloudConfigs.add(newConfig);
        } else {
            int oldIndex = -1;
            for (int i = 0, N = cloudConfigs.size(); i < N; i++) {
                if (newConfig.pkgName.equals(cloudConfigs.get(i).pkgName)) {
                    oldIndex = i;
                    LogHolder
                            .Logger
                            .e(TAG, "replace cloud config newConfig.pkgName=" + newConfig.pkgName
                                    + " mCloudDefaultKeyMapConfigLists.get(i).pkgName="
                                    + cloudConfigs.get(i).pkgName);
                    break;
                }
            }
            LogHolder.Logger.e(TAG, "replace cloud config oldIndex " + oldIndex);
            if (oldIndex != -1) {
                cloudConfigs.remove(oldIndex);
                cloudConfigs.add(newConfig);
            } else {
                cloudConfigs.add(newConfig);
            }
        }
    }

    /**
     * Removes only the first local config for pkg and reports whether one was found.
     */
    private boolean removeLocalConfig(String pkg) {
        if (TextUtils.isEmpty(pkg) || localConfigs.size() <= 0) {
            return false;
        }
        int oldIndex = -1;
        for (int i = 0, N = localConfigs.size(); i < N; i++) {
            if (pkg.equals(localConfigs.get(i).pkgName)) {
                oldIndex = i;
                break;
            }
        }
        if (oldIndex != -1) {
            localConfigs.remove(oldIndex);
            return true;
        }
        return false;
    }

    public boolean removeLocalConfigs(String[] pkgs) {
        if(pkgs == null || pkgs.length <= 0){
            return false;
        }
        boolean hasRemovedConfig = false;
        for(String pkg : pkgs){
            // The call comes before the || so it runs for every package; with the flag first,
            // short-circuiting would stop removals after the first success.
            hasRemovedConfig = removeLocalConfig(pkg) || hasRemovedConfig;
        }
        if(hasRemovedConfig){
            saveAndNotify();
        }

        return hasRemovedConfig;
    }

    public boolean hasLocalConfigs() {
        return localConfigs.size() > 0;
    }

    /**
     * Returns false without saving or notifying when there is nothing to clear.
     */
    public boolean clearLocalConfigs() {
        if (localConfigs.size() <= 0) {
            return false;
        }
        localConfigs.clear();
        saveAndNotify();
        return true;
    }

    /**
     * 清除当前本地模式
     */
    public synchronized void clearLocalMode(String pkg, int mode) {
        // Does nothing for an empty package, mode -1, or an empty local list.
        if (TextUtils.isEmpty(pkg) || mode == -1 || localConfigs.size() <= 0) {
            LogHolder
                    .Logger
                    .e(TAG, "clear current local mode config pkg=" + pkg + " mode=" + mode);
            return;
        }

        KeyMapConfig localConfig = findConfig(localConfigs, pkg);
        if (localConfig == null || localConfig.modeList == null || localConfig.modeList.size() <= 0) {
            LogHolder
                    .Logger
                    .e(TAG, "clear current local mode localConfig or mode list is empty");
            return;
        }
        // The cloud mode with the same number, if there is one, supplies the values the reset
        // local mode takes on.
        KeyMapConfig cloudConfig = findConfig(cloudConfigs, pkg);
        ModeConfig cloudMode = null;
        if (cloudConfig != null) {
            for(ModeConfig modeConfig : cloudConfig.modeList){
                if(mode == modeConfig.mode){
                    cloudMode = modeConfig;
                    break;
                }
            }
        }

        for (int i = 0; i < localConfig.modeList.size(); i++) {
            ModeConfig modeConfig = localConfig.modeList.get(i);
            if (mode == modeConfig.mode) {
                // Fields are first reset to blanks, so without a cloud counterpart the mode is
                // left with no keys and empty names.
                modeConfig.availableKeyList.clear();
                modeConfig.keyList.clear();// 需要保留modelist，否则模式会消失
                modeConfig.modeName = "";
                modeConfig.modeNameZh="";
                modeConfig.modeType=-1;
                modeConfig.modeHidden = "false";
                modeConfig.visibility="visible";
                modeConfig.deviceName=new ArrayList<>();
                // 需要删除当前本地配置的当前模式，但是要回退到云端配置的模式
                if(cloudMode != null){
                    // The lists are appended by reference, so the local and cloud modes then share
                    // the same key objects.
                    modeConfig.availableKeyList.addAll(cloudMode.availableKeyList);
                    modeConfig.keyList.addAll(cloudMode.keyList);
                    modeConfig.modeName = cloudMode.modeName;
                    modeConfig.modeHidden = cloudMode.modeHidden;
                    modeConfig.modeNameZh = cloudMode.modeNameZh;
                    modeConfig.modeType = cloudMode.modeType;
                    modeConfig.visibility = cloudMode.visibility;
                    // deviceName stays the new empty list unless the cloud mode has at least one
                    // device name.
                    if(cloudMode.deviceName != null && cloudMode.deviceName.size() > 0){
                        modeConfig.deviceName.clear();
                        modeConfig.deviceName.addAll(cloudMode.deviceName);
                    }
                }
                // Saves only when the mode was found, and only once because of the break.
                saveAndNotify();
                break;
            }
        }
    }

    /**
     * 移除列表中包名的本地配置，并用预留配置中这些包名的配置替代
     */
    public void retainLocalConfigs(List<String> reservePkgs) {
        // Local configs for packages in reservePkgs are dropped, and configs for those packages
        // are taken from reservedConfigs when it holds any. The new list is built first and then
        // copied into localConfigs, so the field keeps the same list object. Always saves and
        // notifies, even when nothing changed.
        List<KeyMapConfig> result = new CopyOnWriteArrayList<>();
        if (localConfigs.size() > 0) {
            for(KeyMapConfig config : localConfigs){
                if(!reservePkgs.contains(config.pkgName)){
                    result.add(config);
                }
            }
        }
        if(reservedConfigs != null && reservedConfigs.size() > 0){
            for(KeyMapConfig config : reservedConfigs){
                if(reservePkgs.contains(config.pkgName)){
                    result.add(config);
                }
            }
        }
        localConfigs.clear();
        localConfigs.addAll(result);
        saveAndNotify();
    }


    /**
     * Returns the first position tagged with ratio, or null; keyInfo.keyPosList must not be null.
     */
    private KeyPosInfo findKeyPos(KeyInfo keyInfo, String ratio) {
        KeyPosInfo keyPos = null;
        for (KeyPosInfo pos : keyInfo.keyPosList) {
            if (TextUtils.equals(ratio, pos.ratio)) {
                keyPos = pos;
                break;
            }
        }
        return keyPos;
    }


    /**
     * Parses jsonStr as an array of JSON objects, then binds each one to clazz with Gson. Returns
     * null for empty text or a JSON null, and "[]" gives an empty list. Gson syntax errors are not
     * caught and reach the caller.
     */
    public static <T> ArrayList<T> parseJsonArray(String jsonStr, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjList = new Gson().fromJson(jsonStr, type);
        if (jsonObjList != null) {
            ArrayList<T> list = new ArrayList<>();
            for (JsonObject jsonObj : jsonObjList) {
                list.add(new Gson().fromJson(jsonObj, clazz));
            }
            return list;
        }
        return null;
    }

    // 如果用户在本地配置中编辑了某个模式，那么云端更新的模式为了不影响本地编辑的，不会合并过来
    private void mergeCloudModes(){
        // Adds each cloud mode whose number the local config of the same package lacks. Modes
        // already present locally are never replaced, so user edits survive. A copy of the cloud
        // ModeConfig is added, so a later reset of the local mode leaves the cloud one alone.
        // Packages without a local config are skipped.
        if(cloudConfigs == null || cloudConfigs.size() <= 0){
            return;
        }

        // Set only when a mode is added, so a merge that adds nothing skips the write and the
        // callbacks.
        boolean hasChanged = false;

        for(KeyMapConfig cloudConfig : cloudConfigs){
            List<ModeConfig> cloudModes = cloudConfig.modeList;
            if(cloudModes == null || cloudModes.size() <= 0){
                continue;
            }

            String cloudPkg = cloudConfig.pkgName;

            KeyMapConfig localConfig = findConfig(localConfigs, cloudPkg);

            if(localConfig == null){
                continue;
            }

            for(ModeConfig cloudMode : cloudModes){
                if(cloudMode != null && localConfig.modeList != null && !hasMode(localConfig, cloudMode.mode)){
                    localConfig.modeList.add(new ModeConfig(cloudMode));
                    hasChanged = true;
                }
            }
        }
        if(hasChanged){
            saveAndNotify();
        }
    }

    /**
     * Null mode entries are skipped; a config with a null or empty mode list has no modes.
     */
    private boolean hasMode(KeyMapConfig config, int mode){
        boolean has = false;
        if(config == null || config.modeList == null || config.modeList.size() <= 0){
            return has;
        }
        for(ModeConfig modeConfig : config.modeList){
            if(modeConfig != null && mode == modeConfig.mode){
                has = true;
                break;
            }
        }
        return has;
    }
    /**
     * Appends the parsed configs without the upsert checks, so entries are kept as stored,
     * including repeated packages and empty names.
     */
    private void restoreLocalConfigs() {
        String kConfigJson = KeymapPrefs.readFileToString(AppContextHolder.getContext(), KeymapPrefs.LOCAL_CONFIG_JSON_KEY);
        LogHolder.Logger.e(TAG, "restore localKeyMapConfig = " + kConfigJson);
        if(TextUtils.isEmpty(kConfigJson)) {
            return;
        }

        List<KeyMapConfig> configs = parseConfigs(kConfigJson);
        if(configs != null && configs.size() >= 1){
            localConfigs.addAll(configs);
        }
    }

    /**
     * Unlike restoreCloudConfigs, this appends entries as parsed, with no per-package replacement
     * and no check for empty names.
     */
    private void loadCloudConfigsFromCache(){
        String kConfigJson = KeymapPrefs.readFileToString(AppContextHolder.getContext(), KeymapPrefs.CLOUD_CONFIG_JSON_KEY);
        LogHolder.Logger.e(TAG, "restore localCloudKeyMapConfig = " + kConfigJson);
        if(TextUtils.isEmpty(kConfigJson)) {
            return;
        }
        List<KeyMapConfig> configs = parseConfigs(kConfigJson);
        if(configs != null && configs.size() >= 1){
            cloudConfigs.addAll(configs);
        }
    }
    /**
     * Without force, and within the request interval since the last fetch that returned configs,
     * no network call is made; the cached file is loaded only if the cloud list is empty. A stored
     * time of -1 counts as never fetched. Otherwise a fetch message carrying pkgNames is posted,
     * after 3 s when delay is true. Earlier pending fetch messages are not removed, so each call
     * that passes the check posts its own.
     */
    public void requestCloudConfigs(String[] pkgNames, boolean delay, boolean force) {
        if(pkgNames == null || pkgNames.length <= 0){
            return;
        }

        long prevRequestTime = KeymapPrefs.getCloudRequestTime(AppContextHolder.getContext());
        if(!force && prevRequestTime != -1 && (System.currentTimeMillis() - prevRequestTime) < KeymapPrefs.CLOUD_REQUEST_INTERVAL_MS){
            // 8小时内从缓存中读取
            if(cloudConfigs.size() <= 0){
                handler.sendMessage(handler.obtainMessage(MSG_REQUEST_CLOUD_LOCAL_CONFIG));
            }
            return;
        }

        Message msg = handler.obtainMessage(MSG_REQUEST_CLOUD_HTTP_CONFIG);
        Bundle bundle = new Bundle();
        bundle.putStringArray(HTTP_CONFIG_PKGS_KEY, pkgNames);
        msg.setData(bundle);
        if(delay){
            handler.sendMessageDelayed(msg, REQUEST_DELAY_MS);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the save to the work looper, so saveConfig, its list changes and the write scheduling
     * run on that thread while the caller returns at once.
     */
    public void sendSaveConfig(KeyMapConfig newConfig){
        handler.sendMessage(handler.obtainMessage(MSG_SAVE_KEYMAP_CONFIG, newConfig));
    }

    /**
     * Query tag is the number 6, a dash and the ratio label, for example "6-16:9".
     */
    private static String tagWithVersion(String ratio) {
        StringBuilder tag = new StringBuilder();
        tag.append(6).append("-").append(ratio);
        return tag.toString();
    }

    /**
     * Binds a fixed sample JSON to KeyMapConfig and prints Gson's re-serialization to standard
     * output; any JSON field that KeyMapConfig does not declare is dropped on the way.
     */
    public static void printSampleConfig(String[] pkgs){
        // single config
        String jsonStr = "{\n" +
                "    \"currentMode\": 0,\n" +
                "    \"pkgName\": \"com.tencent.tmgp.sgame\",\n" +
                "    \"modeList\": [\n" +
                "        {\n" +
                "            \"availableKeyList\": [],\n" +
                "            \"keyList\": [\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 29,\n" +
                "                    \"keyDesc\": \"A\",\n" +
                "                    \"keyName\": \"A\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 260,\n" +
                "                            \"realY\": 950,\n" +
                "                            \"x\": 260,\n" +
                "                            \"y\": 950\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 144,\n" +
                "                    \"specialClass\": \"kbdDirection\",\n" +
                "                    \"type\": 1\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 51,\n" +
                "                    \"keyDesc\": \"W\",\n" +
                "                    \"keyName\": \"W\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 260,\n" +
                "                            \"realY\": 950,\n" +
                "                            \"x\": 260,\n" +
                "                            \"y\": 950\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 144,\n" +
                "                    \"specialClass\": \"kbdDirection\",\n" +
                "                    \"type\": 2\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 32,\n" +
                "                    \"keyDesc\": \"D\",\n" +
                "                    \"keyName\": \"D\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 260,\n" +
                "                            \"realY\": 950,\n" +
                "                            \"x\": 260,\n" +
                "                            \"y\": 950\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 144,\n" +
                "                    \"specialClass\": \"kbdDirection\",\n" +
                "                    \"type\": 3\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 47,\n" +
                "                    \"keyDesc\": \"S\",\n" +
                "                    \"keyName\": \"S\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 260,\n" +
                "                            \"realY\": 950,\n" +
                "                            \"x\": 260,\n" +
                "                            \"y\": 950\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 144,\n" +
                "                    \"specialClass\": \"kbdDirection\",\n" +
                "                    \"type\": 4\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 38,\n" +
                "                    \"keyDesc\": \"J\",\n" +
                "                    \"keyName\": \"J\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 1907,\n" +
                "                            \"realY\": 1266,\n" +
                "                            \"x\": 1907,\n" +
                "                            \"y\": 1266\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 0,\n" +
                "                    \"type\": 12\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 39,\n" +
                "                    \"keyDesc\": \"K\",\n" +
                "                    \"keyName\": \"K\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 2339,\n" +
                "                            \"realY\": 844,\n" +
                "                            \"x\": 2339,\n" +
                "                            \"y\": 844\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 0,\n" +
                "                    \"type\": 13\n" +
                "                },\n" +
                "                {\n" +
                "                    \"forceTransparent\": false,\n" +
                "                    \"keyCode\": 40,\n" +
                "                    \"keyDesc\": \"L\",\n" +
                "                    \"keyName\": \"L\",\n" +
                "                    \"keyPosList\": [\n" +
                "                        {\n" +
                "                            \"ratio\": \"16:9\",\n" +
                "                            \"realX\": 2070,\n" +
                "                            \"realY\": 1009,\n" +
                "                            \"x\": 2070,\n" +
                "                            \"y\": 1009\n" +
                "                        }\n" +
                "                    ],\n" +
                "                    \"modifier\": 0,\n" +
                "                    \"radius\": 0,\n" +
                "                    \"type\": 14\n" +
                "                }\n" +
                "\n" +
                "            ]\n" +
                "        }\n" +
                "    ],\n" +
                "    \"version\": 3\n" +
                "}";
        Gson gson = new Gson();
        KeyMapConfig keyMapConfig = gson.fromJson(jsonStr, KeyMapConfig.class);
        System.out.println("gson = " + gson.toJson(keyMapConfig));
    }

    /**
     * Every restore, network fetch and file write runs here one message at a time, so none of them
     * overlaps another.
     */
    private class ConfigHandler extends Handler {

        public ConfigHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_CLOUD_HTTP_CONFIG:
                    LogHolder.Logger.e(TAG, "handle message MSG_REQUEST_CLOUD_HTTP_CONFIG");
                    Bundle data = msg.getData();
                    if(data == null){
                        return;
                    }
                    // requestCloudConfigs stored the package array under HTTP_CONFIG_PKGS_KEY.
                    String[] pkgs = data.getStringArray(HTTP_CONFIG_PKGS_KEY);
                    if(pkgs == null || pkgs.length <= 0){
                        return;
                    }
                    // Both network requests run inside this call, blocking later messages until
                    // they finish.
                    updateCloudConfigs(pkgs);
                    break;
                case MSG_REQUEST_CLOUD_LOCAL_CONFIG:
                    LogHolder.Logger.e(TAG, "handle message MSG_REQUEST_CLOUD_LOCAL_CONFIG");
                    restoreCloudConfigs();
                    break;
                case MSG_SAVE_KEYMAP_CONFIG:
                    LogHolder.Logger.e(TAG, "handle message MSG_SAVE_KEYMAP_CONFIG");
                    // Payloads that are not a KeyMapConfig are ignored.
                    if(msg.obj == null || !(msg.obj instanceof KeyMapConfig)){
                        return;
                    }
                    KeyMapConfig newConfig = (KeyMapConfig) msg.obj;
                    saveConfig(newConfig);
                    break;
                case MSG_SAVE_LOCAL_KEYMAP_CONFIG_TO_FILE:
                    LogHolder.Logger.e(TAG, "handle message MSG_SAVE_LOCAL_KEYMAP_CONFIG_TO_FILE");
                    // Serializes the whole list as it is when the message is handled, not as it
                    // was when it was posted. A mode reset on the caller's thread (clearLocalMode)
                    // holds the same lock, so the lists do not change while they are read.
                    String localJson;
                    synchronized (KeyMapConfigManager.this) {
                        localJson = new Gson().toJson(localConfigs);
                    }
                    KeymapPrefs.writeStringToFile(AppContextHolder.getContext(), localJson, KeymapPrefs.LOCAL_CONFIG_JSON_KEY);
                    break;
                case MSG_SAVE_CLOUD_KEYMAP_CONFIG_TO_FILE:
                    LogHolder.Logger.e(TAG, "handle message MSG_SAVE_CLOUD_KEYMAP_CONFIG_TO_FILE");
                    // The cloud list is written first, then its modes are merged into local
                    // configs; the merge may in turn schedule a local write.
                    KeymapPrefs.writeStringToFile(AppContextHolder.getContext(),
                            new Gson().toJson(cloudConfigs), KeymapPrefs.CLOUD_CONFIG_JSON_KEY);
                    mergeCloudModes();
                    break;
                case MSG_RESTORE_CONFIGS:
                    // When the app context is not ready, the restore is posted again every 100 ms
                    // until it is; both files are then read once.
                    if(AppContextHolder.getContext() == null){
                        scheduleRestore();
                    } else {
                        restoreLocalConfigs();
                        loadCloudConfigsFromCache();
                    }
                    break;
            }
        }
    }
}
