package com.melsavio.supreme.server.vs;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Stand-in for the virtual-app engine's VS config holder: the configs per user id, saved and
 * loaded through VSConfigSerializer.
 */
public class VSConfigHolder {
    private final SparseArray<HashMap<String, VSConfig>> configs = new SparseArray<>();

    public SparseArray<HashMap<String, VSConfig>> getConfigs() {
        return configs;
    }

    public boolean save() {
        return new VSConfigSerializer(this).save();
    }

    public boolean load() {
        return new VSConfigSerializer(this).load();
    }
}
