/*
 * Turns key codes and key events into short labels for bound keys, and gathers small display
 * helpers: dp-to-pixel conversion, mouse button checks, real screen size, orientation and language
 * choice. formatKeyEvents feeds formatKeyCodes, which builds each side of a combination with
 * keyCodeToLabel; key codes 296 and 297 are labelled by number and, as a combination's first key,
 * are placed after the main key. Screen size comes from Display.getRealMetrics or getRealSize,
 * with width and height replaced by the result of p.getRealScreenSize when that member is present.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.shell.utils.SystemUiUtils;

import java.util.List;

import mirror.a.b.c_2;
import mirror.a.b.p;

public class KeyDisplayUtils {
    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        // 获取屏幕的缩放比例
        float density = context.getResources().getDisplayMetrics().density;

        // 按照缩放比例确定最终的 px 数值
        return (int) (dp * density + 0.5f);
    }


    /**
     * 从 KeyEvent 中解析出 keyCodes，并格式化为绑定的按键内容
     */
    public static String formatKeyEvents(List<KeyEvent> keyEvents) {
        int prefixCode = 0;
        int keyCode = 0;
        int modifier = 0;
        for (int i = 0; i < keyEvents.size(); i++) {
            if (i == 0) {
                keyCode = keyEvents.get(0).getKeyCode();
            } else if (i == 1){
                modifier = keyEvents.get(1).getKeyCode();
            }
        }
        // 仅处理前两个 keyEvent：只有一个时单独显示，有两个时第一个作为组合键
        if (modifier == 0) modifier = keyCode;
        else prefixCode = keyCode;
        // With events A and B this calls formatKeyCodes(B, A), so B is the main key and A the
        // combination key; with only A it calls formatKeyCodes(A, 0); an empty list gives
        // formatKeyCodes(0, 0), which returns an empty string.
        return formatKeyCodes(modifier, prefixCode);
    }

    private static final String CTRL_PREFIX = "ctrl + ";
    private static final String SHIFT_PREFIX = "shift + ";
    private static final String ALT_PREFIX = "alt + ";
    private static final String KEYCODE_PREFIX = "KEYCODE_";

    /**
     * 将给定的 keyCode 与组合键 keyCode 格式化为按键内容描述，如 Ctrl+E
     *
     * @param keyCode 主按键的 keyCode，为 0 时返回空字符串
     * @param modifiers 组合键的 keyCode，为 0 时忽略
     */
    public static String formatKeyCodes(int keyCode, int modifiers){
        String keyString;
        String preString = "";
        if (keyCode == 0) return "";
        keyString = keyCodeToLabel(keyCode);
        if (modifiers != 0) {
            preString = keyCodeToLabel(modifiers);
        }
        // An empty label for the combination key also falls back to the main key's label alone.
        if (TextUtils.isEmpty(preString)) return keyString;
        // Order depends on the combination key: main key K with modifiers 296 gives label(K) + "+"
        // + label(296), while any other modifier M gives label(M) + "+" + label(K).
        if (isSpecialKeyCode(modifiers)) return keyString + "+" + preString;
        return preString + "+" + keyString;

    }

    /**
     * 获得指定 keyCode 的按键文本说明
     *
     * @return 给定 keyCode 的按键文本说明，去掉了表征按键类型的前缀
     */
    public static String keyCodeToLabel(int keyCode){
        // 移除对应的类型前缀，例如 KEYCODE_W => W

        // 这几个 keyCode 直接以数值作为名称
        if (keyCode == 296
                || keyCode == 297
                || keyCode == InputEventDispatcher.MOUSE_BUTTON_1
                || keyCode == InputEventDispatcher.MOUSE_BUTTON_3
                || keyCode == InputEventDispatcher.MOUSE_BUTTON_2
        ) {
            // These codes skip keyCodeToString and pass their decimal text, such as "296", to
            // KeyNames.toLabel.
            return KeyNames.toLabel(String.valueOf(keyCode));
        }
        return KeyNames.toLabel(KeyEvent.keyCodeToString(keyCode).replace(KEYCODE_PREFIX, ""));
    }

    /**
     * 将 KeyEvent 格式化为绑定的按键内容，按下 ctrl/shift/alt 时带上对应前缀
     *
     * @return 此 keyEvent 绑定的按键内容，去掉了表征按键类型的前缀
     */
    public static String keyEventToLabel(KeyEvent keyEvent) {
        String labelText = KeyEvent.keyCodeToString(keyEvent.getKeyCode());
        labelText = KeyNames.toLabel(labelText.replace(KEYCODE_PREFIX, ""));

        // Only one prefix is added, checked in the order ctrl, shift, alt, so an event with both
        // ctrl and shift held reads "ctrl + " plus the key label.
        if (keyEvent.isCtrlPressed()) {
            labelText = CTRL_PREFIX + labelText;
        } else if (keyEvent.isShiftPressed()) {
            labelText = SHIFT_PREFIX + labelText;
        } else if (keyEvent.isAltPressed()) {
            labelText = ALT_PREFIX + labelText;
        } else if (keyEvent.getModifiers() > 0) {
            String modifierText = KeyEvent.keyCodeToString(keyEvent.getModifiers());
            labelText = KeyNames.toLabel(modifierText.replace(KEYCODE_PREFIX, "")) + "+" + labelText;
        }

        return labelText;
    }

    /**
     * 为给定 view 设置系统 UI 可见性标志
     */
    public static void hideSystemUi(View view) {
        if (view == null) return;
        view.setSystemUiVisibility(SystemUiUtils.SYSTEM_UI_VISIBILITY);
    }


    /**
     * True only when every bit of flag is set in value: value 0b0110 with flag 0b0010 is true,
     * with flag 0b1010 false; a flag of 0 is always true.
     */
    public static boolean hasAllFlags(int value, int flag) {
        return (value & flag) == (flag);
    }

    public static boolean isPrimaryButtonSet(int buttonState) {
        return hasAllFlags(buttonState, MotionEvent.BUTTON_PRIMARY);
    }

    public static boolean isSecondaryButtonSet(int buttonState) {
        return hasAllFlags(buttonState, MotionEvent.BUTTON_SECONDARY);
    }

    public static boolean isTertiaryButtonSet(int buttonState) {
        return hasAllFlags(buttonState, MotionEvent.BUTTON_TERTIARY);
    }

    /**
     * 获取默认显示屏的真实度量参数；可取得真实屏幕尺寸时用其覆盖宽高
     *
     * @param context 用于获取 WindowManager 的 context
     * @param metrics 将被更新为真实屏幕度量参数的 DisplayMetrics
     */
    public static void fillRealMetrics(Context context, DisplayMetrics metrics) {
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRealMetrics(metrics);

        Logger.e(metrics.toString());
        if (p.getRealScreenSize != null) {
            try {
                int[] screenSize = (int[]) p.getRealScreenSize.call(c_2.getDefault.call());
                // The override is used only for a two-element array with both sides positive;
                // otherwise, or if the call throws (a null result included), metrics keeps the
                // getRealMetrics values.
                if (screenSize.length == 2 && screenSize[0] > 0 && screenSize[1] > 0) {
                    metrics.widthPixels = screenSize[0];
                    metrics.heightPixels = screenSize[1];
                }
                Logger.e(metrics.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The rectangle starts at the origin and spans the full real display size, including areas
     * covered by system bars.
     */
    public static Rect getScreenRect(Context context) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Rect(0, 0, width, height);
    }

    /**
     * 通过 getRealMetrics 获取默认显示屏的 DisplayMetrics
     */
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * 按当前语言在中文与英文文本中选择
     *
     * @param zh 中文环境下返回的文本
     * @param en 其他语言环境下返回的文本
     */
    public static String pickByLanguage(String zh, String en) {
        return isChinese(AppContextHolder.getContext()) ? zh : en;
    }

    public static boolean isChinese(Context context){
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        // getLanguage yields only the language code, so "zh" matches every Chinese locale whatever
        // its region.
        if (currentLanguage.endsWith("zh")) return true;
        else return false;
    }

    public static int[] getRealScreenSize(Context context) {
        int[] realSize;
        // Here the result is returned as given and any exception from the call reaches the caller;
        // only when the member is absent does Display.getRealSize supply {x, y}.
        if (p.getRealScreenSize != null) {
            realSize = (int[]) p.getRealScreenSize.call(c_2.getDefault.call());
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            realSize = new int[] { outPoint.x, outPoint.y };
        }

        return realSize;
    }

    public static boolean isPortrait(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration
                .orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * These are the same two codes that keyCodeToLabel labels by number; formatKeyCodes uses this
     * check to put them after the main key.
     */
    public static boolean isSpecialKeyCode(int keyCode) {
        return keyCode == 296 || keyCode == 297
                ;
    }
}
