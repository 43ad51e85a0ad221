/*
 * Looks up a key's mappings in the ConvertCenter and filters them by key code and held modifiers,
 * asking InputRecorder which keys are down. getAvailableKeyMappingInfos does the modifier-aware
 * filtering. getAvailableKeyMappingInfo takes that list's first entry, or without modifier
 * checking the first stored match. The same ConvertCenter is kept twice, as store and as touch
 * target.
 */
package com.tencent.mobileqq.sb.convert.context;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the key models: picks the mappings a key press reaches. A mapping with a modifier is
 * reached only while its modifier is held, and then wins over the plain mappings of that key.
 */
public abstract class KeyMappingSelector {
    protected String tag;
    protected ConvertCenter keyMappingStore;
    // Where the models send their touches
    protected ConvertCenter touchInjector;

    public KeyMappingSelector(ConvertCenter convertCenter) {
        // Built from the runtime class, so each subclass logs under its own name.
        tag = "Convert@" + getClass().getSimpleName();
        keyMappingStore = convertCenter;
        touchInjector = convertCenter;
    }

    public KeyMappingInfo findMappingInfo(int keyCode, boolean checkModifier) {
        return getAvailableKeyMappingInfo(keyCode, checkModifier);
    }

    /**
     * The first reachable mapping of the key. Without checkModifier, modifiers are not looked at.
     */
    public KeyMappingInfo getAvailableKeyMappingInfo(int keyCode, boolean checkModifier) {
        if (!checkModifier) {
            List<KeyMappingInfo> infos = keyMappingStore.getKeyMappingsByCode(keyCode);
            if (infos != null) {
                for (KeyMappingInfo info : infos) {
                    // Store order decides the winner here, and a mapping whose modifier is not
                    // held can still be returned.
                    if (isMappedKey(info, keyCode)) {
                        return info;
                    }
                }
            }
            return null;
        }
        List<KeyMappingInfo> infos = getAvailableKeyMappingInfos(keyCode);
        return infos.size() > 0 ? infos.get(0) : null;
    }

    public List<KeyMappingInfo> getAvailableKeyMappingInfos(int keyCode) {
        List<KeyMappingInfo> plain = new ArrayList<>();
        List<KeyMappingInfo> combined = new ArrayList<>();
        List<KeyMappingInfo> infos = keyMappingStore.getKeyMappingsByCode(keyCode);
        if (infos == null) {
            // With nothing stored for the key an empty list comes back, never null.
            return plain;
        }
        for (KeyMappingInfo info : infos) {
            if (!isMappedKey(info, keyCode)) {
                continue;
            }
            if (!isModifierKeyCode(info.keyCodeModifier)) {
                plain.add(info);
            } else if (InputRecorder.isKeyPressed(info.keyCodeModifier)) {
                combined.add(info);
            }
        }
        return combined.size() > 0 ? combined : plain;
    }

    public boolean isMappedKey(KeyMappingInfo info, int keyCode) {
        return info != null && info.keyCode == keyCode;
    }

    /** A mapping's modifier is set when it holds a key code. */
    public boolean isModifierKeyCode(int keyCode) {
        // Zero or a negative code means no modifier, so a mapping fresh from obtain counts as
        // plain.
        return keyCode > 0;
    }
}
