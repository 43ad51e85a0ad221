package com.tencent.mobileqq.keymap.convert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mobileqq.sb.convert.callback.BoolCallback;
import com.tencent.mobileqq.sb.convert.callback.ConditionCallback;
import com.tencent.mobileqq.sb.convert.callback.InputEventCallback;
import com.tencent.mobileqq.sb.convert.callback.PointerCallback;
import com.tencent.mobileqq.sb.convert.callback.PositionCallback;
import com.tencent.mobileqq.sb.convert.callback.VisibilityCallback;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.util.PointerConfig;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback;
import com.tencent.mobileqq.sb.czkeymap.IKeyMapChangeCallback;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class ConvertHelper {
    public static final String TAG = "ConvertHelper";
    private Context context;
    protected ConvertManager convertManager;
    protected String appPackage;
    protected boolean keymapEnabled = false;

    public ConvertHelper(Context context) {
        this.context = context;
        convertManager = new ConvertManager(context);
        // Instance field initializers run before this constructor body, so the anonymous callbacks
        // below are already assigned when they are handed to convertManager.
        convertManager.setInputCallback(inputCallback);
        // Besides registering the callback, this calls startFireMode on the manager's fire-mode
        // handler, so it happens once per helper, at construction.
        convertManager.setPointerCallback(convertCallback);
        convertManager.setVirtualMouseCallback(pointerCallback);
        convertManager.setVisibilityCallback(toggleCallback);
        convertManager.setConditionCallback(exclusiveCallback);
        convertManager.setCursorCallback(keymapCallback);
        KeyMapClient.getInstance().addKeyMapChangeCallback(keyMapListener);
        KeyMapClient.getInstance().addGamePadConfigChangeCallback(gamePadListener);
        // Only the game-pad list is loaded here; key mappings and the enable flag wait until
        // setPackage supplies a package.
        uploadGamePadConfig();
    }


    /**
     * setCurPackage releases held input state first, then uploadConfig loads the enable flag and
     * the key map for the package. A null or repeated package still releases state and reloads.
     */
    public void setPackage(String pkg) {
        this.appPackage = pkg;
        convertManager.setCurPackage(pkg);
        uploadConfig();
    }

    /**
     * With key mapping off, events go straight to handleEvent with the flag false; otherwise the
     * manager decides and reports back through inputCallback. keymapEnabled only changes in
     * uploadConfig.
     */
    public void dispatchEvent(InputEvent eventData) {
        if (keymapEnabled) {
            convertManager.interceptEvent(eventData);
        } else {
            handleEvent(eventData, false);
        }
    }

    public void dispatchMotionEvent(InputEvent eventData){
        if (keymapEnabled) {
            convertManager.processMotionEvent(eventData);
        } else {
            handleEvent(eventData, false);
        }
    }

    public void setView(View view) {
        convertManager.setView(view);
    }

    public void setExtraPackage(String str) {
        convertManager.invokeActivityCycle(str);
    }

    public boolean isConverting() {
        return convertManager.isConvertActive();
    }

    protected abstract void handleEvent(InputEvent eventData, boolean make);

    protected abstract void onToggle(boolean on);

    protected abstract void onReset();

    protected void onFocusChanged(boolean focus) {
    }

    protected abstract void onIntercept(InputEvent eventData);

    protected boolean allowEvent() {
        return true;
    }

    /**
     * Returns a bitmap only while the pointer is configured as hidden; otherwise null.
     */
    protected Bitmap createPointerBitmap() {
        if (PointerConfig.getInstance().isPointerHidden()) {
            Context context = AppContextHolder.getContext();
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.pointer_icon_noting);
        }
        return null;
    }

    protected boolean isKeymapSupported() {
        return KeyMapClient.getInstance().checkClientSocket();
    }

    protected void setCursorPosition(int x, int y, float scale) {
        KeyMapClient.getInstance().injectMouseMove(x, y);
    }

    public void moveCursor(float x, float y) {
        KeyMapClient.getInstance().movePointerAnimationView(x, y);
    }

    protected void showMouse(boolean visible) {
        KeyMapClient.getInstance().showMouse(visible);
    }

    protected void updateMousePosition(float offsetX, float offsetY) {
        KeyMapClient.getInstance().updateMousePosition(offsetX, offsetY);
    }

    protected PointF getPointerPosition() {
        return KeyMapClient.getInstance().getMousePosition();
    }

    protected void setSuspended(boolean suspended) {
        // True shows the stop_convert toast and false shows start_convert.
        KeyMapClient.getInstance().showToast(suspended ? R.string.stop_convert : R.string.start_convert);
    }

    protected void showKeyMapView(boolean show) {
        KeyMapClient.getInstance().showKeyMapView(show);
    }

    protected void showInitKeyMapView(boolean show) {
        KeyMapClient.getInstance().showInitKeyMapView(show);
    }

    protected boolean shouldInterceptKey() {
        return false;
    }

    private InputEventCallback inputCallback = new InputEventCallback() {
        @Override
        public void handleEvent(InputEvent inputEvent, boolean make) {
            ConvertHelper.this.handleEvent(inputEvent, make);
        }

        @Override
        public void onIntercept(InputEvent inputEvent) {
            ConvertHelper.this.onIntercept(inputEvent);
        }
    };

    private PointerCallback convertCallback = new PointerCallback() {
        @Override
        public void onToggle(boolean on) {
            ConvertHelper.this.onToggle(on);
        }

        @Override
        public void onReset() {
            ConvertHelper.this.onReset();
        }

        @Override
        public Bitmap createPointerBitmap() {
            return ConvertHelper.this.createPointerBitmap();
        }

        @Override
        public boolean isKeymapSupported() {
            return ConvertHelper.this.isKeymapSupported();
        }

        @Override
        public void setCursorPosition(int x, int y, float scale) {
            ConvertHelper.this.setCursorPosition(x, y, scale);
        }

        @Override
        public boolean allowEvent() {
            return ConvertHelper.this.allowEvent();
        }

        @Override
        public void onFocusChanged(boolean focus) {
            ConvertHelper.this.onFocusChanged(focus);
        }

        @Override
        public void moveCursor(float x, float y) {
            ConvertHelper.this.moveCursor(x, y);
        }
    };

    private PositionCallback pointerCallback = new PositionCallback() {
        @Override
        public void showMouse(boolean visible) {
            ConvertHelper.this.showMouse(visible);
        }

        @Override
        public void updateMousePosition(float offsetX, float offsetY) {
            ConvertHelper.this.updateMousePosition(offsetX, offsetY);
        }

        @Override
        public PointF getPointerPosition() {
            return ConvertHelper.this.getPointerPosition();
        }
    };

    private VisibilityCallback toggleCallback = new VisibilityCallback() {
        @Override
        public void onStateChange(boolean state) {
            ConvertHelper.this.setSuspended(state);
        }
    };

    private ConditionCallback exclusiveCallback = new ConditionCallback() {
        @Override
        public boolean shouldInterceptKey() {
            return ConvertHelper.this.shouldInterceptKey();
        }
    };

    private BoolCallback keymapCallback = new BoolCallback() {
        @Override
        public void showKeyMapView(boolean show) {
            ConvertHelper.this.showKeyMapView(show);
        }

        @Override
        public void showInitKeyMapView(boolean show) {
            ConvertHelper.this.showInitKeyMapView(show);
        }
    };
    /**
     * These are AIDL stubs. When called from another process they run on a binder thread, not on
     * the thread that dispatches input events; in this process the key-map service calls them on
     * its work thread. A key-map change is therefore applied on the main thread, which dispatches
     * the input that reads the mappings and the enable flag.
     */
    IKeyMapChangeCallback keyMapListener = new IKeyMapChangeCallback.Stub() {

        @Override
        public void onKeyMapChange() throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadConfig();
                }
            });
        }
    };
    IGamePadConfigChangeCallback gamePadListener = new IGamePadConfigChangeCallback.Stub() {
        @Override
        public void onGamePadConfigChange() throws RemoteException {
            uploadGamePadConfig();
        }
    };

    protected void uploadConfig() {
        Logger.debug(TAG, "uploadConfig mAppPackage:" + appPackage);
        // Read before the empty-package check, so the flag is refreshed even when no package is
        // set.
        keymapEnabled = KeyMapClient.getInstance().isEnableKeymapping();
        Logger.debug(TAG, "uploadConfig isEnableKeymapping:" + keymapEnabled);
        if (TextUtils.isEmpty(appPackage)) {
            // An empty or null package clears every mapping in the manager.
            convertManager.uploadKeyMap(null);
            return;
        }
        KeyMapConfig keyMapConfig = KeyMapClient.getInstance().getKeyMapConfig(appPackage);
        // With no config, the previously applied speed and flags stay in effect.
        if (keyMapConfig != null) {
            ModeConfig curModeConfig = keyMapConfig.getCurModeConfig();
            // Speed is only changed when a current mode config exists.
            if (curModeConfig != null) {
                convertManager.setSpeed(curModeConfig.sensitivity);
            }
            convertManager.setSupportDownUp(keyMapConfig.isSupportDownUp);
            convertManager.setExactStrike(keyMapConfig.handlePreciseAim);
            convertManager.setQuickTurn(keyMapConfig.handleQuickTurn);
            convertManager.setInvertYJoystickLeft(keyMapConfig.handleInvertYLeft);
            convertManager.setInvertYJoystickRight(keyMapConfig.handleInvertYRight);
        }
        uploadKeyMappings(KeyMapClient.getInstance().getKeyMappingInfo(appPackage));
    }

    /**
     * A null list returns without touching the manager, so earlier mappings remain. Only the
     * empty-package path in uploadConfig clears them.
     */
    protected void uploadKeyMappings(List<KeyMappingInfo> list) {
        if (list == null) {
            return;
        }
        List<com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo> arrayList = new ArrayList(list.size());
        for (KeyMappingInfo keyMappingInfo : list) {
            arrayList.add(convertKeyMapping(keyMappingInfo));
        }
        convertManager.uploadKeyMap(arrayList);
    }

    protected void uploadGamePadConfig() {
        convertManager.uploadGamePadList(KeyMapClient.getInstance().getGamePadInfos());
    }


    /**
     * Only these seven fields are copied onto the object returned by obtain.
     */
    private com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo convertKeyMapping(KeyMappingInfo keyMappingInfo) {
        com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo obtain = com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo.obtain();
        obtain.keyCode = keyMappingInfo.keyCode;
        obtain.x = keyMappingInfo.x;
        obtain.y = keyMappingInfo.y;
        obtain.keyCodeModifier = keyMappingInfo.keyCodeModifier;
        obtain.direction = keyMappingInfo.direction;
        obtain.distance = keyMappingInfo.distance;
        obtain.skillValue = keyMappingInfo.skillValue;
        return obtain;
    }

    public void reset() {
        convertManager.finishConvert();
    }

    /**
     * True when the key code appears in any mapping, either as the main key or as a modifier. The
     * key action is not considered.
     */
    public boolean interceptKeyEvent(KeyEvent keyEvent) {
        return convertManager.hasKeyMapping(keyEvent);
    }
}
