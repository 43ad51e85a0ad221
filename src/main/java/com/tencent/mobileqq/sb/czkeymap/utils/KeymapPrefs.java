/*
 * Stores keymap settings: flags and timestamps in the "keymap_prefs" SharedPreferences file, and
 * longer text such as JSON in files under the app's private files directory. Per-package flags are
 * keyed by a fixed prefix plus the package name, so each game keeps its own value. The shop vision
 * entry holds two numbers as "recorded;latest", where recordShopVision sets the latest,
 * isShopVisionPending compares them and resetShopVision makes them equal again. Most writes use
 * apply; the shop vision writes use commit and finish before returning.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import com.tencent.mobileqq.sb.convert.log.Logger;

public class KeymapPrefs {
    public static final String CLOUD_CONFIG_JSON_KEY = "keymap_cloud_config_json";
    public static final String GAME_PAD_JSON_KEY = "key_config_game_pad_json";
    public static final String LOCAL_CONFIG_JSON_KEY = "keymap_local_config_json";
    public static final String PREFS_NAME = "keymap_prefs";
    static final String REQUEST_CLOUD_TIME_KEY = "keymap_request_cloud_time";
    /**
     * Eight hours in milliseconds: 8 × 60 × 60 × 1000 = 28,800,000, which fits in int before
     * widening to long.
     */
    public static final long CLOUD_REQUEST_INTERVAL_MS = 8 * 60 * 60 * 1000;
    static final String ROOT_ACTIVATED_KEY = "root_activated";
    public static final String SHOW_ENABLE_KEYMAPPING_KEY = "key_show_enable_keymapping";
    public static final String TV_PROMPT_KEY = "keymap_tv_prompt";
    static final String ADD_MULTIKEY_PROMPT_KEY = "add_mutilkey_prompt";

    static final String SHOP_VISION_KEY = "key_shop_vision2";

    public static final String FIRST_CLICK_DISABLE_KEYMAPPING_KEY = "key_first_click_disable_keymapping";

    public static final String SWITCH_MODE_TIPS_NEVER_KEY = "KEY_SWITCH_MODE_TIPS_NEVER";
    /**
     * 将字符串保存到应用私有目录下的文件中，空字符串不写入
     */
    public static void writeStringToFile(Context context, String jsonStr, String fileName) {
        Logger.e("12345", "json:  " + jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            // FileWriter replaces any existing file of that name and uses the platform default
            // charset; an IOException is printed and not passed on, so a failed write can leave a
            // partial file.
            File file = new File(context.getFilesDir(), fileName);
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 将文本文件中的内容读入到字符串中
     *
     * @return 文件不存在或读取失败时返回 null
     */
    public static String readFileToString(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);

        // 如果路径不存在则返回
        if (!file.exists()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        FileInputStream input = null;
        InputStreamReader reader = null;
        BufferedReader buffreader = null;
        String lineTxt = null;
        try {
            input = new FileInputStream(file);
            reader = new InputStreamReader(input);
            buffreader = new BufferedReader(reader);
            // readLine strips line endings and nothing is added back, so a file holding "a" and
            // "b" on two lines reads as "ab".
            while ((lineTxt = buffreader.readLine()) != null) {
                builder.append(lineTxt);
            }
            buffreader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The return in catch still runs the finally block, which closes whatever was opened;
            // close errors there are ignored.
            return null;
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return builder.toString();
    }

    public static long getCloudRequestTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 means no request time has been stored yet.
        return prefs.getLong(REQUEST_CLOUD_TIME_KEY, -1);
    }


    public static void setCloudRequestTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply saves asynchronously, but the in-memory value is updated at once, so a following
        // getCloudRequestTime sees it.
        prefs.edit().putLong(REQUEST_CLOUD_TIME_KEY, time).apply();
    }


    public static void setTvPromptShown(Context context, String packageName) {
        Logger.log("12345","saveTvPromptPackageName, pkgName: " + packageName);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is TV_PROMPT_KEY with the package name appended, e.g. "keymap_tv_prompt" +
        // "com.example.game"; the stored 1 is exactly what isTvPromptShown tests for.
        prefs.edit().putInt(TV_PROMPT_KEY + packageName, 1).apply();
    }

    public static boolean isTvPromptShown(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A package with no entry reads 0 and so counts as not shown.
        return prefs.getInt(TV_PROMPT_KEY + packageName, 0) == 1;
    }

    /**
     * 首次点击添加组合键
     */
    public static void setAddMultiKeyPromptEnabled(Context context, String packageName, boolean firstAdd) {
        Logger.log("12345","saveTvPromptPackageName, pkgName: " + packageName);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Uses its own key prefix, so this flag is kept separately from the TV prompt flag for the
        // same package.
        prefs.edit().putBoolean(ADD_MULTIKEY_PROMPT_KEY + packageName, firstAdd).apply();
    }

    /**
     * 是否在第一次点击组合按钮
     */
    public static boolean isAddMultiKeyPromptEnabled(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A package never set reads false.
        return prefs.getBoolean(ADD_MULTIKEY_PROMPT_KEY + packageName, false);
    }

    public static void recordShopVision(Context context, int vision) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the second number changes: with "3;3" stored, recording 5 writes "3;5".
        int[] visions = parseShopVision(prefs, SHOP_VISION_KEY);
        prefs.edit()
                .putString(
                        SHOP_VISION_KEY,
                        visions[0] + ";" + vision
                )
                .commit();
    }

    public static void resetShopVision(Context context) {
        int[] visions;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        visions = parseShopVision(prefs, SHOP_VISION_KEY);
        // Skips the write when both numbers already match, e.g. "5;5"; otherwise "3;5" becomes
        // "5;5" and isShopVisionPending turns false.
        if (visions[0] == visions[1]) {
            return;
        }

        prefs.edit()
                .putString(
                        SHOP_VISION_KEY,
                        visions[1] + ";" + visions[1]
                )
                .commit();
    }

    public static boolean isShopVisionPending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int[] visions;
        visions = parseShopVision(prefs, SHOP_VISION_KEY);
        // True only when the latest number is greater than the recorded one: "3;5" is pending,
        // while "5;5" and "5;3" are not.
        return visions[1] > visions[0];
    }

    private static int[] parseShopVision(SharedPreferences prefs, String key) {
        // A missing entry reads as "0;0", so nothing is pending. A stored value without ';' or
        // with non-numeric parts makes this throw, and so do all three shop vision methods that
        // call it.
        String[] visionStrs = prefs.getString(key, "0;0").split(";");
        return new int[]{Integer.parseInt(visionStrs[0]), Integer.parseInt(visionStrs[1])};
    }

    /**
     * 是否开启按键映射横屏弹窗弹框提示, 默认为true
     */
    public static boolean isShowKeymapEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_ENABLE_KEYMAPPING_KEY, true);
    }

    public static void setShowKeymapEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SHOW_ENABLE_KEYMAPPING_KEY, enabled).apply();
    }

    /**
     * 是否开第一次点击游戏时弹收起键盘弹窗，默认true。
     */
    public static boolean isFirstClickDisableKeymapping(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(FIRST_CLICK_DISABLE_KEYMAPPING_KEY, true);
    }

    public static void setFirstClickDisableKeymapping(Context context, boolean isDisable) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(FIRST_CLICK_DISABLE_KEYMAPPING_KEY, isDisable).apply();
    }

    /**
     * 是否不再展示 直接用户点击键盘，切换控制模式的提示弹窗，默认false。
     */
    public static boolean isSwitchModeTipsNever(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SWITCH_MODE_TIPS_NEVER_KEY, false);
    }

    public static void setSwitchModeTipsNever(Context context, boolean isDisable) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SWITCH_MODE_TIPS_NEVER_KEY, isDisable).apply();
    }
}
