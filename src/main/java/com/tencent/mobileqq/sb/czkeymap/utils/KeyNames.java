/*
 * Converts between key names, short on-screen labels and key codes for key mapping. toLabel and
 * keyNameFromLabel both use a table that buildKeyLabelMap rebuilds on every call. Some of its
 * labels come from string resources through AppContextHolder, so a context must be available.
 * Names with no entry pass through unchanged in both directions. keyCodeFromName handles three
 * special names before falling back to KeyEvent's own name parsing.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.util.ArrayMap;
import android.view.KeyEvent;

import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.R;

import java.util.Map;

public class KeyNames {
    /**
     * The regex form escapes +, which String.split would otherwise read as a quantifier.
     */
    public static final String KEY_SEPARATOR = "+";
    public static final String KEY_SEPARATOR_REGEX = "\\+";

    public static final String MOUSE_1 = "mouse1";
    public static final String MOUSE_2 = "mouse2";
    public static final String MOUSE_3 = "mouse3";
    public static final int TYPE_KEY_CODE_OFFSET = 290;
    public static final int CODE_16 = 16;
    public static final int CODE_50 = 50;
    public static final int CODE_RIGHT_STICK = 666;
    public static final String NAME_RIGHT_STICK = "右摇杆";
    public static final int CODE_MOUSE_MIDDLE = 306;
    public static final String NAME_MOUSE_MIDDLE = "鼠标中键";
    public static final String NAME_MOUSE_RIGHT = "鼠标右键";
    public static final int CODE_MOUSE_RIGHT = 340;

    /**
     * Returns the key itself when it has no entry, so "A" stays "A" while "COMMA" becomes ",".
     */
    public static String toLabel(String key) {
        final ArrayMap<String, String> keyLabels = buildKeyLabelMap();
        if (keyLabels.containsKey(key)) {
            return keyLabels.get(key);
        }
        return key;
    }

    /**
     * Keys are names such as DPAD_UP or numeric codes as strings such as 296. Padded labels keep
     * their spaces, so a reverse lookup must pass the padded form, for example " LT ".
     */
    private static ArrayMap<String, String> buildKeyLabelMap() {
        ArrayMap<String, String> keyLabels = new ArrayMap<>();
        keyLabels.put("COMMA", ",");
        keyLabels.put("PERIOD", ".");
        keyLabels.put("DEL", "BACK");
        keyLabels.put("SLASH", "/");
        keyLabels.put("BACKSLASH", "\\");
        keyLabels.put("LEFT_BRACKET", "[");
        keyLabels.put("RIGHT_BRACKET", "]");
        keyLabels.put("GRAVE", "～");
        keyLabels.put("SEMICOLON", ";");
        keyLabels.put("APOSTROPHE", "\"");
        keyLabels.put("FORWARD_DEL", "Del");
        keyLabels.put("EQUALS", "=");
        keyLabels.put("MINUS", "-");

        keyLabels.put("ESCAPE", "ESC");
        keyLabels.put("DPAD_UP", "↑");
        keyLabels.put("DPAD_DOWN", "↓");
        keyLabels.put("DPAD_LEFT", "←");
        keyLabels.put("DPAD_RIGHT", "→");

        keyLabels.put("296", AppContextHolder.getContext().getResources().getString(R.string.rocker_left));
        keyLabels.put("297", AppContextHolder.getContext().getResources().getString(R.string.rocker_right));

        keyLabels.put("BUTTON_L2", " LT ");
        keyLabels.put("BUTTON_L1", " LB ");
        keyLabels.put("BUTTON_THUMBL", " " + AppContextHolder.getContext().getResources().getString(R.string.rocker_left_down) + " ");
        keyLabels.put("BUTTON_THUMBR", " " + AppContextHolder.getContext().getResources().getString(R.string.rocker_right_down) + " ");
        keyLabels.put("BUTTON_SELECT", " SELECT ");
        keyLabels.put("BUTTON_START", " START ");
        keyLabels.put("BUTTON_R2", " RT ");
        keyLabels.put("BUTTON_R1", " RB ");
        keyLabels.put("BUTTON_Y", " Y ");
        keyLabels.put("BUTTON_X", " X ");
        keyLabels.put("BUTTON_A", " A ");
        keyLabels.put("BUTTON_B", " B ");
        keyLabels.put("BUTTON_MODE", " MODE ");

        keyLabels.put("CTRL_LEFT", " CTRL ");
        keyLabels.put("CTRL_RIGHT", " CTRL ");
        keyLabels.put("SHIFT_LEFT", " SHIFT ");
        keyLabels.put("SHIFT_RIGHT", " SHIFT ");
        keyLabels.put("ALT_LEFT", " ALT ");
        keyLabels.put("ALT_RIGHT", " ALT ");
        keyLabels.put("ALT_RIGHT", " ALT ");
        keyLabels.put("ALT_RIGHT", " ALT ");

        // These labels equal the MOUSE_1 to MOUSE_3 names, and 311 matches MOUSE_BUTTON_1 in
        // InputEventDispatcher.
        keyLabels.put("311", "mouse1");
        keyLabels.put("313", "mouse3");
        keyLabels.put("312", "mouse2");

        return keyLabels;
    }

    /**
     * Codes 295, 296 and 297 count as game keys in addition to those that KeyEvent.isGamepadButton
     * accepts.
     */
    public static boolean isGameKey(int keyCode) {
        if (keyCode == 295) {
            return true;
        }
        if (keyCode == 296) {
            return true;
        }
        if (keyCode == 297) {
            return true;
        }
        return KeyEvent.isGamepadButton(keyCode);
    }

    /**
     * Linear search over the labels. When labels repeat, as with CTRL_LEFT and CTRL_RIGHT, the key
     * returned depends on ArrayMap's iteration order, which is not insertion order.
     */
    public static String keyNameFromLabel(String keyLabel) {
        final ArrayMap<String, String> keyLabels = buildKeyLabelMap();

        for (Map.Entry<String, String> entry : keyLabels.entrySet()) {
            if (entry.getValue().equals(keyLabel)) {
                return entry.getKey();
            }
        }
        return keyLabel;
    }

    /**
     * Checks the three named constants first, so NAME_MOUSE_RIGHT gives 340.
     * KeyEvent.keyCodeFromString handles every other name, and a null name throws at the first
     * equals.
     */
    public static int keyCodeFromName(String name) {
        if (name.equals(NAME_RIGHT_STICK)) {
            return CODE_RIGHT_STICK;
        } else if (name.equals(NAME_MOUSE_MIDDLE)) {
            return CODE_MOUSE_MIDDLE;
        } else if (name.equals(NAME_MOUSE_RIGHT)){
            return CODE_MOUSE_RIGHT;
        }
        return KeyEvent.keyCodeFromString(name);
    }
}
