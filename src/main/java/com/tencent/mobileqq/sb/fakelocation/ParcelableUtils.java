package com.tencent.mobileqq.sb.fakelocation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.melsavio.supreme.helper.SupremeLog;

import java.util.ArrayList;

/**
 * Converts a Parcelable or a list of them to a Base64 string and back, using Android Parcel
 * marshalling. A list is placed in a Bundle under KEY_LIST inside a ListParcelable, whose parcel
 * form is only that Bundle. FakeLocationStore uses the list methods to store search history as a
 * single preference string.
 */
public class ParcelableUtils {

    private static final String KEY_LIST = "key_list";

    public static byte[] parcelToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The Parcel is returned to the pool after its bytes are copied out by marshall.
        parcel.recycle();
        return bytes;
    }

    public static Parcel bytesToParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        // The position is reset after unmarshall so that reading starts at the first byte.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        // The caller owns the returned Parcel and must recycle it.
        return parcel;
    }

    @Deprecated
    public static String toBase64(Parcelable parcelable) {
        byte[] bytes = parcelToBytes(parcelable);
        try {
            // Both Error and Exception are caught and logged. Any failure returns an empty string,
            // which listFromBase64 maps to null.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Error e) {
            SupremeLog.error("Exception", e.getMessage());
        } catch (Exception e) {
            SupremeLog.error("Exception", "printStackTrace()--->", e);
        }
        return "";
    }

    @Deprecated
    public static Parcel fromBase64(String base64) {
        try {
            // Returns null when the Base64 decode or the unmarshall fails.
            return bytesToParcel(Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            SupremeLog.error("Exception", "printStackTrace()--->", e);
        } catch (Error e) {
            SupremeLog.error("Exception", e.getMessage());
        }
        return null;
    }

    @Deprecated
    public static String listToBase64(ArrayList<? extends Parcelable> list) {
        if (list == null || list.size() == 0) {
            // Null or empty input gives an empty string, and listFromBase64 turns that back into
            // null.
            return "";
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_LIST, list);
        ListParcelable listParcelable = new ListParcelable<>();
        listParcelable.bundle = bundle;
        return toBase64(listParcelable);
    }

    @Deprecated
    public static <T extends Parcelable> ArrayList<T> listFromBase64(String base64, Class<T> clazz) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        Parcel parcel = fromBase64(base64);
        // The CREATOR reads the Parcel from fromBase64, and this method then recycles it.
        ListParcelable obj = ListParcelable.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Bundle bundle = obj.bundle;
        // The class loader must be set before the list is read, so the Bundle can rebuild the
        // stored Parcelable elements such as Address.
        bundle.setClassLoader(ListParcelable.class.getClassLoader());
        // clazz is not used; the elements come back as whatever type was stored.
        return bundle.getParcelableArrayList(KEY_LIST);
    }

    /**
     * Writes nothing but its Bundle, so writeToParcel and the Parcel constructor must stay
     * symmetric.
     */
    public static class ListParcelable<T extends Parcelable> implements Parcelable {

        public static final Creator<ListParcelable> CREATOR = new Creator<ListParcelable>() {

            @Override
            public ListParcelable createFromParcel(Parcel parcel) {
                return new ListParcelable(parcel);
            }

            @Override
            public ListParcelable[] newArray(int size) {
                return new ListParcelable[size];
            }
        };
        Bundle bundle;

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeBundle(bundle);
        }

        public ListParcelable() {
        }

        protected ListParcelable(Parcel parcel) {
            // readBundle without a loader leaves the elements unread until listFromBase64 sets the
            // class loader.
            bundle = parcel.readBundle();
        }

    }
}
