package com.melsavio.supreme.client.helper;

import com.melsavio.supreme.client.core.CoreManager;

/** Stand-in for the virtual-app engine's client helper: stopping the client stops its apps. */
public class ClientHelper {
    public static void stop() {
        CoreManager.get().killAllApps();
        CoreManager.get().setStarted(false);
    }
}
