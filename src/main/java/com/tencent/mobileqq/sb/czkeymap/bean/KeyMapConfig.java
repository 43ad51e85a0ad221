/*
 * A game's key map with deep copy and parcel support, plus lookups of a mode by number. The copy
 * constructor goes one level deeper for each mode, and the parcel constructor reads back in
 * writeToParcel's order. getCurModeConfig is getModeConfig with the stored currentMode. Callers
 * get null when that mode is absent.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The key map of one game: its modes (handle, key, smart) with their keys, the chosen mode and
 * the editor's switches. Parcelable for the binder and read by Gson from the key-map JSON.
 */
public class KeyMapConfig implements Parcelable {
    public String pkgName;
    public int version;
    /**
     * The mode number looked up in modeList by getCurModeConfig; it is not an index into the list.
     */
    public int currentMode;
    public boolean isSupportDownUp;
    public float transparent;
    public boolean handlePreciseAim;
    public boolean handleQuickTurn;
    public boolean handleInvertYLeft;
    public boolean handleInvertYRight;
    /**
     * Starts empty so the parcel constructor can fill it in place.
     */
    public List<ModeConfig> modeList = new ArrayList<>();

    public KeyMapConfig() {
    }

    /**
     * Each ModeConfig goes through its own copy constructor, so the copy shares no list with the
     * source.
     */
    public KeyMapConfig(KeyMapConfig config) {
        this.pkgName = config.pkgName;
        this.version = config.version;
        this.currentMode = config.currentMode;
        this.isSupportDownUp = config.isSupportDownUp;
        this.transparent = config.transparent;
        this.handlePreciseAim = config.handlePreciseAim;
        this.handleQuickTurn = config.handleQuickTurn;
        this.handleInvertYLeft = config.handleInvertYLeft;
        this.handleInvertYRight = config.handleInvertYRight;
        if (config.modeList != null) {
            for (ModeConfig modeConfig : config.modeList) {
                modeList.add(new ModeConfig(modeConfig));
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public KeyMapConfig(Parcel in) {
        pkgName = in.readString();
        version = in.readInt();
        currentMode = in.readInt();
        // Each boolean is read from an int, nonzero meaning true, in the same place writeToParcel
        // put it.
        isSupportDownUp = in.readInt() != 0;
        transparent = in.readFloat();
        handlePreciseAim = in.readInt() != 0;
        handleQuickTurn = in.readInt() != 0;
        handleInvertYLeft = in.readInt() != 0;
        handleInvertYRight = in.readInt() != 0;
        in.readTypedList(modeList, ModeConfig.CREATOR);
    }

    /**
     * The first mode with the given number, or null.
     */
    public ModeConfig getModeConfig(int mode) {
        // A null list, or one with no match, gives null, so callers must check the result.
        if (modeList == null) {
            return null;
        }
        for (ModeConfig modeConfig : modeList) {
            // Null entries are skipped; with two modes of the same number the earlier one wins,
            // e.g. modes [1, 2, 2] and mode 2 give the second entry.
            if (modeConfig != null && modeConfig.mode == mode) {
                return modeConfig;
            }
        }
        return null;
    }

    public ModeConfig getCurModeConfig() {
        return getModeConfig(currentMode);
    }

    public static final Creator<KeyMapConfig> CREATOR = new Creator<KeyMapConfig>() {
        @Override
        public KeyMapConfig createFromParcel(Parcel in) {
            return new KeyMapConfig(in);
        }

        @Override
        public KeyMapConfig[] newArray(int size) {
            return new KeyMapConfig[size];
        }
    };

    @Override
    public String toString() {
        // Prints only part of the fields; transparent and the handle switches are left out.
        return "KeyMapConfig{" +
                "pkgName='" + pkgName + '\'' +
                ", version=" + version +
                ", currentMode=" + currentMode +
                ", isSupportDownUp=" + isSupportDownUp +
                ", modeList=" + modeList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(pkgName);
        parcel.writeInt(version);
        parcel.writeInt(currentMode);
        parcel.writeInt(isSupportDownUp ? 1 : 0);
        parcel.writeFloat(transparent);
        parcel.writeInt(handlePreciseAim ? 1 : 0);
        parcel.writeInt(handleQuickTurn ? 1 : 0);
        parcel.writeInt(handleInvertYLeft ? 1 : 0);
        parcel.writeInt(handleInvertYRight ? 1 : 0);
        // Modes are written last, so they must also be read last.
        parcel.writeTypedList(modeList);
    }
}
