/*
 * Saves and restores the per-user VSConfig maps held by a VSConfigHolder, through a Parcel-based
 * handler bound to the file ProcessUtils supplies. The header is a fixed three-char magic, and
 * configs are laid out as a count followed by userId and map pairs, which readConfigs consumes in
 * that same order.
 */
package com.melsavio.supreme.server.vs;

import android.os.Parcel;
import android.util.SparseArray;

import com.melsavio.supreme.helper.BaseParcelHandler;
import com.melsavio.supreme.os.ProcessUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class VSConfigSerializer extends BaseParcelHandler {
    private static final char[] HEADER_MAGIC = new char[]{'v', 's', 'a'};
    private static final int DEFAULT_VERSION = 1;

    private final VSConfigHolder configHolder;

    VSConfigSerializer(VSConfigHolder configHolder) {
        super(ProcessUtils.getVsConfigFile());
        this.configHolder = configHolder;
    }

    @Override
    public void writeHeader(Parcel p) {
        p.writeCharArray(HEADER_MAGIC);
    }

    @Override
    public boolean checkHeader(Parcel p) {
        // createCharArray reads a length-prefixed array, so a missing or different header yields
        // false.
        return Arrays.equals(p.createCharArray(), HEADER_MAGIC);
    }

    @Override
    public void writeConfigs(Parcel p) {
        SparseArray<HashMap<String, VSConfig>> array = configHolder.getConfigs();
        int size = array.size();
        p.writeInt(size);
        // Indices run from size-1 down to 0, so users are written in reverse key order; reading
        // puts them back by key.
        while (size-- > 0) {
            int userId = array.keyAt(size);
            Map<String, VSConfig> map = array.valueAt(size);
            p.writeInt(userId);
            p.writeMap(map);
        }
    }

    @Override
    public void readConfigs(Parcel p, int userId) {
        // Each user read from the parcel is put into the holder's array, replacing any map already
        // kept for that id.
        SparseArray<HashMap<String, VSConfig>> array = configHolder.getConfigs();
        int size = p.readInt();
        while (size-- > 0) {
            int uid = p.readInt();
            // VSConfig's class loader lets readHashMap find its CREATOR to rebuild the values.
            HashMap<String, VSConfig> map = p.readHashMap(VSConfig.class.getClassLoader());
            array.put(uid, map);
        }
    }

    @Override
    public int getVersion() {
        return DEFAULT_VERSION;
    }

    @Override
    public void release() {

    }
}
