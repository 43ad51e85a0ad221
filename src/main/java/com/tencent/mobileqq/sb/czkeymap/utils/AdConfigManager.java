/*
 * Decides whether each kind of ad may be shown, from a parsed configuration, a paid flag and two
 * one-shot display flags, all cached in fields and persisted in the game_config preferences. The
 * lazily built singleton loads these values once. Afterwards the online-config listener or
 * updateAdConfig replace the configuration and version, and notifyConfigChanged pushes the stored
 * config string, version and paid flag to KeyMapClient. Callers ask through isAdEnabled, which
 * rejects unknown types and paid users before it consults the per-type rule.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.bean.GameConfigInfo;
import com.tencent.mobileqq.shell.utils.ChannelUtils;
import com.tencent.mobileqq.shell.utils.FileUtils;

import java.io.File;
import java.util.Random;

public class AdConfigManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully constructed object.
     */
    private static volatile AdConfigManager instance;

    private static final String TAG = "GAMECONFIG";

    private static final String PREFS_NAME = "game_config";
    private static final String PREFS_BACKUP_NAME = "game_config_bak";

    private static final String KEY_CURRENT_VERSION = "current_version";
    private static final String KEY_CONFIG_INFO = "config_info";
    private static final String KEY_TIMESTAMP_FORMAT = "%s_TIMESTAMP";
    private static final String KEY_USER_PAID = "KEY_USER_PAID";
    private static final String KEY_APP_LAUNCH = "KEY_APP_LAUNCH";
    private static final String KEY_SECOND_PAGE = "KEY_SECOND_PAGE";

    /**
     * Parsed ad configuration. The listener and updateAdConfig replace it wholesale rather than
     * mutating it, and checkAdEnabled and isAdServiceEnabled read it.
     */
    private GameConfigInfo gameConfig;

    /**
     * Version of the stored configuration, 0 until one has been saved. updateAdConfig reparses
     * only when the incoming version differs from this one.
     */
    private int currentVersion;
    /**
     * Time of the first run of the installed versionCode, or -1 until the constructor resolves it.
     */
    private long firstLaunchTime = -1;
    private SharedPreferences prefs;

    private PackageInfo packageInfo;

    private String timestampKey;

    private boolean userPaid = false;
    /**
     * One-shot flags that are reloaded from preferences, so the very first launch request and the
     * very first second-page request are each refused once, across restarts.
     */
    private boolean appLaunchShown;
    private boolean secondPageShown;

    private static final long ONE_DAY_MILLIS = 86400000;

    private AdConfigManager() {
        Logger.debug(TAG, CoreManager.get().isPrimary() ? PREFS_NAME : PREFS_BACKUP_NAME);
        prefs = AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (packageInfo != null) {

            // The timestamp is keyed by versionCode, for example VERSION_12_TIMESTAMP for
            // versionCode 12, so each app update starts a new first-launch time.
            timestampKey = String.format("VERSION_%d_TIMESTAMP", packageInfo.versionCode);
            firstLaunchTime = prefs.getLong(timestampKey, -1);
        }

        // When nothing is stored yet, the current time is recorded as the first launch. commit
        // writes synchronously, so the value is on disk before construction finishes.
        if (firstLaunchTime == -1) {
            firstLaunchTime = System.currentTimeMillis();
            prefs.edit().putLong(timestampKey, firstLaunchTime).commit();
        }
        String config = prefs.getString(KEY_CONFIG_INFO, "");
        Logger.debug(TAG, "ADCloudController:" + config);
        // Restores the last config saved by the listener or updateAdConfig, so checks can run
        // before any new config arrives.
        gameConfig = GameConfigInfo.parse(config);
        currentVersion = prefs.getInt(KEY_CURRENT_VERSION, 0);

        userPaid = prefs.getBoolean(KEY_USER_PAID, false);
        appLaunchShown = prefs.getBoolean(KEY_APP_LAUNCH, false);
        secondPageShown = prefs.getBoolean(KEY_SECOND_PAGE, false);
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock once the instance exists,
     * and the second check stops two threads that both saw null from each building an instance.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public boolean isUserPaid() {
        return userPaid;
    }

    public void setUserPaid(boolean paid) {
        // Returns early when the value is unchanged, so repeated calls with the same value cause
        // no write and no push to KeyMapClient.
        if (userPaid == paid) {
            return;
        }
        userPaid = paid;
        prefs.edit().putBoolean(KEY_USER_PAID, userPaid).commit();
        notifyConfigChanged();
    }

    public boolean isAdEnabled(int adType) {
        return isAdEnabled(adType, null);
    }

    public boolean isAdEnabled(int adType, String logMsg) {
        return checkAdEnabled(adType, logMsg);
    }

    /**
     * Checks run in order: an unknown number gives false, a paid user gets false for every type
     * except NOADS_BUTTON, then the global switch in isAdServiceEnabled applies, then the per-type
     * rule.
     */
    private boolean checkAdEnabled(int adType, String logMsg) {
        AdType type = AdType.from(adType);
        if (type == null) {
            return false;
        }
        if (type.number() != AdType.NOADS_BUTTON.number() && userPaid) {
            Logger.info(TAG, "Google isADEnabled0: " + type.toString() + "userPaid");
            return false;
        }

        if (!isAdServiceEnabled()) {
            Logger.info(TAG, "Google isADEnabled1: " + type.toString() + "false");
            return false;
        }

        boolean enabled = false;
        switch (type) {
            case HOMEPAGE_BANNER: {
                enabled = gameConfig.homepageBanner.enabled;
                break;
            }
            case ADDAPP_BANNER: {
                enabled = gameConfig.addappBanner.enabled;
                break;
            }
            case LAUNCHAPP_INTERSTITIAL: {
                if (!gameConfig.launchAppInterstitial.enabled) {
                    enabled = false;
                } else {
                    // The first request ever consumes the flag and is refused. Later requests go
                    // on to the percentage draw.
                    if (!consumeAppLaunchFlag()) {
                        enabled = false;
                    } else {
                        // nextFloat lies in [0, 1), so with adPercent 0.3 a draw of 0.25 shows the
                        // ad and 0.31 does not. An adPercent of 1 or more always shows the ad, and
                        // a negative one never does.
                        float scope = new Random(System.currentTimeMillis()).nextFloat();
                        float adPercent = gameConfig.launchAppInterstitial.adPercent;
                        if (scope <= adPercent) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                    }

                }
                break;
            }
            case FLOATVIEW_INTERSTITIAL: {
                enabled = gameConfig.floatViewInterstitial.enabled;
                break;
            }
            case NOADS_BUTTON: {
                // gameConfig is not read here; only the channel check decides, and the earlier
                // paid-user check does not apply to this type.
                enabled = ChannelUtils.isGoogleChannel();
                break;
            }
            case INPUT_DEVICE_BANNER: {
                enabled = gameConfig.inputDeviceBanner.enabled;
                break;
            }
            case GAME_MANAGE_BANNER: {
                enabled = gameConfig.gameManageBanner.enabled;
                break;
            }
            // No enabled field is read for this type. The one-shot flag and
            // secondPageInterstitial.adPercent alone decide.
            case SECOND_PAGE_INTERSTITIAL: {
                if (!consumeSecondPageFlag()) {
                    enabled = false;
                } else {
                    float scope = new Random(System.currentTimeMillis()).nextFloat();
                    float adPercent = gameConfig.secondPageInterstitial.adPercent;
                    if (scope <= adPercent) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
            }
        }

        Logger.info(TAG, "Google isADEnabled4: " + type.toString() + enabled);
        return enabled;
    }

    /**
     * Returns false on the first call ever and persists the flag. Every later call returns true,
     * including after restarts, because the constructor reloads the flag.
     */
    private boolean consumeAppLaunchFlag() {
        if (!appLaunchShown) {
            appLaunchShown = true;
            prefs.edit().putBoolean(KEY_APP_LAUNCH, appLaunchShown).commit();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same one-shot rule as consumeAppLaunchFlag, applied to the second-page key.
     */
    private boolean consumeSecondPageFlag() {
        if (!secondPageShown) {
            secondPageShown = true;
            prefs.edit().putBoolean(KEY_SECOND_PAGE, secondPageShown).commit();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the global enabled switch from gameConfig. Within one day of firstLaunchTime, for
     * example 3,600,000 ms after it, it also logs the elapsed time.
     */
    private boolean isAdServiceEnabled() {
        long durationSinceFirstUse = System.currentTimeMillis() - firstLaunchTime;
        if (firstLaunchTime == -1 || durationSinceFirstUse < ONE_DAY_MILLIS) {
            Logger.info(TAG, "isADEnabled0: " + firstLaunchTime +
                    " | " + durationSinceFirstUse + " false");
        }
        return gameConfig.enabled;
    }

    /**
     * Handed out through getConfigListener. It ignores every update whose name is not ad_config;
     * otherwise it reads the file at path, then parses, caches and persists the config and its
     * version.
     */
    OnlineConfigManager.UpdateListener configListener = (name, version, path) -> {
        Logger.debug(TAG, name + " | " + version + " | " + path);
        if (!TextUtils.equals(name, "ad_config")) {
            return;
        }
        String adConfig = FileUtils.readFileToString(new File(path));
        Logger.debug(TAG, "mAdConfigListener:" + adConfig);
        gameConfig = GameConfigInfo.parse(adConfig);
        currentVersion = version;
        prefs.edit().putInt(KEY_CURRENT_VERSION, currentVersion).commit();
        prefs.edit().putString(KEY_CONFIG_INFO, adConfig).commit();
        // The push to KeyMapClient is posted to the main thread 2000 ms later. The new string is
        // already committed by then, and notifyConfigChanged reads it back from preferences.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    notifyConfigChanged();

                }, 2000);
    };

    public OnlineConfigManager.UpdateListener getConfigListener() {
        return configListener;
    }

    /**
     * Applies a version, config and paid flag without calling notifyConfigChanged. The config is
     * reparsed only when the version differs, so a new string under the same version is ignored.
     */
    public void updateAdConfig(int version, String configInfo, boolean paid) {
        Logger.debug(TAG, "updateAdConfig | " + version + " | " + configInfo + " | " + paid);
        if (userPaid != paid) {
            userPaid = paid;
            prefs.edit().putBoolean(KEY_USER_PAID, userPaid).commit();
        }
        if (currentVersion != version) {
            currentVersion = version;
            gameConfig = GameConfigInfo.parse(configInfo);
            prefs.edit().putInt(KEY_CURRENT_VERSION, currentVersion).commit();
            prefs.edit().putString(KEY_CONFIG_INFO, configInfo).commit();
        }
    }

    /**
     * Sends the stored string rather than re-serializing gameConfig, so the config that goes out
     * is exactly the one last saved.
     */
    public void notifyConfigChanged() {
        String configInfo = prefs.getString(KEY_CONFIG_INFO, "");
        KeyMapClient.getInstance().updateAdConfig2(
                currentVersion,
                configInfo,
                userPaid
        );
    }

}
