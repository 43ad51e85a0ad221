/*
 * Carries a version number and its list of change lines through a Parcel.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VersionUpdateInfo implements Parcelable {
    public int version;
    public List<String> changes = new ArrayList<>();


    public VersionUpdateInfo() {

    }


    /**
     * Reads version and then the string list, in the same order writeToParcel writes them. The
     * list read here replaces the empty one set by the field initializer.
     */
    protected VersionUpdateInfo(Parcel in) {
        version = in.readInt();
        changes = in.createStringArrayList();
    }

    public static final Creator<VersionUpdateInfo> CREATOR = new Creator<VersionUpdateInfo>() {
        @Override
        public VersionUpdateInfo createFromParcel(Parcel in) {
            return new VersionUpdateInfo(in);
        }

        @Override
        public VersionUpdateInfo[] newArray(int size) {
            return new VersionUpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeStringList(changes);
    }
}
