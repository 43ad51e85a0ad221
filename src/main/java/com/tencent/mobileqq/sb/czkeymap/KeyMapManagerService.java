/*
 * Runs the key-map service. onCreate publishes the instance through get() and initializes the
 * config store, the gamepad store and package tracking, and onBind gives every client the same
 * stub. Most stub methods forward straight to a singleton. The service itself keeps only the
 * running package, the game-assistant mode, a few single registered objects and three
 * RemoteCallbackLists for change events. PackageStateHelper reports foreground changes through the
 * PackageListener methods, which set runningApp and pass the change on to registered
 * IPackageStateCallbacks. isEnableKeymapping and clearCurrentLocalModeConfig then read that value.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.app.Service;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.tencent.mobileqq.keymap.convert.GamePadConfigManager;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.helper.PackageStateHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.czkeymap.utils.AppKeymapSwitch;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyMapConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The key-map service. Its binder (KeyMapManager) routes each call to the class its name
 * implies: key-map configs to KeyMapConfigManager, the per-app switch to AppKeymapSwitch, the ad
 * config to AdConfigManager, the foreground package to PackageStateHelper, gamepads to
 * GamePadConfigManager, and the overlay, mouse and fire-mode calls to ViewManager. The stores
 * do their work on one work looper.
 */
public class KeyMapManagerService extends Service implements PackageStateHelper.PackageListener {
    private static final String TAG = "KeyMapManagerService";

    /**
     * Set in onCreate, so get() returns null until the service has been created.
     */
    private static volatile KeyMapManagerService instance;
    /**
     * Static, so all service instances share one thread and it outlives any single instance;
     * getWorkLooper guards it with the class lock.
     */
    private static HandlerThread workThread;

    /**
     * RemoteCallbackList keeps one entry per client binder and drops a client whose process dies.
     */
    private final RemoteCallbackList<IKeyMapChangeCallback> keyMapCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IGameAssistantModeChangeCallback> modeCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IPackageStateCallback> packageCallbacks = new RemoteCallbackList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each of these fields holds one client object, and registering again replaces the previous
     * one.
     */
    private IKeyMapSwitchController switchController;
    private IReportErrorCallback reportErrorCallback;
    private AppStateCallback appStateCallback;
    /**
     * Written from the listener calls and read on binder threads; volatile keeps those reads
     * current without a lock.
     */
    private volatile String runningApp;
    /**
     * Holds the last value passed to setGameAssistantMode and starts at 0.
     */
    private volatile int gameAssistantMode;

    public static KeyMapManagerService get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the stores are started, so anything they call back into through get()
        // already finds this instance.
        instance = this;
        KeyMapConfigManager.getInstance().init();
        GamePadConfigManager.getInstance().startHandler();
        PackageStateHelper.getInstance().setListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, so all clients share one set of callback lists and one
        // copy of the state.
        return binder;
    }

    /**
     * One work thread for the process, started on first use.
     */
    public Looper getWorkLooper() {
        // Uses the class lock because workThread is static and several threads or service
        // instances may call this method.
        synchronized (KeyMapManagerService.class) {
            if (workThread == null) {
                workThread = new HandlerThread("KeyMapWork");
                workThread.start();
            }
            // getLooper blocks until the started thread has created its looper.
            return workThread.getLooper();
        }
    }

    public String getCurrentRatio() {
        return KeyMapConfigManager.getInstance().getMainRatio();
    }

    /**
     * The default ratio is read from the store's secondary ratio, not from a separate default.
     */
    public String getDefaultRatio() {
        return KeyMapConfigManager.getInstance().getSecondaryRatio();
    }

    public void saveKeyMapConfig(KeyMapConfig config) {
        KeyMapConfigManager.getInstance().sendSaveConfig(config);
    }

    /**
     * Resets one mode of the running game's local key map to the cloud one.
     */
    public void clearCurrentLocalModeConfig(int mode) {
        // Uses runningApp as it stands at this moment, which is null when no game is in front.
        KeyMapConfigManager.getInstance().clearLocalMode(runningApp, mode);
    }

    public void notifyChangeCallback() {
        broadcast(keyMapCallbacks, "onKeyMapChange", IKeyMapChangeCallback::onKeyMapChange);
    }

    @Override
    public void onPackageActivated(String packageName) {
        // Set before the broadcast, so a callback that calls getRunningApp during delivery gets
        // the new package.
        runningApp = packageName;
        notifyPackageState(packageName, true);
    }

    @Override
    public void onPackageDeactivated(String packageName) {
        // Cleared without comparing it to packageName; the name is still passed to the callbacks.
        runningApp = null;
        notifyPackageState(packageName, false);
    }

    private void notifyPackageState(String packageName, boolean state) {
        broadcast(packageCallbacks, "onPackageStateChanged", c -> c.onPackageStateChanged(packageName, state));
    }

    private interface Broadcast<T> {
        void send(T callback) throws RemoteException;
    }

    /**
     * Sends one event to every registered client. Synchronizing on the list keeps two broadcasts
     * on the same list from overlapping, since beginBroadcast does not allow a second broadcast
     * while one is open. A RemoteException from one client is logged under the event name and the
     * loop moves on to the remaining clients; finishBroadcast must follow every beginBroadcast.
     */
    private static <T extends IInterface> void broadcast(RemoteCallbackList<T> list, String what, Broadcast<T> send) {
        synchronized (list) {
            // beginBroadcast takes a snapshot of the clients, so registering or unregistering
            // during the loop does not change n.
            int n = list.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    send.send(list.getBroadcastItem(i));
                } catch (RemoteException e) {
                    Logger.error(TAG, what, e);
                }
            }
            list.finishBroadcast();
        }
    }

    /**
     * Null callbacks are skipped, so a client passing null registers nothing.
     */
    private static <T extends IInterface> void register(RemoteCallbackList<T> list, T callback) {
        if (callback != null) {
            list.register(callback);
        }
    }

    private final KeyMapManager.KeyMapManagerStub binder = new KeyMapManager.KeyMapManagerStub() {

        /**
         * A request whose result the user waits for goes out at once; others wait a little.
         */
        @Override
        public void requestCloudKeyMapConfig(String[] packageNames, boolean forceRefresh, boolean showResult) {
            // The arguments are reordered and one flag is inverted: the store's second parameter
            // gets !showResult and its third gets forceRefresh.
            KeyMapConfigManager.getInstance().requestCloudConfigs(packageNames, !showResult, forceRefresh);
        }

        @Override
        public List<KeyMappingInfo> getKeyMappingInfo(String packageName) {
            return KeyMapConfigManager.getInstance().getKeyMappingInfos(packageName);
        }

        @Override
        public KeyMapConfig getKeyMapConfig(String packageName) {
            return KeyMapConfigManager.getInstance().getKeyMapConfig(packageName);
        }

        @Override
        public boolean existLocalKeyMapConfig() {
            return KeyMapConfigManager.getInstance().hasLocalConfigs();
        }

        @Override
        public boolean clearAllLocalKeyMapConfig() {
            return KeyMapConfigManager.getInstance().clearLocalConfigs();
        }

        @Override
        public boolean clearLocalKeyMapConfigs(String[] packageNames) {
            return KeyMapConfigManager.getInstance().removeLocalConfigs(packageNames);
        }

        @Override
        public void addKeyMapChangeCallback(IKeyMapChangeCallback callback) {
            register(keyMapCallbacks, callback);
        }

        @Override
        public String getRunningApp() {
            // Null when no tracked package is in front.
            return runningApp;
        }

        @Override
        public List<String> getDisableKeyMapSet() {
            return AppKeymapSwitch.getDisabledKeymapList();
        }

        @Override
        public void setEnableKeyMapApp(String packageName, boolean enable) {
            AppKeymapSwitch.setKeymapEnabled(packageName, enable);
        }

        /**
         * No input injector runs here, so the pointer moves to the point instead.
         */
        @Override
        public void injectMouseMove(int x, int y) {
            ViewManager.getInstance().updateMousePosition(x, y);
        }

        @Override
        public void showMouse(boolean show) {
            ViewManager.getInstance().showMouse(show);
        }

        @Override
        public void updateMousePosition(float x, float y) {
            ViewManager.getInstance().updateMousePosition(x, y);
        }

        @Override
        public PointF getMousePosition() {
            return ViewManager.getInstance().getMousePosition();
        }

        @Override
        public boolean checkClientSocket() {
            // Always false while IpcClientManager.isConnected returns false.
            return IpcClientManager.getInstance().isConnected();
        }

        @Override
        public boolean isKeyMapEnabled(String packageName) {
            return AppKeymapSwitch.isKeymapEnabledFor(packageName);
        }

        @Override
        public void setKeyMapSwitchController(IKeyMapSwitchController controller) {
            // Only stored here; a new controller replaces the previous one.
            switchController = controller;
        }

        @Override
        public void addGameAssistantModeChangeCallback(IGameAssistantModeChangeCallback callback) {
            register(modeCallbacks, callback);
        }

        @Override
        public void removeGameAssistantModeChangeCallback(IGameAssistantModeChangeCallback callback) {
            if (callback != null) {
                // unregister matches on the client's binder, so a fresh proxy for the same client
                // still removes that client's entry.
                modeCallbacks.unregister(callback);
            }
        }

        @Override
        public void setGameAssistantMode(int mode) {
            // Stored before the broadcast, so a callback that calls getGameAssistantMode sees the
            // new mode.
            gameAssistantMode = mode;
            broadcast(modeCallbacks, "onGameAssistantModeChange", c -> c.onGameAssistantModeChange(mode));
        }

        @Override
        public int getGameAssistantMode() {
            return gameAssistantMode;
        }

        /**
         * A game started outside the virtual space: it joins the tracked packages and tracking
         * starts.
         */
        @Override
        public void onPackageOutsideLaunched(String packageName) {
            PackageStateHelper.getInstance().addPackage(packageName);
            // The package is added before tracking starts, and start is called on every such
            // launch.
            PackageStateHelper.getInstance().start();
        }

        @Override
        public void removeOutsidePackage(String packageName) {
            // Removes the package from tracking but leaves tracking running.
            PackageStateHelper.getInstance().removePackage(packageName);
        }

        @Override
        public void setPackageStateTimer(boolean enable) {
            if (enable) {
                PackageStateHelper.getInstance().start();
            } else {
                PackageStateHelper.getInstance().stop();
            }
        }

        /**
         * type is a string resource id.
         */
        @Override
        public void showToast(int type) {
            // Posted to the main looper because binder calls arrive on binder threads, which have
            // no looper for a Toast.
            mainHandler.post(() -> Toast.makeText(KeyMapManagerService.this, type, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void setFireMode(boolean fireMode) {
            ViewManager.getInstance().setFireMode(fireMode);
        }

        @Override
        public boolean isFireMode() {
            return ViewManager.getInstance().isFireMode();
        }

        @Override
        public void movePointerAnimationView(float x, float y) {
            ViewManager.getInstance().movePointerAnimationView(x, y);
        }

        /**
         * adType carries the config's version.
         */
        @Override
        public void updateAdConfig(int adType, String adConfig, boolean enable) {
            AdConfigManager.getInstance().updateAdConfig(adType, adConfig, enable);
        }

        @Override
        public void showKeyMapView(boolean show) {
            ViewManager.getInstance().showKeyMapView(show);
        }

        @Override
        public void showInitKeyMapView(boolean show) {
            ViewManager.getInstance().showInitKeyMapView(show);
        }

        @Override
        public void registerPackageStateCallback(IPackageStateCallback callback) {
            register(packageCallbacks, callback);
        }

        @Override
        public void unregisterPackageStateCallback(IPackageStateCallback callback) {
            if (callback != null) {
                packageCallbacks.unregister(callback);
            }
        }

        /**
         * A front/back change pushed by a client: the package came to the front (true) or left it.
         */
        @Override
        public void notifyPackageStateChanged(String packageName, boolean state) {
            // A false state passes null whatever packageName is, so any report of a package
            // leaving clears the front package.
            PackageStateHelper.getInstance().switchPackage(state ? packageName : null);
        }

        @Override
        public void addGamePadConfigChangeCallback(IGamePadConfigChangeCallback callback) {
            if (callback != null) {
                // Drops a null callback here, before it reaches the gamepad store.
                GamePadConfigManager.getInstance().registerListener(callback);
            }
        }

        @Override
        public List<GamePadInfo> getGamePadInfos() {
            // Returns a new list rather than the store's own, so an in-process caller cannot
            // change the store through it.
            return new ArrayList<>(GamePadConfigManager.getInstance().getGamePadList());
        }

        @Override
        public void saveGamePadInfo(GamePadInfo info) {
            GamePadConfigManager.getInstance().sendGamePadInfo(info);
        }

        /**
         * Key mapping is on while the float window takes the game's input and the running game's
         * switch is not off.
         */
        @Override
        public boolean isEnableKeymapping() {
            // Checks the float window first, then looks up the switch for runningApp as it stands
            // now, which is null when no game is in front.
            return ViewManager.getInstance().isFloatFocusable() && AppKeymapSwitch.isKeymapEnabledFor(runningApp);
        }

        @Override
        public void registerReportErrorCallback(IReportErrorCallback callback) {
            // Replaces any earlier callback; passing null clears it.
            reportErrorCallback = callback;
        }

        @Override
        public void registerAppStateCallback(AppStateCallback callback) {
            // Replaces any earlier callback; passing null clears it.
            appStateCallback = callback;
        }
    };
}
