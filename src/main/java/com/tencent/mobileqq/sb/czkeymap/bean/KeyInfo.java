/*
 * An on-screen key with deep copy, parcel and equality support. The copy constructor and the
 * parcel pair both rebuild the position list item by item. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them. Equality and hashing cover every field, so two
 * keys with the same values and positions count as the same key.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One on-screen key of a mode: its view type, the bound key code and modifier, its size and its
 * positions per screen ratio. Parcelable for the binder and read by Gson from the key-map JSON.
 */
public class KeyInfo implements Parcelable {
    public int type;
    public int keyCode;
    public int modifier;
    public int radius;
    /**
     * Size as a share of the screen, kept next to the pixel radius so a key can be scaled to
     * another screen.
     */
    public float radiusRatio;
    public boolean forceTransparent;
    public String specialClass;
    public String keyDesc;
    public String keyName;
    /**
     * Starts empty rather than null, so the parcel constructor can fill it in place and the copy
     * loop has a list to add to.
     */
    public List<KeyPosInfo> keyPosList = new ArrayList<>();

    public KeyInfo() {
    }

    /**
     * Each KeyPosInfo is copied, so editing the copy's positions leaves the source alone.
     */
    public KeyInfo(KeyInfo keyInfo) {
        this.type = keyInfo.type;
        this.keyCode = keyInfo.keyCode;
        this.modifier = keyInfo.modifier;
        this.radius = keyInfo.radius;
        this.radiusRatio = keyInfo.radiusRatio;
        this.forceTransparent = keyInfo.forceTransparent;
        this.specialClass = keyInfo.specialClass;
        this.keyDesc = keyInfo.keyDesc;
        this.keyName = keyInfo.keyName;
        // A null source list leaves the copy with an empty list, not null.
        if (keyInfo.keyPosList != null) {
            for (KeyPosInfo keyPosInfo : keyInfo.keyPosList) {
                keyPosList.add(new KeyPosInfo(keyPosInfo));
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public KeyInfo(Parcel in) {
        type = in.readInt();
        keyCode = in.readInt();
        modifier = in.readInt();
        radius = in.readInt();
        radiusRatio = in.readFloat();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        forceTransparent = in.readInt() != 0;
        specialClass = in.readString();
        keyDesc = in.readString();
        keyName = in.readString();
        // Fills the list created by the field initializer.
        in.readTypedList(keyPosList, KeyPosInfo.CREATOR);
    }

    public static final Creator<KeyInfo> CREATOR = new Creator<KeyInfo>() {
        @Override
        public KeyInfo createFromParcel(Parcel in) {
            return new KeyInfo(in);
        }

        @Override
        public KeyInfo[] newArray(int size) {
            return new KeyInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out forceTransparent, specialClass and keyDesc, so two keys that print the same
        // may still differ.
        return "KeyInfo{" +
                "type=" + type +
                ", keyCode=" + keyCode +
                ", modifier=" + modifier +
                ", radius=" + radius +
                ", radiusRatio=" + radiusRatio +
                ", keyName='" + keyName + '\'' +
                ", keyPosList=" + keyPosList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyInfo that = (KeyInfo) o;
        if (type != that.type) return false;
        if (keyCode != that.keyCode) return false;
        if (modifier != that.modifier) return false;
        if (radius != that.radius) return false;
        // Float.compare treats NaN as equal to itself, so a key with a NaN ratio still equals its
        // own copy.
        if (Float.compare(that.radiusRatio, radiusRatio) != 0) return false;
        if (forceTransparent != that.forceTransparent) return false;
        if (specialClass != null ? !specialClass.equals(that.specialClass) : that.specialClass != null)
            return false;
        if (keyDesc != null ? !keyDesc.equals(that.keyDesc) : that.keyDesc != null) return false;
        if (keyName != null ? !keyName.equals(that.keyName) : that.keyName != null) return false;
        // List equality compares the positions in order, so the same positions in another order
        // make a different key.
        return keyPosList != null ? keyPosList.equals(that.keyPosList) : that.keyPosList == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + keyCode;
        result = 31 * result + modifier;
        result = 31 * result + radius;
        // +0.0f and -0.0f both give 0 here, because != sees them as equal.
        result = 31 * result + (radiusRatio != +0.0f ? Float.floatToIntBits(radiusRatio) : 0);
        result = 31 * result + (forceTransparent ? 1 : 0);
        result = 31 * result + (specialClass != null ? specialClass.hashCode() : 0);
        result = 31 * result + (keyDesc != null ? keyDesc.hashCode() : 0);
        result = 31 * result + (keyName != null ? keyName.hashCode() : 0);
        result = 31 * result + (keyPosList != null ? keyPosList.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(keyCode);
        parcel.writeInt(modifier);
        parcel.writeInt(radius);
        parcel.writeFloat(radiusRatio);
        parcel.writeInt(forceTransparent ? 1 : 0);
        parcel.writeString(specialClass);
        parcel.writeString(keyDesc);
        parcel.writeString(keyName);
        // Written last, so it must also be read last.
        parcel.writeTypedList(keyPosList);
    }
}
