/*
 * Holds four parallel arrays indexed by direction, where index i is key type i + 1, together with
 * one selected index. Clicking a label selects that direction and shows the edit state, which
 * registers this pad with the controller. setKeyInfo then writes into whichever direction is
 * selected. On save, getKeyInfoList turns each present direction into its own KeyInfo on top of
 * the pad's shared position.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Direction pad of four keys (types 1 left, 2 up, 3 right, 4 down, WASD by default). Tapping a
 * direction selects it, and the next key bound to this view goes to the selected direction. It
 * saves one KeyInfo per direction, all at the pad's centre and radius.
 */
public class CompassView extends BaseStretchView {
    /**
     * Label ids in direction order, so the index of an id here is its key type minus one.
     */
    private static final int[] DIRECTION_IDS = {R.id.left, R.id.up, R.id.right, R.id.down};

    private final TextView[] labels = new TextView[4];
    private final String[] keyTexts = new String[4];
    private final int[] keyCodes = new int[4];
    private final int[] modifiers = new int[4];
    /**
     * Marks a direction as part of the pad; only present directions are saved or matched by
     * hasKey.
     */
    private final boolean[] present = new boolean[4];
    /**
     * The direction setKeyInfo writes to, always 0 to 3.
     */
    private int focusedIndex = 0;
    /**
     * True while the pad has the editor's focus; the selected label is highlighted only then.
     */
    private boolean selected = false;

    public CompassView(Context context) {
        super(context);
        // The pad as a whole reports type 1; per-direction types are set only in getKeyInfoList.
        type = 1;
        LayoutInflater.from(context).inflate(R.layout.compass_view, innerView);
        for (int i = 0; i < 4; i++) {
            labels[i] = findViewById(DIRECTION_IDS[i]);
            final int index = i;
            // Selecting a direction also gives the whole pad the editing focus.
            labels[i].setOnClickListener(v -> {
                focusedIndex = index;
                showEditState();
            });
        }
    }

    /**
     * Starts empty: no direction holds a key and the left one is selected.
     */
    public void initCompass() {
        for (int i = 0; i < 4; i++) {
            keyTexts[i] = "";
            keyCodes[i] = 0;
            modifiers[i] = 0;
            present[i] = false;
            labels[i].setText("");
        }
        // The selected state is left as it was, so a pad still being edited keeps its highlight
        // flag.
        focusedIndex = 0;
    }

    private int indexOfResId(int resId) {
        for (int i = 0; i < 4; i++) {
            if (DIRECTION_IDS[i] == resId) {
                return i;
            }
        }
        // -1 for an id that is not one of the four labels.
        return -1;
    }

    public void setFocusedResID(int resId) {
        int index = indexOfResId(resId);
        // An unknown id leaves the current selection unchanged.
        if (index >= 0) {
            focusedIndex = index;
        }
    }

    public void addType(int keyType) {
        // Types outside 1 to 4 are ignored, e.g. addType(5) does nothing.
        if (keyType >= 1 && keyType <= 4) {
            present[keyType - 1] = true;
        }
    }

    public boolean containsType(int keyType) {
        return keyType >= 1 && keyType <= 4 && present[keyType - 1];
    }

    /**
     * True only when all four directions are present; key texts are not checked.
     */
    public boolean isComplete() {
        for (boolean p : present) {
            if (!p) {
                return false;
            }
        }
        return true;
    }

    public boolean hasKey(int keyCode, int modifier) {
        for (int i = 0; i < 4; i++) {
            // Skips directions not present, so a cleared or unused slot never matches.
            if (present[i] && keyCodes[i] == keyCode && modifiers[i] == modifier) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every direction bound to this key; the direction itself stays.
     */
    public void removeKey(int keyCode, int modifier) {
        for (int i = 0; i < 4; i++) {
            // Matches whether or not the direction is present; a cleared direction stays present
            // and saves with key code 0 and empty text.
            if (keyCodes[i] == keyCode && modifiers[i] == modifier) {
                keyTexts[i] = "";
                keyCodes[i] = 0;
                modifiers[i] = 0;
                labels[i].setText("");
            }
        }
    }

    /**
     * The key goes to the selected direction.
     */
    @Override
    public void setKeyInfo(String keyText, int modifier, int keyCode) {
        // A null key text is stored as an empty string so the label and saved names never hold
        // null.
        keyTexts[focusedIndex] = keyText == null ? "" : keyText;
        keyCodes[focusedIndex] = keyCode;
        modifiers[focusedIndex] = modifier;
        present[focusedIndex] = true;
        labels[focusedIndex].setText(keyTexts[focusedIndex]);
        super.setKeyInfo(keyText, modifier, keyCode);
    }

    @Override
    public void showEditState() {
        super.showEditState();
        // Tells the editor this pad is the one being edited, so the next bound key comes to it.
        controller.selectView(this);
        selected = true;
        onKeyInfoChanged();
    }

    @Override
    public void hideEditState() {
        super.hideEditState();
        selected = false;
        onKeyInfoChanged();
    }

    /**
     * The selected direction is highlighted while the pad has the editing focus.
     */
    @Override
    public void onKeyInfoChanged() {
        for (int i = 0; i < 4; i++) {
            // Only the focused label is selected; when the pad loses focus all four clear.
            labels[i].setSelected(selected && i == focusedIndex);
        }
    }

    public List<KeyInfo> getKeyInfoList() {
        List<KeyInfo> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (!present[i]) {
                continue;
            }
            // Each entry starts from the pad's own key info, carrying its centre and radius, and
            // then takes the direction's own type, texts and codes.
            KeyInfo keyInfo = super.getKeyInfo();
            // Index plus one gives the type, e.g. with up, right and down present the list holds
            // types 2, 3 and 4.
            keyInfo.type = i + 1;
            keyInfo.keyDesc = keyTexts[i];
            keyInfo.keyName = keyTexts[i];
            keyInfo.keyCode = keyCodes[i];
            keyInfo.modifier = modifiers[i];
            list.add(keyInfo);
        }
        return list;
    }

    @Override
    public String getKeyName() {
        // The selected direction's label text, which is empty when no key is bound there.
        return labels[focusedIndex].getText().toString();
    }
}
