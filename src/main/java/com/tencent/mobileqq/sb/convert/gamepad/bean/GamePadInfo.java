package com.tencent.mobileqq.sb.convert.gamepad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calibrated gamepad: the axes and key codes found for each control of one device (matched by
 * its InputDevice descriptor). -1 means the control was not calibrated. Parcelable for the
 * binder and written by Gson to the gamepad config file.
 */
public class GamePadInfo implements Parcelable {
    public String deviceId;
    public String deviceName;
    public int axisLT = -1;
    public int axisRT = -1;
    public int keyCodeIgnoreLT = -1;
    public int keyCodeIgnoreRT = -1;
    public int axisRockerLX = -1;
    public int axisRockerLY = -1;
    public int axisRockerRX = -1;
    public int axisRockerRY = -1;
    public int keyCodeLB = -1;
    public int keyCodeRB = -1;
    public int keyCodeSelect = -1;
    public int keyCodeStart = -1;
    public int keyCodeA = -1;
    public int keyCodeB = -1;
    public int keyCodeX = -1;
    public int keyCodeY = -1;
    public int keyCodeThumbL = -1;
    public int keyCodeThumbR = -1;

    public GamePadInfo() {
    }

    protected GamePadInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        axisLT = in.readInt();
        axisRT = in.readInt();
        keyCodeIgnoreLT = in.readInt();
        keyCodeIgnoreRT = in.readInt();
        axisRockerLX = in.readInt();
        axisRockerLY = in.readInt();
        axisRockerRX = in.readInt();
        axisRockerRY = in.readInt();
        keyCodeLB = in.readInt();
        keyCodeRB = in.readInt();
        keyCodeSelect = in.readInt();
        keyCodeStart = in.readInt();
        keyCodeA = in.readInt();
        keyCodeB = in.readInt();
        keyCodeX = in.readInt();
        keyCodeY = in.readInt();
        keyCodeThumbL = in.readInt();
        keyCodeThumbR = in.readInt();
    }

    /**
     * Takes every field of the other entry, device included.
     */
    public void copy(GamePadInfo other) {
        deviceId = other.deviceId;
        deviceName = other.deviceName;
        axisLT = other.axisLT;
        axisRT = other.axisRT;
        keyCodeIgnoreLT = other.keyCodeIgnoreLT;
        keyCodeIgnoreRT = other.keyCodeIgnoreRT;
        axisRockerLX = other.axisRockerLX;
        axisRockerLY = other.axisRockerLY;
        axisRockerRX = other.axisRockerRX;
        axisRockerRY = other.axisRockerRY;
        keyCodeLB = other.keyCodeLB;
        keyCodeRB = other.keyCodeRB;
        keyCodeSelect = other.keyCodeSelect;
        keyCodeStart = other.keyCodeStart;
        keyCodeA = other.keyCodeA;
        keyCodeB = other.keyCodeB;
        keyCodeX = other.keyCodeX;
        keyCodeY = other.keyCodeY;
        keyCodeThumbL = other.keyCodeThumbL;
        keyCodeThumbR = other.keyCodeThumbR;
    }

    /**
     * Forgets every calibrated control; the device stays.
     */
    public void clear() {
        String id = deviceId;
        String name = deviceName;
        copy(new GamePadInfo());
        deviceId = id;
        deviceName = name;
    }

    public static final Creator<GamePadInfo> CREATOR = new Creator<GamePadInfo>() {
        @Override
        public GamePadInfo createFromParcel(Parcel in) {
            return new GamePadInfo(in);
        }

        @Override
        public GamePadInfo[] newArray(int size) {
            return new GamePadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(deviceId);
        parcel.writeString(deviceName);
        parcel.writeInt(axisLT);
        parcel.writeInt(axisRT);
        parcel.writeInt(keyCodeIgnoreLT);
        parcel.writeInt(keyCodeIgnoreRT);
        parcel.writeInt(axisRockerLX);
        parcel.writeInt(axisRockerLY);
        parcel.writeInt(axisRockerRX);
        parcel.writeInt(axisRockerRY);
        parcel.writeInt(keyCodeLB);
        parcel.writeInt(keyCodeRB);
        parcel.writeInt(keyCodeSelect);
        parcel.writeInt(keyCodeStart);
        parcel.writeInt(keyCodeA);
        parcel.writeInt(keyCodeB);
        parcel.writeInt(keyCodeX);
        parcel.writeInt(keyCodeY);
        parcel.writeInt(keyCodeThumbL);
        parcel.writeInt(keyCodeThumbR);
    }

    @Override
    public String toString() {
        return "GamePadInfo{deviceId='" + deviceId + "', deviceName='" + deviceName + "'}";
    }
}
