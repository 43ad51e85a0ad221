/*
 * Flat parcelable record with one mapping per instance, in screen pixels. Seven fields go out and
 * come back in a fixed order. obtain is a plain factory that builds a fresh object each time, so
 * results are never shared.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key mapping in pixels for the current screen, as the service hands it to the input
 * converter: the touch point, the key type (direction), its radius (distance) and the key codes.
 */
public class KeyMappingInfo implements Parcelable {
    public float x;
    public float y;
    /**
     * Holds the key's view type, not an angle; the name stands as used by the converter.
     */
    public int direction;
    /**
     * The key's radius in pixels.
     */
    public int distance;
    public int keyCode;
    public int keyCodeModifier;
    public int skillValue;

    public static KeyMappingInfo obtain() {
        return new KeyMappingInfo();
    }

    public KeyMappingInfo() {
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them; adding a field means adding
     * it at the same place in both.
     */
    protected KeyMappingInfo(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        direction = in.readInt();
        distance = in.readInt();
        keyCode = in.readInt();
        keyCodeModifier = in.readInt();
        skillValue = in.readInt();
    }

    public static final Creator<KeyMappingInfo> CREATOR = new Creator<KeyMappingInfo>() {
        @Override
        public KeyMappingInfo createFromParcel(Parcel in) {
            return new KeyMappingInfo(in);
        }

        @Override
        public KeyMappingInfo[] newArray(int size) {
            return new KeyMappingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeInt(direction);
        parcel.writeInt(distance);
        parcel.writeInt(keyCode);
        parcel.writeInt(keyCodeModifier);
        parcel.writeInt(skillValue);
    }

    @Override
    public String toString() {
        return "KeyMappingInfo{x=" + x + ", y=" + y + ", direction=" + direction + ", distance=" + distance
                + ", keyCode=" + keyCode + ", keyCodeModifier=" + keyCodeModifier + ", skillValue=" + skillValue + '}';
    }
}
