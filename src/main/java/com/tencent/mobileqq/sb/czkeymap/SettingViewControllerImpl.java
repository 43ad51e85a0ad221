/*
 * Runs the key-mapping editor. It loads the running app's stored KeyMapConfig into a SettingView,
 * adds that view to the WindowManager, and turns keyboard, mouse and game-pad input into key
 * bindings on the focused view. Input arrives through handleKeyEvent and the motion handlers and
 * passes through InputEventDispatcher and GamePadManager, both of which call back into this class.
 * It ends in addKeyToFocusView, which gathers one or two key-downs and binds them on key-up via
 * addKey. The bindings list records which view holds which keyCode/modifier pair and drives
 * conflict checks, prompts and dialogs. saveConfig rebuilds and stores a KeyMapConfig, and pause
 * and save switch between edit and play mode.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mobileqq.sb.convert.gamepad.GamePadListener;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;
import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.utils.InputEventDispatcher;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyNames;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyTypeUtils;
import com.tencent.mobileqq.sb.czkeymap.utils.KeymapPrefs;
import com.tencent.mobileqq.sb.czkeymap.view.BaseView;
import com.tencent.mobileqq.sb.czkeymap.view.CompassView;
import com.tencent.mobileqq.sb.czkeymap.view.KeyView;
import com.tencent.mobileqq.sb.czkeymap.view.PromptDialog;
import com.tencent.mobileqq.sb.czkeymap.view.SettingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理设置界面的交互.
 */
public class SettingViewControllerImpl implements GamePadListener, SettingViewController, InputEventDispatcher.KeyEventListener { // NOPMD
    public static final String LOG_TAG = "SettingViewControllerImpl"; // NOPMD - 变量修饰符要求
    /**
     * Type names for key views. keyTypeNames collects all nine of them, and modeKeyTypes picks a
     * subset for each mode.
     */
    public static final String TYPE_KEY = "key"; // NOPMD - 变量修饰符要求
    public static final String TYPE_COMPASS = "compass"; // NOPMD - 变量修饰符要求
    public static final String TYPE_FRONT_SIGHT = "front_sight"; // NOPMD - 变量修饰符要求
    public static final String TYPE_FIRE = "fire"; // NOPMD - 变量修饰符要求
    public static final String TYPE_SMART = "smart"; // NOPMD - 变量修饰符要求
    public static final String TYPE_JOYSTICK = "joystick"; // NOPMD - 变量修饰符要求
    public static final String TYPE_JOYSTICK_RIGHT = "joystick_right"; // NOPMD - 变量修饰符要求
    public static final String TYPE_CROSS = "cross"; // NOPMD - 变量修饰符要求
    public static final String TYPE_SMART_BACKPACK = "smart_backpack"; // NOPMD - 变量修饰符要求
    /**
     * Mode ids used as keys in modeKeyTypes and modeNameResIds and compared against currentMode.
     * MODE_SMART has a name resource but no default type list.
     */
    public static final int MODE_HANDLE = 0; // NOPMD - 变量修饰符要求
    public static final int MODE_KEY = 1; // NOPMD - 变量修饰符要求
    public static final int MODE_SMART = 2; // NOPMD - 变量修饰符要求
    public static final int DEFAULT_MODE = MODE_KEY; // NOPMD - 变量修饰符要求
    /**
     * Refreshed from KeyMapManagerService in initConfig. Because these are static, every instance
     * sees the value loaded most recently.
     */
    public static String currentRatio = "16:9"; // NOPMD - 变量修饰符要求
    public static String defaultRatio = "16:9"; // NOPMD - 变量修饰符要求
    /**
     * Default allowed type names per mode. buildConfig falls back to this map when there is no
     * stored config, so only modes 0 and 1 are written in that case.
     */
    public static Map<Integer, List<String>> modeKeyTypes = new HashMap<>(); // NOPMD - 变量修饰符要求
    /**
     * Name resource per mode. When there is no stored config, its key set also decides which modes
     * get an empty ModeInfo in buildConfig.
     */
    public static Map<Integer, Integer> modeNameResIds = new HashMap<>(); // NOPMD - 变量修饰符要求
    private static List<String> keyTypeNames = new ArrayList<>(); // NOPMD - 变量修饰符要求
    private static final int[] CUSTOM_KEY_CODES = new int[] {
        1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009 // NOPMD - 硬编码魔法值
    };

    static {
        // isKeyType only tests membership, so the order of this list has no effect.
        keyTypeNames.add(TYPE_KEY);
        keyTypeNames.add(TYPE_COMPASS);
        keyTypeNames.add(TYPE_FRONT_SIGHT);
        keyTypeNames.add(TYPE_FIRE);
        keyTypeNames.add(TYPE_SMART);
        keyTypeNames.add(TYPE_SMART_BACKPACK);
        keyTypeNames.add(TYPE_JOYSTICK);
        keyTypeNames.add(TYPE_JOYSTICK_RIGHT);
        keyTypeNames.add(TYPE_CROSS);
        // Keyboard mode allows plain keys, compass, backpack, sight and fire views.
        List<String> keyModeTypes = new ArrayList<>();
        keyModeTypes.add(TYPE_KEY);
        keyModeTypes.add(TYPE_COMPASS);
        keyModeTypes.add(TYPE_SMART_BACKPACK);
        keyModeTypes.add(TYPE_FRONT_SIGHT);
        keyModeTypes.add(TYPE_FIRE);
        modeKeyTypes.put(MODE_KEY, keyModeTypes);

        // Handle mode allows plain keys, the cross pad and both joysticks.
        List<String> handleModeTypes = new ArrayList<>();
        handleModeTypes.add(TYPE_KEY);
        handleModeTypes.add(TYPE_CROSS);
        handleModeTypes.add(TYPE_JOYSTICK);
        handleModeTypes.add(TYPE_JOYSTICK_RIGHT);
        modeKeyTypes.put(MODE_HANDLE, handleModeTypes);

        modeNameResIds.put(MODE_KEY, R.string.game_mode_key);
        modeNameResIds.put(MODE_HANDLE, R.string.game_mode_handle);
        modeNameResIds.put(MODE_SMART, R.string.game_mode_smart);
    }

    private Context context; // NOPMD - 变量修饰符要求
    private InputEventDispatcher inputHandler; // NOPMD - 变量修饰符要求
    private List<KeyBinding> bindings = new ArrayList<>(); // NOPMD - 变量修饰符要求
    /**
     * Active mode id. Every binding lookup skips views whose defaultState differs from it. It
     * stays MODE_HANDLE unless a non-empty config supplies currentMode.
     */
    private int currentMode = MODE_HANDLE; // NOPMD - 变量修饰符要求
    /**
     * modeType of the current mode from the config, or -1 when no matching ModeConfig exists. It
     * feeds shouldPromptHandle and shouldPromptKeyboard together with currentMode.
     */
    private int currentModeType = -1; // NOPMD - 变量修饰符要求
    private SettingView settingView = null; // NOPMD - 变量修饰符要求
    private FloatViewCallback modeChangeListener; // NOPMD - 变量修饰符要求
    /**
     * True in play mode and false in edit mode: pause clears it, save sets it, and
     * isKeyboardVisible reports the inverse.
     */
    private boolean inactive = true; // NOPMD - 变量修饰符要求
    private boolean forceHandleMode = false; // NOPMD - 变量修饰符要求
    /**
     * Key-down events collected for the current capture, at most two: the first acts as modifier
     * and the second as key.
     */
    private List<KeyEvent> pendingEvents = new ArrayList<>(2); // NOPMD - 变量修饰符要求
    /**
     * Last pair that was shown on conflicting views without being applied. Entering the same pair
     * again passes isPendingKey and clears those holders.
     */
    private int pendingKeyCode; // NOPMD - 变量修饰符要求
    private int pendingModifier; // NOPMD - 变量修饰符要求
    /**
     * canSetKeyText lets only the first key-up of a capture bind the gathered events. canAddKey
     * blocks further key-downs once two are held.
     */
    private boolean canSetKeyText = true; // NOPMD - 变量修饰符要求
    private boolean canAddKey = true; // NOPMD - 变量修饰符要求
    /**
     * Stored config for the running app, or null when none exists or its mode list is empty.
     */
    private KeyMapConfig config; // NOPMD - 变量修饰符要求
    private GamePadManager gamePadHandler; // NOPMD - 变量修饰符要求
    /**
     * Non-null while the dialog is showing, so a second request returns early instead of stacking
     * dialogs. The dismiss listener resets it to null.
     */
    private PromptDialog handleModeDialog = null; // NOPMD - 变量修饰符要求
    private PromptDialog occupyKeyDialog = null; // NOPMD - 变量修饰符要求
    private WindowManager windowManager; // NOPMD - 变量修饰符要求

    /**
     * The order matters here: settingView and both dispatchers must exist before initConfig,
     * because initConfig attaches the view to the window and feeds game-pad info to
     * gamePadHandler.
     */
    public SettingViewControllerImpl(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
        settingView  = new SettingView(this.context);
        settingView.setSettingViewStateListener(this);
        gamePadHandler = new GamePadManager(this);
        inputHandler = new InputEventDispatcher();
        inputHandler.setListener(this);
        initConfig();
    }

    /**
     * Exact, case-sensitive match against the nine type names. Null returns false, since the list
     * holds no null.
     */
    public static boolean isKeyType (String type){
        return keyTypeNames.contains(type);
    }

    /**
     * Returns the modeType of the first ModeConfig whose mode matches. It returns -1 when config
     * or its modeList is null, or when no entry matches.
     */
    private int findModeType(int mode, KeyMapConfig config) {
        if (config != null && config.modeList != null) {
            for (ModeConfig modeConfig : config.modeList) {
                if (mode == modeConfig.mode) {
                    return modeConfig.modeType;
                }
            }
        }
        return -1;
    }

    /**
     * 初始化设置界面-客户端配置.
     */
    private void initConfig() {
        // Ratios come from the service, and the config is looked up by the package that
        // KeyMapClient reports as running.
        currentRatio = KeyMapManagerService.get().getCurrentRatio();
        defaultRatio = KeyMapManagerService.get().getDefaultRatio();
        String pkg = KeyMapClient.getInstance().getRunningApp();
        config = KeyMapClient.getInstance().getKeyMapConfig(pkg);
        Logger.print("initSettingViewConfig pkg: " + pkg + ", mCurrentRatio: " + currentRatio + ",mConfig:  "
                + config + ",mDefaultRatio" + defaultRatio);
        // An empty mode list is dropped to null. currentMode then keeps its MODE_HANDLE default
        // and currentModeType stays -1.
        if (config != null && config.modeList.size() == 0) {
            config = null;
        }
        if (config != null) {
            currentMode = config.currentMode;
            currentModeType = findModeType(currentMode, config);
        }
        // The views get the config and mode first. Only then are the key views of each ModeConfig
        // created and their bindings recorded.
        settingView.applyKeyMapConfig(config, currentMode);
        if (config != null) {
            for (ModeConfig modeConfig : config.modeList) {
                addModeConfig(modeConfig);
            }
        }
        // The editor starts in play mode, with the expanded panel and head view hidden and the
        // mouse pointer hidden.
        attachSettingView();
        settingView.setExpandedPanelVisible(false, false);
        settingView.setHeadViewShown(false);
        settingView.enterPlayMode(true);
        ViewManager.getInstance().hideMouse();

        // Game-pad info is refreshed whenever the service reports a change. It is also set once
        // right away, so the handler has data before the first event.
        KeyMapClient.getInstance().addGamePadConfigChangeCallback(new IGamePadConfigChangeCallback.Stub() {
            @Override
            public void onGamePadConfigChange() throws RemoteException {
                gamePadHandler.setGamePadInfos(KeyMapClient.getInstance().getGamePadInfos());
            }
        });
        gamePadHandler.setGamePadInfos(KeyMapClient.getInstance().getGamePadInfos());
    }

    private void attachSettingView() {
        // The window params are fetched before addView so the focus flag can be edited afterwards.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) settingView.getLayoutParams();
        windowManager.addView(settingView, settingView.getLayoutParams());
        // Clearing FLAG_NOT_FOCUSABLE lets the overlay window take key focus. The change reaches
        // the window only through updateViewLayout.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(settingView, layoutParams);
    }

    /**
     * Creates one view for each KeyInfo according to its numeric type: 1 to 4 become compass
     * views, 5 to 8 stretch views, and 0, 9, 10, 12, 20, 30 and 31 base views. Any other type, or
     * a null view from settingView, is skipped and gets no binding. Each created view is bound to
     * the KeyInfo's keyCode and modifier in the KeyInfo's mode.
     */
    private void addModeConfig(ModeConfig modeConfig) {
        Logger.debug(LOG_TAG, "addModeConfig: " + modeConfig);
        for (KeyInfo info : modeConfig.keyList) {
            BaseView view = null;
            switch (info.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    view = settingView.addCompassView(info, modeConfig.mode);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    view = settingView.addBaseStretchView(info, modeConfig.mode);
                    break;
                case 0:
                case 9:
                case 10:
                case 12:
                case 20:
                case 30:
                case 31:
                    view = settingView.addBaseView(info, modeConfig.mode);
                    break;
                default:
                    break;
            }
            if (view == null) {
                continue;
            }
            synchronized (bindings) {
                addBinding(view, info.keyCode, info.modifier);
            }
        }
    }

    /**
     * Clears the child views, then detaches the view from the WindowManager. In this class,
     * attachSettingView runs only from initConfig.
     */
    @Override
    public void close() {
        settingView.removeAllViews();
        windowManager.removeView(settingView);
    }

    @Override
    public float getAlpha() {
        return settingView.getFloatViewTransparent();
    }

    @Override
    public float getKeyAlpha() {
        return settingView.getViewTransparent();
    }

    /**
     * Tries three handlers in order: attribute keys on the setting view, then InputEventDispatcher
     * (whose listener is this controller), then captureKeyEvent. The first one that returns true
     * consumes the event.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        Logger.debug(LOG_TAG, "dispatchKeyEvent, event: " + event + " event.getSource():" + event.getSource());
        if (settingView.handleAttributeKey(event)) {
            return true;
        }
        if (inputHandler.handleKey(event)) {
            return true;
        }
        return captureKeyEvent(event);
    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {
        return inputHandler.dispatch(event);
    }

    /**
     * Generic motion goes to the dispatcher first. The game-pad handler is tried only in handle
     * mode.
     */
    @Override
    public boolean handleGenericMotionEvent(MotionEvent event) {
        if (inputHandler.dispatch(event)) {
            return true;
        }
        return isHandleMode() && gamePadHandler.dispatchMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return settingView.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchMotionEvent(MotionEvent event) {
        return settingView.dispatchTouchEvent(event);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return settingView.dispatchGenericMotionEvent(event);
    }

    /**
     * Resets all capture state so a newly added view starts with no held keys and no pending
     * conflict. The view argument itself is not read.
     */
    @Override
    public void addView(BaseView baseView) {
        canAddKey = true;
        canSetKeyText = true;
        pendingEvents.clear();
        pendingKeyCode = 0;
        pendingModifier = 0;
    }

    /**
     * Binds only when findBindings finds no current-mode holder. That check also matches a
     * modifier against a plain key. On a conflict it returns false without any prompt. On success
     * a new binding entry is always appended rather than updated.
     */
    @Override
    public boolean addButton(BaseView baseView, String text, int modifier, int keyCode) {
        synchronized (bindings) {
            if (findBindings(keyCode, modifier).size() > 0) {
                return false;
            }
            applyKeyText(baseView, text, modifier, keyCode, false);
            return true;
        }
    }

    /**
     * Clears the text of the first current-mode view bound to key code 107 with no modifier. Only
     * the view's key info is reset; its entry in bindings keeps its codes.
     */
    @Override
    public void reset() {
        for (KeyBinding binding : bindings) {
            BaseView baseView = binding.view;
            if (baseView.defaultState == currentMode && baseView.keyCode == 107
                    && baseView.modifier == 0) {
                baseView.setKeyInfo("", 0, 0);
                break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvents(int viewType, List<KeyEvent> events) {
        return bindKeyEventsToView(viewType, events);
    }

    /**
     * Looks up the view of the given type. If no view is found, bindKeyEvents returns false.
     */
    public boolean bindKeyEventsToView(int viewType, List<KeyEvent> events) {
        return bindKeyEvents(getViewAt(viewType), events);
    }

    /**
     * Converts one or two key-down events into a (modifier, keyCode) pair. With two events the
     * first key is the modifier: [SHIFT_LEFT, A] gives modifier=SHIFT_LEFT and keyCode=A. With one
     * event the modifier is 0. It returns false, before reading any event, when the view is null
     * or formatKeyEvents gives empty text.
     */
    private boolean bindKeyEvents(BaseView baseView, List<KeyEvent> events) {
        String text = KeyDisplayUtils.formatKeyEvents(events);
        int modifier = 0;
        int keyCode;
        if (baseView == null || TextUtils.isEmpty(text)) {
            return false;
        }
        if (events.size() == 2) {// 组合键
            modifier = events.get(0).getKeyCode();
            keyCode = events.get(1).getKeyCode();
        } else {
            keyCode = events.get(0).getKeyCode();
        }
        return addKey(baseView, text, modifier, keyCode);
    }

    /**
     * Decides whether the pair may go on baseView, given the existing current-mode bindings. It
     * returns true only when the pair is applied now, and false when it is refused, handed to a
     * dialog, or marked pending. Several branches use two-step confirmation: the first attempt
     * shows the text on the conflicting views and stores the pair as pending, and entering the
     * same pair again clears those holders and applies it.
     */
    private boolean addKey(BaseView baseView, String text, int modifier, int keyCode) {
        if (settingView.isSightKeyBlocked(keyCode, modifier)) {
            return false;
        }
        boolean isCompass = KeyTypeUtils.isCompassType(baseView.type);
        // Type 10 is treated as the sight view throughout this method and in findBindings.
        boolean isSight = baseView.type == 10;
        boolean isKey = baseView instanceof KeyView;
        boolean isMouse = InputEventDispatcher.isMouseButton(keyCode);
        boolean canReplace = false;
        Logger.info(LOG_TAG, "addKey isCompass:" + isCompass + " isSight:" + isSight);
        synchronized (bindings) {
            // A pair already held by a sight view blocks every other view with the occupied-key
            // prompt. Only a sight view can go past this loop with such a pair.
            List<KeyBinding> exitBindings = findBindings(keyCode, modifier);
            for (KeyBinding binding : exitBindings) {
                if (isSight || binding.view.type != 10) {
                    continue;
                }
                showOccupiedKeyPrompt();
                return false;
            }
            // A mouse button is refused when the setting view already has a view of the matching
            // type, whatever the bindings say.
            if (isMouse && isMouseButtonBound(keyCode)) {
                settingView.showToastResource(R.string.mouse_key_exist_tips);
                return false;
            }
            // Compass views: if this same compass already holds the pair, it is a rebind
            // (canReplace). Otherwise the first attempt marks the pair pending and the second
            // clears the other holders. With no conflict canReplace stays false, so a new entry is
            // appended and one compass can hold several pairs.
            if (isCompass) {
                if (exitBindings.size() != 0) {
                    boolean isSameAlpha = false;
                    for (KeyBinding binding : exitBindings) {
                        if (binding.view == baseView && ((CompassView) binding.view).hasKey(keyCode, modifier)) {
                            isSameAlpha = true;
                        }
                    }
                    if (!isPendingKey(keyCode, modifier) && !isSameAlpha) {
                        setKeyTextOnViews(exitBindings, text);
                        pendingKeyCode = keyCode;
                        pendingModifier = modifier;
                        return false;
                    }
                    if (isSameAlpha) {
                        canReplace = true;
                    } else {
                        removeBindings(exitBindings, keyCode, modifier);
                    }
                }
            } else {
                if (isSight) {
                    // The sight view ignores its own binding. Any other holder opens the conflict
                    // dialog, which can clear the holders and apply the pair later.
                    for (KeyBinding binding : exitBindings) {
                        if (binding.view != baseView) {
                            continue;
                        }
                        // The loop breaks right after the removal, so the iterator is not used
                        // again.
                        exitBindings.remove(binding);
                        break;
                    }
                    if (exitBindings.size() > 0) {
                        showConflictDialog(exitBindings, baseView, text, modifier, keyCode, true);
                        return false;
                    }
                    canReplace = true;
                } else {
                    // Key views and mouse buttons. Special key codes are refused outright, before
                    // any conflict handling.
                    if (isKey  || isMouse) {
                        if (KeyDisplayUtils.isSpecialKeyCode(keyCode)) {
                            return false;
                        }
                        if (exitBindings.size() > 0) {
                            // If any holder is not a KeyView, the pair follows the pending/confirm
                            // pattern, and on confirmation every holder is cleared.
                            boolean isHandleKey = false;
                            for (KeyBinding binding : exitBindings) {
                                if (!(binding.view instanceof KeyView)) {
                                    isHandleKey = true;
                                    break;
                                }
                            }
                            if (isHandleKey) {
                                if (!isPendingKey(keyCode, modifier)) {
                                    setKeyTextOnViews(exitBindings, text);
                                    pendingKeyCode = keyCode;
                                    pendingModifier = modifier;
                                    return false;
                                }
                                removeBindings(exitBindings, keyCode, modifier);
                            } else {
                                // All holders are KeyViews. When baseView is not among them, a
                                // special-key modifier uses the pending/confirm pattern. Otherwise
                                // several KeyViews may share the pair, with a prompt dialog shown
                                // while the stored preference is false.
                                boolean isExitBinding = false;
                                for (KeyBinding binding : exitBindings) {
                                    if (binding.view != baseView) {
                                        continue;
                                    }
                                    isExitBinding = true;
                                }
                                if (!isExitBinding) {
                                    if (KeyDisplayUtils.isSpecialKeyCode(modifier) && exitBindings.size() > 0) {
                                        if (!isPendingKey(keyCode, modifier)) {
                                            setKeyTextOnViews(exitBindings, text);
                                            pendingKeyCode = keyCode;
                                            pendingModifier = modifier;
                                            return false;
                                        }
                                        removeBindings(exitBindings, keyCode, modifier);
                                    } else {
                                        // A count of four or more existing holders refuses the
                                        // pair, so at most five views share one pair when the
                                        // check passes with four holders.
                                        if (exitBindings.size() >= 4) { // 组合机制4个按键上限
                                            settingView.showToastResource(R.string.multi_key_tips);
                                            return false;
                                        }
                                        if (!KeymapPrefs.isAddMultiKeyPromptEnabled(context,
                                                KeyMapClient.getInstance().getRunningApp())) {
                                            showMultiKeyDialog(exitBindings, baseView, text, modifier, keyCode, true);
                                            return false;
                                        }
                                    }
                                }
                            }
                            // canReplace makes applyKeyText rewrite baseView's existing entry
                            // instead of appending another.
                            canReplace = true;
                        } else {
                            // With no conflict, the view's binding is updated if it already has
                            // one in the current mode, and appended otherwise.
                            canReplace = containsView(baseView);
                        }
                    } else {
                        // Other view types: any existing holder follows the pending/confirm
                        // pattern, and after confirmation the view's binding is rewritten or
                        // added.
                        if (exitBindings.size() > 0) {
                            if (!isPendingKey(keyCode, modifier)) {
                                setKeyTextOnViews(exitBindings, text);
                                pendingKeyCode = keyCode;
                                pendingModifier = modifier;
                                return false;
                            }
                            removeBindings(exitBindings, keyCode, modifier);
                        }
                        canReplace = true;
                    }
                }
            }
            applyKeyText(baseView, text, modifier, keyCode, canReplace);
        }
        return true;
    }


    /**
     * Clears the pending pair, writes the text and codes to the view, then rewrites the view's
     * first binding (canReplace) or appends a new one. updateBinding also appends when the view
     * has no binding yet.
     */
    private void applyKeyText(BaseView baseView, String text, int modifier, int keyCode, boolean canReplace) {
        pendingKeyCode = 0;
        pendingModifier = 0;
        Logger.debug("12345", "add keyText: " + text);
        baseView.setKeyInfo(text, modifier, keyCode);
        if (canReplace) {
            updateBinding(baseView, keyCode, modifier);
        } else {
            addBinding(baseView, keyCode, modifier);
        }
    }

    /**
     * First step of the pending/confirm pattern: it shows the new shortcut text on the views that
     * already hold it. No binding changes here.
     */
    private void setKeyTextOnViews(List<KeyBinding> exitBindings, String text) {
        if (exitBindings == null || exitBindings.size() <= 0) {
            return;
        }
        List<BaseView> views = new ArrayList<>(exitBindings.size());
        for (KeyBinding binding : exitBindings) {
            views.add(binding.view);
        }
        settingView.applyShortcutToViews(views, text);
    }

    /**
     * Runs from the conflict dialog's positive button while holding the bindings lock. It clears
     * the holders first so they no longer match, then applies the pair.
     */
    private void replaceConflictingKey(List<KeyBinding> exitBindings, BaseView baseView, String text,
                                                                 int modifier, int keyCode, boolean canReplace) {
        removeBindings(exitBindings, keyCode, modifier);
        applyKeyText(baseView, text, modifier, keyCode, canReplace);
    }

    private boolean isPendingKey(int keyCode, int modifier) {
        // The pending pair starts at 0 and is reset by applyKeyText and addView. Only a repeat of
        // the last refused pair, with no successful bind in between, therefore confirms.
        return keyCode == pendingKeyCode && modifier == pendingModifier;
    }
    //[在当前模式下, 寻找已设置该按键信息的view]
    private List<KeyBinding> findBindings(int keyCode, int modifier) {
        // Besides exact matches, a binding also counts when one side's modifier equals the other
        // side's plain key. Searching (modifier=CTRL, key=A) finds a view bound to plain CTRL, and
        // searching plain CTRL finds a view bound to CTRL+A. For MOUSE_BUTTON_2, sight views (type
        // 10) whose keyCode is 0 or whose modifier is 300 are also included.
        List<KeyBinding> views = new ArrayList<>();
        boolean handlePreciseAim = keyCode == InputEventDispatcher.MOUSE_BUTTON_2;
        for (KeyBinding binding : bindings) {
            BaseView baseView = binding.view;
            Logger.debug(LOG_TAG, "findExitKeyTextView view: " + baseView);
            if (baseView.defaultState != currentMode) {// 非当前模式下的view, 忽略
                continue;
            }
            if (binding.keyCode == keyCode && binding.modifier == modifier) {
                views.add(binding);
            } else if (handlePreciseAim && baseView.type == 10
                    && (binding.keyCode == 0 || binding.modifier == 300)) {
                views.add(binding);
            } else if (modifier != 0 && binding.modifier == 0 && modifier == binding.keyCode) {
                views.add(binding);
            } else if (modifier == 0 && binding.modifier != 0 && binding.modifier == keyCode) {
                views.add(binding);
            }
        }
        return views;
    }

    /**
     * True only when the view has a binding entry and belongs to the current mode.
     */
    private boolean containsView(View view) {
        for (KeyBinding binding : bindings) {
            BaseView baseView = binding.view;
            if (baseView.defaultState != currentMode) {
                continue;
            }
            if (baseView != view) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Compass views lose only the given pair, while other views are cleared entirely. Each entry
     * is taken out of bindings, and the view is told its key info changed.
     */
    private void removeBindings(List<KeyBinding> exitBindings, int keyCode, int modifier) {
        if (exitBindings == null || exitBindings.size() <= 0) {
            return;
        }
        for (KeyBinding binding : exitBindings) {
            BaseView baseView = binding.view;
            if (baseView instanceof CompassView) {
                ((CompassView) baseView).removeKey(keyCode, modifier);
            } else {
                baseView.setKeyInfo("", 0, 0);
            }
            bindings.remove(binding);
            baseView.onKeyInfoChanged();
        }
    }

    /**
     * Only 312 and 313 are checked, passing 8 and 16 to hasViewOfType. Any other code never counts as
     * bound.
     */
    private boolean isMouseButtonBound(int keyCode) {
        int mouseButton;
        if (keyCode == InputEventDispatcher.MOUSE_BUTTON_2) {
            mouseButton = 8;
        } else if (keyCode == InputEventDispatcher.MOUSE_BUTTON_3) {
            mouseButton = 16;
        } else {
            mouseButton = -1;
        }
        if (mouseButton == -1) {
            return false;
        }
        return settingView.hasViewOfType(mouseButton);
    }

    /**
     * D-pad, menu, home and back always count as internal. Other keys count as internal only when
     * their device is found and the isExternal call on it returns false. In handle mode, internal
     * keys may be captured even when they are not game keys.
     */
    private boolean isInternalKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return true;
            default: {
                InputDevice device = InputDevice.getDevice(event.getDeviceId());
                return device != null && !mirror.a.r.i.isExternal.call(device);
            }
        }
    }

    /**
     * Collects the matches first and removes them afterwards, so the list is not changed while it
     * is iterated. Entries are removed for the view in every mode.
     */
    private List<KeyBinding> removeBindingsOf(View view) {
        List<KeyBinding> exits = new ArrayList<>();
        for (KeyBinding binding : bindings) {
            if (binding.view == view) {
                exits.add(binding);
            }
        }
        for (KeyBinding exit : exits) {
            bindings.remove(exit);
        }
        return exits;
    }

    /**
     * Returns the view's first binding in any mode, or null.
     */
    private KeyBinding findBindingOf(BaseView baseView) {
        for (KeyBinding binding : bindings) {
            if (binding.view == baseView) {
                return binding;
            }
        }
        return null;
    }

    /**
     * Matches on view identity and the exact pair. Partial modifier matches, as in findBindings,
     * do not count.
     */
    private KeyBinding findBinding(BaseView baseView, int keyCode, int modifier) {
        for (KeyBinding binding : bindings) {
            if (binding.view == baseView && binding.keyCode == keyCode && binding.modifier == modifier) {
                return binding;
            }
        }
        return null;
    }

    /**
     * Appends without checking for duplicates. updateBinding is the path that rewrites an existing
     * entry.
     */
    private void addBinding(BaseView baseView, int keyCode, int modifier) {
        bindings.add(new KeyBinding(baseView, keyCode, modifier));
    }

    /**
     * Rewrites the view's first entry in place. For a view with several entries, such as a
     * compass, only the first changes.
     */
    private void updateBinding(BaseView baseView, int keyCode, int modifier) {
        KeyBinding binding = findBindingOf(baseView);
        if (binding != null) {
            binding.keyCode = keyCode;
            binding.modifier = modifier;
        } else {
            bindings.add(new KeyBinding(baseView, keyCode, modifier));
        }
    }

    /**
     * Links a view to one keyCode/modifier pair, where modifier 0 means a single key. A view may
     * own several entries, one per pair.
     */
    public class KeyBinding {
        public BaseView view;
        public int keyCode;
        public int modifier;

        public KeyBinding(BaseView baseView, int keyCode, int modifier) {
            this.view = baseView;
            this.keyCode = keyCode;
            this.modifier = modifier;
        }
    }

    @Override
    public void showLayoutTips() {
        if (settingView != null) {
            settingView.showLayoutTips();
        }
    }

    @Override
    public boolean isHandleMode() {
        // Derived only from currentMode and currentModeType. forceHandleMode is not consulted.
        return shouldPromptHandle(currentMode, currentModeType);
    }

    @Override
    public boolean isKeyboardMode() {
        return shouldPromptKeyboard(currentMode, currentModeType);
    }

    /**
     * Removes the current mode's views and clears the local config for that mode. It then reloads
     * the running app's config and re-adds that mode's views and bindings. The reloaded config
     * goes into a local variable, so this.config is left unchanged.
     */
    @Override
    public void resetCurrentMode() {
        settingView.removeCurrentModeViews();
        KeyMapManagerService.get().clearCurrentLocalModeConfig(currentMode);
        KeyMapConfig config = KeyMapClient.getInstance().getKeyMapConfig(KeyMapClient.getInstance().getRunningApp());
        if (config != null) {
            for (ModeConfig modeConfig : config.modeList) {
                if (modeConfig.mode == currentMode) {
                    addModeConfig(modeConfig);
                }
            }
        }
    }

    @Override
    public void saveConfig(boolean special) {
        Logger.info(LOG_TAG, "saveConfig special:" + special);
        // special=true only writes a changed currentMode back into the stored config and leaves
        // edit/play state alone. A null config or an unchanged mode saves nothing.
        if (special) {
            if (config == null) {// 仅在模式有变更时才重新保存
                return;
            }
            if (config.currentMode == currentMode) {
                return;
            }
            settingView.setConfigChange(false);
            config.currentMode = currentMode;
            Logger.info(LOG_TAG, "saveConfig config:" + config);
            KeyMapManagerService.get().saveKeyMapConfig(config);
            return;
        }
        // A full config is rebuilt and stored only when the view reports changes, and it then
        // replaces this.config. Either way the view is reset and play mode resumes through save.
        if (settingView.isConfigChange()) {
            settingView.setConfigChange(false);
            KeyMapConfig config = buildConfig();
            Logger.info(LOG_TAG, "saveConfig config:" + config);
            KeyMapManagerService.get().saveKeyMapConfig(config);
            this.config = config;
        }
        settingView.reset();
        save();
        ViewManager.getInstance().restore();
    }

    /**
     * Version and isSupportDownUp come from the previous config and default to 1 and true. The
     * modes come from the previous config's availableKeyList map, or from modeKeyTypes when there
     * is no config. Names, type, visibility and devices come from the previous ModeConfig, or from
     * an empty ModeInfo. Each mode's keys are read live from the setting view.
     */
    private KeyMapConfig buildConfig() {
        // step 1 配置基本信息
        KeyMapConfig config = new KeyMapConfig();
        config.pkgName = KeyMapClient.getInstance().getRunningApp();
        config.version = (this.config == null) ? 1 : this.config.version;
        config.currentMode = currentMode;
        settingView.saveConfig(config);
        // step 2 配置按键数据
        config.isSupportDownUp = (this.config == null) ? true : this.config.isSupportDownUp;
        Map<Integer, List<String>> availableList = collectAvailableKeys(this.config);
        if (availableList == null) {
            availableList = modeKeyTypes;
        }
        Map<Integer, ModeInfo> modeInfoMap = new HashMap<>();
        if (this.config == null) {
            for (int mode : modeNameResIds.keySet()) {
                modeInfoMap.put(mode, new ModeInfo());
            }
        } else {
            for (ModeConfig modeConfig : this.config.modeList) {
                modeInfoMap.put(modeConfig.mode, new ModeInfo(modeConfig.modeName, modeConfig.modeNameZh,
                                                              modeConfig.modeType, modeConfig.visibility, modeConfig.deviceName));
            }
        }
        for (int mode : availableList.keySet()) {
            ModeConfig modeConfig = new ModeConfig();
            modeConfig.mode = mode;
            ModeInfo modeInfo = modeInfoMap.get(mode);
            modeConfig.modeName = modeInfo.modeName;
            modeConfig.modeNameZh = modeInfo.modeNameZh;
            modeConfig.modeType = modeInfo.modeType;
            modeConfig.visibility = modeInfo.visibility;
            modeConfig.sensitivity = getSensitivity(mode);
            if (modeInfo.deviceNames != null && modeInfo.deviceNames.size() > 0) {
                modeConfig.deviceName.clear();
                modeConfig.deviceName.addAll(modeInfo.deviceNames);
            }
            List<String> allowedTypes = availableList.get(mode);
            modeConfig.availableKeyList.addAll(allowedTypes);
            modeConfig.keyList.addAll(settingView.getKeyInfoList(mode));
            config.modeList.add(modeConfig);
        }
        return config;
    }
    /**
     * Maps each stored mode to its availableKeyList, putting the stored lists themselves into the
     * map. A null config returns null so buildConfig falls back to modeKeyTypes.
     */
    private Map<Integer, List<String>> collectAvailableKeys(KeyMapConfig config) {
        if (config == null) {
            return null;
        }
        Map<Integer, List<String>> availableKeys = new HashMap<>();
        for (ModeConfig modeConfig : config.modeList) {
            availableKeys.put(modeConfig.mode, modeConfig.availableKeyList);
        }
        return availableKeys;
    }
    /**
     * Prefers the live value from the setting view, where Integer.MIN_VALUE means none. It then
     * tries the stored mode's sensitivity, and finally 0.
     */
    private int getSensitivity(int mode) {
        int sensitivity = settingView.getAttributeValue(mode);
        if (sensitivity != Integer.MIN_VALUE) {
            return sensitivity;
        }
        if (config != null) {
            ModeConfig modeConfig = config.getModeConfig(mode);
            if (modeConfig != null) {
                return modeConfig.sensitivity;
            }
        }
        return 0;
    }
    /**
     * Per-mode metadata carried from the old config into the rebuilt one. It defaults to null
     * names and visibility, modeType -1 and an empty device list.
     */
    private class ModeInfo {
        public String modeName;
        public String modeNameZh;
        public int modeType = -1;
        public String visibility;
        public List<String> deviceNames = new ArrayList<>();

        public ModeInfo() {

        }

        public ModeInfo(String modeName, String modeNameZh, int modeType, String visibility, List<String> deviceNames) {
            this.modeName = modeName;
            this.modeNameZh = modeNameZh;
            this.modeType = modeType;
            this.visibility = visibility;
            // A null or empty device list leaves the default empty list in place.
            if (deviceNames != null && deviceNames.size() > 0) {
                this.deviceNames.clear();
                this.deviceNames.addAll(deviceNames);
            }
        }
    }

    @Override
    public void removeView(BaseView view) {
        // Drops every binding of the view, in all modes.
        synchronized (bindings) {
            removeBindingsOf(view);
        }
    }

    @Override
    public Rect getBounds() {
        return settingView.getExpandedPanelRect();
    }

    @Override
    public int getCurrentMode() {
        return currentMode;
    }

    @Override
    public void selectView(BaseView view) {
        settingView.setFocusView(view);
    }

    @Override
    public void markConfigChanged() {
        settingView.updateConfigChange();
    }

    @Override
    public void setCrosshairPosition(float x, float y) {
        settingView.setCrosshairPosition(x, y);
    }

    @Override
    public void setAlpha(float alpha) {
        settingView.setAllViewAlpha(alpha);
    }

    @Override
    public void save() {
        // Leaves edit mode. isKeyboardVisible then reports false.
        inactive = true;
        settingView.enterPlayMode(false);
        settingView.setHeadViewShown(false);
    }

    @Override
    public void setExpandedPanelVisible(boolean visible, boolean animate) {
        settingView.setExpandedPanelVisible(visible, animate);
    }

    @Override
    public void setHeadViewShown(boolean shown) {
        settingView.setHeadViewShown(shown);
    }

    @Override
    public void setGameModeVisible(boolean visible) {
        settingView.setGameModeVisible(visible);
    }

    @Override
    public void setAttributePanelVisible(boolean visible) {
        settingView.setAttributePanelVisible(visible);
    }

    @Override
    public void pause() {
        // Enters edit mode: the head view and edit tips are shown, and isKeyboardVisible reports
        // true.
        inactive = false;
        settingView.enterEditMode();
        settingView.setHeadViewShown(true);
        settingView.showEditTips();
    }

    @Override
    public boolean isHandlePreciseAim() {
        return settingView.getHandlePreciseAim();
    }

    @Override
    public void setAllViewShowMode(boolean isGaming) {
        settingView.setAllViewShowMode(isGaming);
    }

    @Override
    public void setDraggable(boolean draggable) {
        settingView.clearFocusedView();
    }

    @Override
    public boolean dispatchKeyEvents(List<KeyEvent> events) {
        // Binds to the view of type 10, the type that addKey and findBindings treat as the sight
        // view.
        return dispatchKeyEvents(10, events);
    }

    @Override
    public BaseView getViewAt(int viewType) {
        return settingView.findViewByType(viewType);
    }

    @Override
    public void showHelpTips() {
        settingView.showHelpTips();
    }

    /**
     * Asks the setting view to add a view of this type at (x, y), and records a binding with
     * whatever codes that view starts with. It returns null, with no binding, when no view is
     * added.
     */
    @Override
    public BaseView findViewAt(int viewType, int x, int y) {
        BaseView view = settingView.addBaseViewByType(viewType, x, y);
        if (view == null) {
            return null;
        }
        synchronized (bindings) {
            addBinding(view , view.keyCode, view.modifier);
        }
        return view;
    }

    @Override
    public String getGameModeName(int mode) {
        return settingView.getGameModeName(mode);
    }

    @Override
    public boolean isKeyboardVisible() {
        return !inactive;
    }

    @Override
    public void updateView(BaseView view) {
        settingView.showAttributeLayout(view);
    }

    @Override
    public void moveTo(float x, float y) {
        settingView.onViewportChanged(x, y);
        ViewManager.getInstance().moveFloatView(x, y);
    }

    @Override
    public RectF getVisibleRect() {
        return settingView.getFloatViewPosition();
    }

    @Override
    public void setMode(int mode) {
        // The config is marked changed, and the listener notified, only when the mode really
        // changes; the view is refreshed either way. currentModeType is looked up in this.config,
        // so without a config it becomes -1.
        boolean changed = currentMode != mode;
        if (changed) {
            settingView.updateConfigChange();
        }
        KeyMapConfig config = this.config;
        currentMode = mode;
        currentModeType = findModeType(currentMode, config);
        settingView.updateKeyMapConfig(config, mode);
        if (changed && modeChangeListener != null) {
            modeChangeListener.onGameModeChanged(mode);
        }
    }

    @Override
    public void setListener(FloatViewCallback listener) {
        modeChangeListener = listener;
    }

    @Override
    public void showToastResource(int resId) {
        settingView.showToastResource(resId);
    }

    @Override
    public void showToast(String text) {
        settingView.showToast(text);
    }

    @Override
    public void hideTips() {
        settingView.hideTips();
    }

    @Override
    public void setKeyMapVisible(boolean visible) {
        settingView.setKeyMapVisible(visible);
    }

    @Override
    public void setKeyMapInteractive(boolean interactive) {
        settingView.setKeyMapInteractive(interactive);
    }

    @Override
    public void setTouchable(boolean visible) {
        settingView.setRecordFinishVisible(visible);
    }

    @Override
    public void setForceHandleMode(boolean force) {
        forceHandleMode = force;
    }

    @Override
    public boolean isForceHandleMode() {
        return forceHandleMode;
    }

    @Override
    public void showModePrompt(int index) {
        // Uses the modeType of the last ModeConfig whose mode equals index. No toast is shown when
        // config is null or neither prompt applies.
        if (config == null) {
            return;
        }
        int modeType = -1;
        for (ModeConfig modeConfig : config.modeList) {
            if (modeConfig.mode == index) {
                modeType = modeConfig.modeType;
            }
        }
        if (shouldPromptHandle(index, modeType)) {
            showToastResource(R.string.change_mode_prompt_handle);
        } else if (shouldPromptKeyboard(index, modeType)) {
            showToastResource(R.string.change_mode_prompt_keyboard);
        }
    }

    @Override
    public boolean onCrossKeyEvent(int action, int leftKeyCode, int rightKeyCode) {
        Logger.debug("12345", "action: " + action + ",x: " + leftKeyCode + " , y: " + rightKeyCode);
        // On key-down the left code wins over the right one, and codes of 0 or below send nothing.
        // Any other action is sent as an ACTION_UP with KEYCODE_UNKNOWN, which ends the capture as
        // a key-up.
        if (action == KeyEvent.ACTION_DOWN) {
            if (leftKeyCode > 0) {
                return addKeyToFocusView(new KeyEvent(action, leftKeyCode));
            }
            if (rightKeyCode > 0) {
                return addKeyToFocusView(new KeyEvent(action, rightKeyCode));
            }
            return false;
        }
        return addKeyToFocusView(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
    }

    @Override
    public boolean onLeftStickEvent(int action, float x1, float y1, float x2, float y2, MotionEvent event) {
        Logger.debug("12345", "proJoystickLeftEvent, action: " + action);
        // Stick movement is captured as fixed key code 296 for the left stick and 297 for the
        // right. addKeyToFocusView orders these specially in handle mode.
        return addKeyToFocusView(new KeyEvent(action, 296));
    }

    @Override
    public boolean onRightStickEvent(int action, float x1, float y1, float x2, float y2, MotionEvent event) {
        Logger.debug("12345", "proJoystickRightEvent, action: " + action);
        return addKeyToFocusView(new KeyEvent(action, 297));
    }

    @Override
    public boolean onLeftTriggerEvent(int action, float value, MotionEvent event) {
        Logger.debug("12345", "proL2KeyEvent, action: " + action);
        // The analog triggers are captured as the L2 and R2 button codes, passing along the
        // incoming action.
        return addKeyToFocusView(new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_L2));
    }

    @Override
    public boolean onRightTriggerEvent(int action, float value, MotionEvent event) {
        Logger.debug("12345", "proR2KeyEvent, action: " + action);
        return addKeyToFocusView(new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_R2));
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return addKeyToFocusView(event);
    }

    @Override
    public boolean onKeyEvent(InputEvent event, int type, int action) {
        Logger.debug(LOG_TAG, "onMouseKeyEvent event:" + event + " type:" + type + " action:" + action);
        // Turns a dispatcher event type into a key code by adding KeyNames.TYPE_KEY_CODE_OFFSET;
        // type 2, for example, becomes that offset plus 2.
        return addKeyToFocusView(new KeyEvent(action, type + KeyNames.TYPE_KEY_CODE_OFFSET)); // NOPMD - 硬编码魔法值
    }

    private boolean captureKeyEvent(KeyEvent event) {
        // KEYCODE_UNKNOWN is never captured here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }
        if (isHandleMode()) {
            // In handle mode, D-pad keys are consumed only while a view is being edited. They
            // never reach the game-pad handler or the capture path.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    return settingView.hasEditingFocus();
                default:
            }
        }
        // The game-pad handler gets the first try, and anything it does not consume is offered for
        // capture.
        if (gamePadHandler.dispatchKeyEvent(event)) {
            return true;
        }
        return addKeyToFocusView(event);
    }

    private boolean isLeftMouseKey(KeyEvent event) {
        return event.getKeyCode() == InputEventDispatcher.MOUSE_BUTTON_2;
    }

    /**
     * Capture state machine. Key-downs fill pendingEvents with up to two events. The first key-up
     * binds them to the focused view once, and each key-up then drops the oldest event until the
     * list is empty, when capture re-arms. For example, CTRL down then A down gives [CTRL, A] and
     * blocks more downs; the next up binds CTRL+A and leaves [A]; another up empties the list. It
     * returns true when the event is consumed.
     */
    private boolean addKeyToFocusView(KeyEvent event) {
        Logger.debug(LOG_TAG, "addKeyToFocusView, event: " + event);
        if (!settingView.hasEditingFocus()) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // Lock keys and auto-repeats are ignored, so holding a key does not add it twice.
        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK || keyCode == KeyEvent.KEYCODE_NUM_LOCK
                || event.getRepeatCount() > 0) {
            return false;
        }
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (!canAddKey) {
                    return false;
                }
                // A non-game, non-internal key in handle mode, or a game key in keyboard mode, is
                // refused and the mode-switch prompt is shown.
                if (isHandleMode() && !KeyNames.isGameKey(event.getKeyCode())
                        && !isInternalKey(event)) {
                    showModeSwitchPrompt(true);
                    return false;
                }
                if (isKeyboardMode() && KeyNames.isGameKey(event.getKeyCode())) {
                    showModeSwitchPrompt(false);
                    return false;
                }
                // While isCompassFocused is true, only single keys can be captured: modifier keys
                // and any second key are refused.
                if (settingView.isCompassFocused() && (KeyEvent.isModifierKey(keyCode) || !pendingEvents.isEmpty())) {
                    return false;
                }
                if (pendingEvents.isEmpty()) {
                    pendingEvents.add(event);
                    Logger.info("12345", "add first event : " + event.toString());
                } else {
                    if (settingView.isCompassFocused()) {
                        return false;
                    }
                    int lastKeyCode = pendingEvents.get(0).getKeyCode();
                    // Pressing the same key again while it is held is ignored.
                    if (lastKeyCode == event.getKeyCode()) {
                        return false;
                    }
                    Logger.info("12345", "add second event : " + event.toString());
                    if (isHandleMode()) {
                        // In handle mode, if a stick (296/297) came first it is dropped and only
                        // the new key is kept. If the stick comes second, the list becomes [stick,
                        // earlier key].
                        if (lastKeyCode == 296 || lastKeyCode == 297) {
                            pendingEvents.clear();
                        } else if (keyCode == 296 || keyCode == 297) {// 尝试交换
                            KeyEvent lastEvent = pendingEvents.get(0);
                            pendingEvents.clear();
                            pendingEvents.add(event);
                            event = lastEvent;
                        }
                    }
                    // A held mouse button first is dropped rather than kept as the modifier, so
                    // only the second key remains.
                    if (lastKeyCode == InputEventDispatcher.MOUSE_BUTTON_2 || lastKeyCode == InputEventDispatcher.MOUSE_BUTTON_3) {// 左右键不能作为辅助键
                        pendingEvents.clear();
                    }
                    pendingEvents.add(event);
                    // No third key can be added until every held key has been released.
                    canAddKey = false;
                }
                break;
            case KeyEvent.ACTION_UP:
                // A key-up with nothing pending, for example after a refused key-down, is not
                // consumed.
                if (pendingEvents.isEmpty()) {
                    return false;
                }
                Logger.info("12345", "mCanSetKeyText: " + canSetKeyText + ",mCanAddKey: " + canAddKey + ", mCount : "
                        + pendingEvents.size() + ",up event: " + event);
                // Only the first key-up of a capture binds; later ups only drain the list.
                if (canSetKeyText) {
                    bindKeyEvents(settingView.getFocusedView(), pendingEvents);
                    canSetKeyText = false;
                }
                try {
                    // remove(0) drops the oldest event, whichever key was released.
                    pendingEvents.remove(0);
                } catch (Exception e) { // NOPMD - 空 catch 块
                }
                if (pendingEvents.size() == 0) {
                    canAddKey = true;
                    canSetKeyText = true;
                } else {
                    canAddKey = false;
                }
                break;
            default:
        }
        return true;
    }

    /**
     * prompHandle true means a keyboard key was pressed in handle mode, and confirming switches to
     * MODE_KEY; otherwise confirming switches to MODE_HANDLE. Only one such dialog exists at a
     * time, and dismissing it hides the system UI again and clears the field.
     */
    public void showModeSwitchPrompt(boolean prompHandle) {
        if (handleModeDialog != null) {
            return;
        }
        handleModeDialog = new PromptDialog(context, true);
        handleModeDialog.setMessage(prompHandle ? R.string.handle_to_key : R.string.key_to_handle);
        handleModeDialog.setNegativeButton(R.string.dialog_cancel);
        handleModeDialog.setPositiveButton(prompHandle ? R.string.handle_to_key_confirm : R.string.key_to_handle_confirm);
        handleModeDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setMode(prompHandle ? MODE_KEY : MODE_HANDLE);
                }
                dialog.dismiss();
            }
        });
        handleModeDialog.setOnDismissListener(dialog -> {
            KeyDisplayUtils.hideSystemUi(settingView);
            handleModeDialog = null;
        });
        handleModeDialog.show();
        ViewManager.getInstance().hideMouse();
    }

    /**
     * Single-instance notice that the pair belongs to a sight view. It only offers OK and changes
     * no bindings.
     */
    public void showOccupiedKeyPrompt() {
        if (occupyKeyDialog != null) {
            return;
        }
        occupyKeyDialog = new PromptDialog(context, true);
        occupyKeyDialog.setMessage(R.string.occupy_shoot_key_tips);
        occupyKeyDialog.setNegativeButton(R.string.dialog_ok);
        occupyKeyDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        occupyKeyDialog.setOnDismissListener(dialog -> {
            KeyDisplayUtils.hideSystemUi(settingView);
            occupyKeyDialog = null;
        });
        occupyKeyDialog.show();
        ViewManager.getInstance().hideMouse();
    }

    /**
     * The positive button clears the other holders and applies the pair while holding the bindings
     * lock; the negative button leaves everything as it is. No field tracks this dialog, so
     * several can be open at once.
     */
    public void showConflictDialog(List<KeyBinding> exitBindings, BaseView baseView, String text,
                                                            int modifier, int keyCode, boolean canReplace) {
        PromptDialog dialog = new PromptDialog(context, true);
        dialog.setMessage(R.string.sight_key_conflict_tips);
        dialog.setNegativeButton(R.string.use_other_key_value);
        dialog.setPositiveButton(R.string.clear_conflicts);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    synchronized (bindings) {
                        replaceConflictingKey(exitBindings, baseView, text, modifier, keyCode, canReplace);
                    }
                }
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            KeyDisplayUtils.hideSystemUi(settingView);
        });
        dialog.show();
        ViewManager.getInstance().hideMouse();
    }

    /**
     * The negative button (OK) applies the shared pair. The neutral button also stores the
     * preference, so later shares skip this dialog and apply directly. The positive button keeps
     * the old bindings and applies nothing.
     */
    public void showMultiKeyDialog(List<KeyBinding> exitBindings, BaseView baseView, String text,
                                                                int modifier, int keyCode, boolean canReplace) {
        PromptDialog dialog = new PromptDialog(context, true);
        dialog.setMessage(R.string.multi_key_use_tips);
        dialog.setNegativeButton(R.string.dialog_ok);
        dialog.setNeutralButton(R.string.not_remind_again);
        dialog.setPositiveButton(R.string.use_other_key_value);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    applyKeyText(baseView, text, modifier, keyCode, canReplace);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    KeymapPrefs.setAddMultiKeyPromptEnabled(context, KeyMapClient.getInstance().getRunningApp(), true);
                    applyKeyText(baseView, text, modifier, keyCode, canReplace);
                }
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            KeyDisplayUtils.hideSystemUi(settingView);
        });
        dialog.show();
        ViewManager.getInstance().hideMouse();
    }
    /**
     * MODE_HANDLE counts as handle, and MODE_KEY and MODE_SMART do not. Any other mode counts as
     * handle only when its modeType is 1.
     */
    private boolean shouldPromptHandle(int mode, int modeType) {
        return mode == MODE_HANDLE ? true
                : (mode == MODE_KEY || mode == MODE_SMART ? false : (modeType == 1 ? true : false)); // NOPMD
    }
    /**
     * MODE_KEY counts as keyboard, and MODE_HANDLE and MODE_SMART do not. Any other mode counts as
     * keyboard when its modeType is below 1, including -1 from a missing config. A modeType above
     * 1 makes such a mode neither handle nor keyboard.
     */
    private boolean shouldPromptKeyboard(int mode, int modeType) {
        return mode == MODE_KEY ? true
                : (mode == MODE_HANDLE || mode == MODE_SMART ? false : (modeType < 1 ? true : false)); // NOPMD
    }
}
