package com.tencent.mobileqq.sb.fakelocation;

import android.content.Context;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.ipc.VirtualLocationManager;
import com.melsavio.supreme.remote.vloc.VLocation;
import com.umeng.analytics.MobclickAgent;

/**
 * Reads the saved fake coordinates and, only when both are set, passes them to the virtual
 * location manager for one package or logs an analytics launch event. Both methods use
 * DEFAULT_COORDINATE as the "not set" value for each axis.
 */
public class FakeLocationLauncher {
    public static void setFakeLocation(Context context, String pkg) {

        double latitude = FakeLocationStore.getFakeLatitude(context);
        double longitude = FakeLocationStore.getFakeLongitude(context);
        VLocation loc = new VLocation();
        // Both values must differ from the marker, so a half-saved pair leaves the package
        // unchanged.
        if (latitude != FakeLocationStore.DEFAULT_COORDINATE && longitude != FakeLocationStore.DEFAULT_COORDINATE) {
            loc.latitude = latitude;
            loc.longitude = longitude;
            // The same userId is used to stop the package and for both location calls below.
            int userId = CoreManager.get().getUserId();

            CoreManager.get().killApp(pkg, userId);

            // 设置定位模式为使用固定位置
            VirtualLocationManager.get().setMode(userId, pkg, VirtualLocationManager.MODE_USE_SELF);

            // 设置固定位置 经纬度值
            VirtualLocationManager.get().setLocation(userId, pkg, loc);
        }
    }

    /**
     * 如果启用了固定位置，则上传记录到友盟
     */
    public static void reportLaunchWithFakeLocation(Context context, String pkg) {
        double latitude = FakeLocationStore.getFakeLatitude(context);
        double longitude = FakeLocationStore.getFakeLongitude(context);

        // 如果已经设置了固定位置，则上传启动情况到友盟
        if (latitude != FakeLocationStore.DEFAULT_COORDINATE && longitude != FakeLocationStore.DEFAULT_COORDINATE) {
            // pkg + "" sends the text "null" instead of a null value when pkg is null.
            MobclickAgent.onEvent(context, "LAUNCH_APP_FAKE_LOC", pkg + "");
        }
    }
}
