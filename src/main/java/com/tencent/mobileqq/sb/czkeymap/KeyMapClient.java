/*
 * Wraps the key-map service's binder so that the rest of the app can call it without handling
 * RemoteException or a missing connection. bindService starts the bind, and the ServiceConnection
 * stores the interface in a volatile field. Every public method passes through call(), which reads
 * that field once and returns a fallback when the field is null, when the call throws, or when the
 * call returns null. Methods with no result are wrapped in lambdas that return null, so their
 * outcome is discarded.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the key-map service. XApp binds the service at start; each xxx or xxx2 call goes
 * through the service's binder (KeyMapManager) to its xxx. Before the service is connected, or
 * when a call fails, a call does nothing and answers false, null or an empty list.
 */
public class KeyMapClient {
    private static final String TAG = "KeyMapClient";

    private static final KeyMapClient INSTANCE = new KeyMapClient();

    /**
     * Written by the connection callbacks on the main thread and read from any thread; volatile
     * makes a new binder visible to callers without locking.
     */
    private volatile KeyMapManager service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Calls made before this point return their fallback.
            service = KeyMapManager.KeyMapManagerStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered, so onServiceConnected runs again if the service
            // restarts; until then every call returns its fallback.
            service = null;
        }
    };

    /**
     * A single service call, declared as its own interface so that a lambda may throw
     * RemoteException.
     */
    private interface Call<T> {
        T run(KeyMapManager service) throws RemoteException;
    }

    public static KeyMapClient getInstance() {
        return INSTANCE;
    }

    /**
     * Binds KeyMapManagerService; the binder arrives on the main thread.
     */
    public void bindService(Context context) {
        // Clears any earlier binder so that calls return their fallback until the new connection
        // arrives; BIND_AUTO_CREATE creates the service if it is not yet running.
        service = null;
        context.bindService(new Intent(context, KeyMapManagerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private <T> T call(T fallback, Call<T> call) {
        // Reads the field once, so a disconnect between the null check and the call cannot cause a
        // NullPointerException here.
        KeyMapManager current = service;
        if (current == null) {
            Log.w(TAG, "key-map service not connected");
            return fallback;
        }
        try {
            T result = call.run(current);
            // A null result also yields the fallback: if the service returns null for
            // getDisableKeyMapSet, the caller still receives an empty list.
            return result != null ? result : fallback;
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "key-map service call failed", e);
            return fallback;
        }
    }

    public void requestCloudKeyMapConfig(String[] packageNames, boolean forceRefresh, boolean showResult) {
        // The lambda returns null, so call() yields the null fallback and nothing reaches the
        // caller.
        call(null, s -> {
            s.requestCloudKeyMapConfig(packageNames, forceRefresh, showResult);
            return null;
        });
    }

    public List<KeyMappingInfo> getKeyMappingInfo(String packageName) {
        return call(null, s -> s.getKeyMappingInfo(packageName));
    }

    public KeyMapConfig getKeyMapConfig(String packageName) {
        return call(null, s -> s.getKeyMapConfig(packageName));
    }

    public boolean isLocalKeyMapExist() {
        // T is Boolean here, and the fallback false means the unboxing in this return never sees
        // null.
        return call(false, KeyMapManager::existLocalKeyMapConfig);
    }

    public boolean clearAllLocalKeyMapConfig() {
        return call(false, KeyMapManager::clearAllLocalKeyMapConfig);
    }

    public boolean clearLocalKeyMapConfigs(String[] packageNames) {
        return call(false, s -> s.clearLocalKeyMapConfigs(packageNames));
    }

    public void addKeyMapChangeCallback(IKeyMapChangeCallback callback) {
        call(null, s -> {
            s.addKeyMapChangeCallback(callback);
            return null;
        });
    }

    public String getRunningApp() {
        // Null both when no tracked package is in front and when the service is unreachable;
        // callers cannot tell the two cases apart.
        return call(null, KeyMapManager::getRunningApp);
    }

    public List<String> getDisableKeyMapSet() {
        // Each call creates a new empty list, so a caller may modify the fallback it receives.
        return call(new ArrayList<>(), KeyMapManager::getDisableKeyMapSet);
    }

    public void setEnableKeyMapApp(String packageName, boolean enable) {
        call(null, s -> {
            s.setEnableKeyMapApp(packageName, enable);
            return null;
        });
    }

    public void injectMouseMove(int x, int y) {
        call(null, s -> {
            s.injectMouseMove(x, y);
            return null;
        });
    }

    public void showMouse(boolean show) {
        call(null, s -> {
            s.showMouse(show);
            return null;
        });
    }

    public void updateMousePosition(float x, float y) {
        call(null, s -> {
            s.updateMousePosition(x, y);
            return null;
        });
    }

    public PointF getMousePosition() {
        // Null on failure, so callers must check the result before reading x or y.
        return call(null, KeyMapManager::getMousePosition);
    }

    public boolean checkClientSocket() {
        // The service answers with IpcClientManager.isConnected, which is always false as written.
        return call(false, KeyMapManager::checkClientSocket);
    }

    public void onPackageOutsideLaunched(String packageName) {
        call(null, s -> {
            s.onPackageOutsideLaunched(packageName);
            return null;
        });
    }

    public void showToast(int type) {
        call(null, s -> {
            s.showToast(type);
            return null;
        });
    }

    public void movePointerAnimationView(float x, float y) {
        call(null, s -> {
            s.movePointerAnimationView(x, y);
            return null;
        });
    }

    /**
     * version goes into the service's adType parameter and paid into its enable parameter; only
     * the names differ, not the order.
     */
    public void updateAdConfig2(int version, String adConfig, boolean paid) {
        call(null, s -> {
            s.updateAdConfig(version, adConfig, paid);
            return null;
        });
    }

    public void showKeyMapView(boolean show) {
        call(null, s -> {
            s.showKeyMapView(show);
            return null;
        });
    }

    public void showInitKeyMapView(boolean show) {
        call(null, s -> {
            s.showInitKeyMapView(show);
            return null;
        });
    }

    public void addGamePadConfigChangeCallback(IGamePadConfigChangeCallback callback) {
        call(null, s -> {
            s.addGamePadConfigChangeCallback(callback);
            return null;
        });
    }

    public List<GamePadInfo> getGamePadInfos() {
        // An empty list, never null, when the service is unreachable or returns nothing.
        return call(new ArrayList<>(), KeyMapManager::getGamePadInfos);
    }

    public void saveGamePadInfo(GamePadInfo info) {
        call(null, s -> {
            s.saveGamePadInfo(info);
            return null;
        });
    }

    /**
     * True only if the service is reachable and reports both that the float window is focusable
     * and that the running game's switch is on.
     */
    public boolean isEnableKeymapping() {
        return call(false, KeyMapManager::isEnableKeymapping);
    }
}
