/*
 * Holds a key's position as two coordinate pairs plus a ratio string, and carries it across a
 * Parcel or into a copy. writeToParcel and the Parcel constructor use the same field order: ratio,
 * x, y, realX, realY. A change to either method must be made in both. equals and hashCode cover
 * all five fields.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyPosInfo implements Parcelable {
    public float x;
    public float y;
    public float realX;
    public float realY;
    public String ratio;

    public KeyPosInfo() {

    }

    /**
     * Copies every field one by one. The ratio String is shared, which is harmless because a
     * String cannot change.
     */
    public KeyPosInfo(KeyPosInfo keyPosInfo) {
        this.ratio = keyPosInfo.ratio;
        this.x = keyPosInfo.x;
        this.y = keyPosInfo.y;
        this.realX = keyPosInfo.realX;
        this.realY = keyPosInfo.realY;
    }

    /**
     * Reads in the exact order writeToParcel writes. Reading a float where the string is expected
     * would shift every later value.
     */
    public KeyPosInfo(Parcel in) {
        ratio = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        realX = in.readFloat();
        realY = in.readFloat();
    }

    public static final Creator<KeyPosInfo> CREATOR = new Creator<KeyPosInfo>() {
        @Override
        public KeyPosInfo createFromParcel(Parcel in) {
            return new KeyPosInfo(in);
        }

        @Override
        public KeyPosInfo[] newArray(int size) {
            return new KeyPosInfo[size];
        }
    };

    @Override
    public String toString() {
        return "KeyPosInfo{" +
                "ratio='" + ratio + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", realX=" + realX +
                ", realY=" + realY +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyPosInfo that = (KeyPosInfo) o;

        // Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f, unlike ==.
        if (Float.compare(that.x, x) != 0) return false;
        if (Float.compare(that.y, y) != 0) return false;
        if (Float.compare(that.realX, realX) != 0) return false;
        if (Float.compare(that.realY, realY) != 0) return false;
        return ratio != null ? ratio.equals(that.ratio) : that.ratio == null;

    }

    @Override
    public int hashCode() {
        int result = ratio != null ? ratio.hashCode() : 0;
        // Either zero, +0.0f or -0.0f, adds 0 here, because -0.0f != +0.0f is false. Non-zero
        // values add their raw bit pattern.
        result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (realX != +0.0f ? Float.floatToIntBits(realX) : 0);
        result = 31 * result + (realY != +0.0f ? Float.floatToIntBits(realY) : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(ratio);
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeFloat(realX);
        parcel.writeFloat(realY);
    }
}
