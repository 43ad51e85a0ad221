/*
 * Describes one key-mapping mode: its ids and names, a type, visibility and sensitivity, the
 * device names it applies to, the keys it allows and its list of KeyInfo entries. The copy
 * constructor gives the copy its own lists. The mode can also travel through a Parcel, where
 * writeToParcel and the Parcel constructor must keep the same ten-field order. equals and hashCode
 * cover every field, lists included, so two configs match only when their lists hold equal items
 * in the same order.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModeConfig implements Parcelable {
    public int mode;
    public String modeName;
    public String modeHidden;
    public String modeNameZh;
    /**
     * -1 is the value for a config built with the no-arg constructor and stays unless it is set.
     */
    public int modeType = -1;
    public String visibility;
    public int sensitivity;
    /**
     * The three lists start empty rather than null, so the constructors below only add to them.
     */
    public List<String> deviceName = new ArrayList<>();
    public List<String> availableKeyList = new ArrayList<>();
    public List<KeyInfo> keyList = new ArrayList<>();

    public ModeConfig() {
    }

    /**
     * Gives the copy its own three lists. Strings are added as they are, but each KeyInfo is
     * rebuilt through new KeyInfo(keyInfo), so the copy's keyList holds different KeyInfo objects
     * than the source. A null or empty source list leaves the copy's list empty instead of null.
     */
    public ModeConfig(ModeConfig modeConfig) {
        this.mode = modeConfig.mode;
        this.modeName = modeConfig.modeName;
        this.modeHidden = modeConfig.modeHidden;
        this.modeNameZh = modeConfig.modeNameZh;
        this.modeType = modeConfig.modeType;
        this.visibility = modeConfig.visibility;
        this.sensitivity = modeConfig.sensitivity;
        if (modeConfig.deviceName != null && modeConfig.deviceName.size() > 0) {
            deviceName.addAll(modeConfig.deviceName);
        }
        if (modeConfig.availableKeyList != null && modeConfig.availableKeyList.size() > 0) {
            availableKeyList.addAll(modeConfig.availableKeyList);
        }
        if (null != modeConfig.keyList && modeConfig.keyList.size() > 0) {
            for (KeyInfo keyInfo : modeConfig.keyList) {
                this.keyList.add(new KeyInfo(keyInfo));
            }
        }
    }


    public ModeConfig(Parcel in) {
        mode = in.readInt();
        modeName = in.readString();
        modeHidden = in.readString();
        modeNameZh = in.readString();
        modeType = in.readInt();
        visibility = in.readString();
        sensitivity = in.readInt();
        // readArrayList needs a class loader to rebuild the elements. The clear acts on the list
        // made by the field initializer, and a null list from the Parcel leaves it empty.
        List<String> deviceNames = in.readArrayList(String.class.getClassLoader());
        deviceName.clear();
        if (null != deviceNames && deviceNames.size() > 0) {
            deviceName.addAll(deviceNames);
        }
        List<String> availableKeys = in.readArrayList(String.class.getClassLoader());
        availableKeyList.clear();
        if (null != availableKeys && availableKeys.size() > 0) {
            availableKeyList.addAll(availableKeys);
        }
        // The KeyInfo class loader lets the Parcel find the KeyInfo type that writeList recorded
        // for each element.
        List<KeyInfo> keys = in.readArrayList(KeyInfo.class.getClassLoader());
        keyList.clear();
        if (null != keys && keys.size() > 0) {
            keyList.addAll(keys);
        }

    }

    @Override
    public String toString() {
        return "ModeConfig{" +
                "mode=" + mode +
                ", modeName='" + modeName + '\'' +
                ", modeHidden='" + modeHidden + '\'' +
                ", modeNameZh='" + modeNameZh + '\'' +
                ", modeType=" + modeType +
                ", visibility='" + visibility + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", deviceName=" + deviceName +
                ", availableKeyList=" + availableKeyList +
                ", keyList=" + keyList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModeConfig that = (ModeConfig) o;
        if (mode != that.mode) return false;
        if (modeType != that.modeType) return false;
        if (modeName != null ? !modeName.equals(that.modeName) : that.modeName != null)
            return false;
        if (modeHidden != null ? !modeHidden.equals(that.modeHidden) : that.modeHidden != null)
            return false;
        if (modeNameZh != null ? !modeNameZh.equals(that.modeNameZh) : that.modeNameZh != null)
            return false;
        if (visibility != null ? !visibility.equals(that.visibility) : that.visibility != null)
            return false;
        if (sensitivity != that.sensitivity)
            return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
            return false;
        if (availableKeyList != null ? !availableKeyList.equals(that.availableKeyList) : that.availableKeyList != null)
            return false;
        // List.equals compares element by element in order, so the same keys in another order make
        // the configs unequal.
        return keyList != null ? keyList.equals(that.keyList) : that.keyList == null;

    }

    @Override
    public int hashCode() {
        int result = mode;
        result = 31 * result + (modeName != null ? modeName.hashCode() : 0);
        result = 31 * result + (modeHidden != null ? modeHidden.hashCode() : 0);
        result = 31 * result + (modeNameZh != null ? modeNameZh.hashCode() : 0);
        result = 31 * result + (modeType);
        result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
        result = 31 * result + sensitivity;
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (availableKeyList != null ? availableKeyList.hashCode() : 0);
        result = 31 * result + (keyList != null ? keyList.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mode);
        parcel.writeString(modeName);
        parcel.writeString(modeHidden);
        parcel.writeString(modeNameZh);
        parcel.writeInt(modeType);
        parcel.writeString(visibility);
        parcel.writeInt(sensitivity);
        // The lists go last, in the order deviceName, availableKeyList, keyList, matching the
        // three readArrayList calls in the Parcel constructor.
        parcel.writeList(deviceName);
        parcel.writeList(availableKeyList);
        parcel.writeList(keyList);
    }

    public static final Creator<ModeConfig> CREATOR = new Creator<ModeConfig>() {
        @Override
        public ModeConfig createFromParcel(Parcel in) {
            return new ModeConfig(in);
        }

        @Override
        public ModeConfig[] newArray(int size) {
            return new ModeConfig[size];
        }
    };
}
