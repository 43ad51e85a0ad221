package com.melsavio.supreme.client.location;

import com.melsavio.supreme.client.ipc.VirtualLocationManager;
import com.melsavio.supreme.remote.vloc.VLocation;

/** Stand-in for the virtual-app engine's fake-location API under its other name. */
public class FakeLocationManager {
    private static final FakeLocationManager INSTANCE = new FakeLocationManager();

    public static FakeLocationManager get() {
        return INSTANCE;
    }

    public void setMode(int userId, String packageName, int mode) {
        VirtualLocationManager.get().setMode(userId, packageName, mode);
    }

    public void setLocation(int userId, String packageName, VLocation location) {
        VirtualLocationManager.get().setLocation(userId, packageName, location);
    }
}
