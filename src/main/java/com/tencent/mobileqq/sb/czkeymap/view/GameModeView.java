/*
 * Shows a panel of selectable game modes, one item per mode, and keeps the highlighted item in
 * step with the controller's current mode. refreshModes rebuilds the items from a key-map config.
 * It hides device-bound modes whose device is not connected, may pick a new mode from those
 * devices or from a stored strategy, sorts the items by mode number and applies the result. Item
 * clicks and setGameMode both go through applyMode, which moves the highlight before telling the
 * controller; picking an item also closes the panel the same way the return button does.
 * setController must run before any refresh, click or updateReturnButton, since all of them read
 * the controller.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.util.PackageChecker;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.SettingViewControllerImpl;
import com.tencent.mobileqq.sb.czkeymap.ViewManager;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.bean.ModeConfig;
import com.tencent.mobileqq.sb.czkeymap.helper.DragTouchHelper;
import com.tencent.mobileqq.sb.czkeymap.helper.GameModeStrategyHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.shell.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GameModeView extends LinearLayout implements View.OnClickListener {
    /**
     * Lets the panel be dragged; it gets the controller as its listener only in setController.
     */
    private DragTouchHelper dragTouchHelper;
    private GameModeStrategyHelper strategyHelper;
    private SettingViewController controller;
    private Context context;
    /**
     * Items from the last refresh; every lookup by mode scans this list, so if two entries share a
     * mode number the first one wins.
     */
    private List<CustomGameModeItemView> modeItems = new ArrayList();
    /**
     * Set from the inflated layout in onFinishInflate and null before that, so refreshModes needs
     * the view to be inflated first.
     */
    private LinearLayout modeContainer;

    /**
     * The two prefixes are matched with startsWith in isKnownDevice, while the two model names
     * must equal the configured name exactly.
     */
    private static final String POWKIDDY_KBOX_PREFIX = "powkiddy KBOX";
    private static final String MINGPIN_KBOX_PREFIX = "mingpin KBOX";
    private static final String MOCUTE_056_NAME = "MOCUTE-056";
    private static final String MOCUTE_058_NAME = "MOCUTE-058";


    public GameModeView(Context context) {
        this(context, null);
    }

    public GameModeView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GameModeView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        // Orientation is read once here; nothing in this class updates the drag direction after a
        // later rotation.
        this.dragTouchHelper = new DragTouchHelper(this.context, this);
        this.dragTouchHelper.setVertical(KeyDisplayUtils.isPortrait(this.context));
        this.strategyHelper = new GameModeStrategyHelper(this.context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates into this view itself, so the children below can only be found after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.game_mode_layout, this);
        this.modeContainer = findViewById(R.id.support_game_mode);
        findViewById(R.id.return_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_return) {
            onReturnClicked();
        }
    }

    /**
     * In forced handle mode the return control shows text instead of the image.
     */
    public void updateReturnButton() {
        if (this.controller.isForceHandleMode()) {
            findViewById(R.id.return_img).setVisibility(View.GONE);
            findViewById(R.id.return_txt).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.return_img).setVisibility(View.VISIBLE);
        findViewById(R.id.return_txt).setVisibility(View.GONE);
    }

    private void onReturnClicked() {
        // The game-mode panel always closes. Forced handle mode is cleared and the expanded panel
        // opens again; otherwise the head view shows again.
        this.controller.setGameModeVisible(false);
        if (this.controller.isForceHandleMode()) {
            this.controller.setForceHandleMode(false);
            this.controller.setExpandedPanelVisible(true, false);
            return;
        }
        this.controller.setHeadViewShown(true);
    }

    /**
     * Must be called before refreshModes, item clicks or updateReturnButton, because each of them
     * dereferences the controller.
     */
    public void setController(SettingViewController settingViewController) {
        this.controller = settingViewController;
        this.dragTouchHelper.setListener(this.controller);
    }

    /**
     * Rebuilds all items. chosenMode holds a mode number, not a list position, and -1 means
     * keep the controller's current mode. A null config yields one item per key of modeKeyTypes,
     * each with its default name.
     */
    public void refreshModes(KeyMapConfig keyMapConfig) {
        int chosenMode = -1;
        // Clearing both the views and the list keeps items from an earlier config out of
        // findModeItem and setGameMode.
        this.modeContainer.removeAllViews();
        this.modeItems.clear();
        // Read once before the loop. It decides whether a device-bound mode calls
        // removeCurrentPackage or the stored strategy runs and calls addCurrentPackage.
        boolean isFullscreen = ViewManager.getInstance().isCurrentPackageHidden();
        if (keyMapConfig == null) {
            for (Integer mode : SettingViewControllerImpl.modeKeyTypes.keySet()) {
                createModeItem(mode, "");
            }
        } else {
            boolean currentModePreferred = false;
            List<ModeConfig> preferModeList = null;
            for (ModeConfig next : keyMapConfig.modeList) {
                // The item is created before its visibility is decided, so a hidden mode stays in
                // modeItems and can still be chosen through setGameMode.
                CustomGameModeItemView item = createModeItem(next.mode, KeyDisplayUtils.pickByLanguage(next.modeNameZh, next.modeName));
                List<String> connectedDeviceNameList = DeviceUtils.getConnectedDeviceNames(getContext());
                // Hidden modes are only shown while one of their devices is connected
                if (!TextUtils.isEmpty(next.visibility) && "hidden".equalsIgnoreCase(next.visibility) && next.mode != SettingViewControllerImpl.MODE_HANDLE && SettingViewControllerImpl.MODE_KEY != next.mode) {
                    // Handle and key modes are exempt from the check above, so they stay visible
                    // even when marked hidden. Each matching hidden mode becomes a preferred
                    // candidate, kept in config order.
                    if (matchesDevice(next.deviceName, connectedDeviceNameList)) {
                        item.setVisibility(View.VISIBLE);
                        if (preferModeList == null) {
                            preferModeList = new ArrayList<>();
                        }
                        preferModeList.add(next);
                    } else {
                        item.setVisibility(View.GONE);
                    }
                }
            }
            // Example: preferred modes 5 and 7 with current mode 7 keep mode 7; with current mode
            // 2, chosenMode becomes 5, the first in config order.
            if (preferModeList != null && preferModeList.size() > 0) {
                Iterator<ModeConfig> it = preferModeList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().mode == this.controller.getCurrentMode()) {
                        currentModePreferred = true;
                        break;
                    }
                }
                if (!currentModePreferred) {
                    chosenMode = preferModeList.get(0).mode;
                }
                // removeCurrentPackage is only called when the package was reported hidden and a
                // connected device supplied a preferred mode.
                if (isFullscreen) {
                    ViewManager.getInstance().removeCurrentPackage();
                }
            } else if (!isFullscreen) {
                // A strategy other than keyboard or gamepad leaves chosenMode at -1, so the
                // current mode is kept.
                int strategy = this.strategyHelper.getStrategy();
                if (strategy == GameModeStrategyHelper.STRATEGY_KEYBOARD) {
                    // The keyboard strategy picks smart mode only when isSmartModeSupported
                    // passes, and key mode otherwise.
                    chosenMode = isSmartModeSupported(keyMapConfig) ? SettingViewControllerImpl.MODE_SMART : SettingViewControllerImpl.MODE_KEY;
                } else if (strategy == GameModeStrategyHelper.STRATEGY_GAMEPAD) {
                    chosenMode = SettingViewControllerImpl.MODE_HANDLE;
                }
                ViewManager.getInstance().addCurrentPackage();
            }
        }
        if (this.modeItems.size() > 0) {
            // Sorting puts the items in ascending mode order no matter what order the config lists
            // them in.
            Collections.sort(this.modeItems, (first, second) -> first.mode - second.mode);
            for (CustomGameModeItemView item : this.modeItems) {
                this.modeContainer.addView(item);
            }
        }
        // A new mode is applied, saved and announced only when it differs from the current one.
        // Otherwise the current mode is applied again so its item is highlighted among the fresh
        // views.
        if (chosenMode != -1 && chosenMode != this.controller.getCurrentMode()) {
            applyMode(chosenMode);
            this.controller.saveConfig(true);
            this.controller.showModePrompt(chosenMode);
            return;
        }
        applyMode(this.controller.getCurrentMode());
    }

    /**
     * True only for a non-null config whose package passes PackageChecker and whose mode list has
     * a smart-mode entry.
     */
    private boolean isSmartModeSupported(KeyMapConfig keyMapConfig) {
        if (keyMapConfig == null) {
            return false;
        }
        if (!PackageChecker.isSupported(keyMapConfig.pkgName)) {
            return false;
        }
        for (ModeConfig modeConfig : keyMapConfig.modeList) {
            if (modeConfig.mode == SettingViewControllerImpl.MODE_SMART) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty name falls back to the mode's string resource, or to the unknown-mode string when
     * none is registered. A click applies the mode and then runs the return-button path, which in
     * forced handle mode also leaves that mode.
     */
    private CustomGameModeItemView createModeItem(int mode, String name) {
        if (TextUtils.isEmpty(name)) {
            Integer resId = SettingViewControllerImpl.modeNameResIds.get(mode);
            if (resId != null) {
                name = this.context.getString(resId);
            } else {
                name = this.context.getString(R.string.game_mode_unkown);
            }
        }
        CustomGameModeItemView customGameModeItemView = new CustomGameModeItemView(this.context);
        customGameModeItemView.bind(mode, name);
        customGameModeItemView.setOnClickListener(view -> {
            applyMode(mode);
            onReturnClicked();
        });
        // Only added to the list here; refreshModes adds the views to the container after sorting.
        this.modeItems.add(customGameModeItemView);
        return customGameModeItemView;
    }

    private boolean containsMode(int mode) {
        for (CustomGameModeItemView next : this.modeItems) {
            if (next.mode == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Modes absent from the last refresh are logged and ignored, and the highlight stays
     * unchanged.
     */
    public void setGameMode(int mode) {
        if (!containsMode(mode)) {
            Logger.log("setGameMode", "Invalid mode, don't contain mode:" + mode);
        } else {
            applyMode(mode);
        }
    }

    /**
     * The highlight must move before controller.setMode, because updateSelection finds the old
     * item through the controller's still-current mode.
     */
    private void applyMode(int mode) {
        updateSelection(mode);
        this.controller.setMode(mode);
    }

    private void updateSelection(int mode) {
        CustomGameModeItemView current = findModeItem(this.controller.getCurrentMode());
        if (current != null) {
            current.deselect();
        }
        CustomGameModeItemView target = findModeItem(mode);
        if (target != null) {
            target.select();
        }
    }

    /**
     * Returns null when no item of the last refresh has this mode.
     */
    public String getModeText(int mode) {
        CustomGameModeItemView item = findModeItem(mode);
        if (item == null) {
            return null;
        }
        return item.getModeText();
    }

    private CustomGameModeItemView findModeItem(int mode) {
        for (CustomGameModeItemView next : this.modeItems) {
            if (next.mode == mode) {
                return next;
            }
        }
        return null;
    }

    /**
     * Returns true at the first matching pair. A null or empty list on either side gives false,
     * and empty names are skipped. Prefix-like configured names match any connected name that
     * starts with them, case-sensitively; all others need a case-insensitive exact match.
     */
    private boolean matchesDevice(List<String> modeDeviceNames, List<String> connectedDeviceNames) {
        if (modeDeviceNames != null && modeDeviceNames.size() > 0) {
            if (connectedDeviceNames != null && connectedDeviceNames.size() > 0) {
                for (String mode : modeDeviceNames) {
                    boolean isPrefixLike = isKnownDevice(mode);
                    for (String conn : connectedDeviceNames) {
                        if (!TextUtils.isEmpty(mode) && !TextUtils.isEmpty(conn)) {
                            if (isPrefixLike) {
                                if (conn.startsWith(mode)) {
                                    return true;
                                }
                            } else {
                                if (mode.equalsIgnoreCase(conn)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // Connected names of these controllers are matched by prefix instead of exactly
    private boolean isKnownDevice(String deviceName) {
        // Null or empty names are never treated as prefix-like, and the two exact model names are
        // compared case-sensitively.
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        } else if (MOCUTE_056_NAME.equals(deviceName)) {
            return true;
        } else if (MOCUTE_058_NAME.equals(deviceName)) {
            return true;
        } else if (deviceName.startsWith(MINGPIN_KBOX_PREFIX)) {
            return true;
        } else {
            if (deviceName.startsWith(POWKIDDY_KBOX_PREFIX)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The drag helper is asked only when the layout itself did not intercept the event.
        boolean intercepted = super.onInterceptTouchEvent(motionEvent);
        if (intercepted || this.dragTouchHelper == null) {
            return intercepted;
        }
        return this.dragTouchHelper.shouldIntercept(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The drag helper gets the event only when the layout did not handle it itself.
        boolean handled = super.onTouchEvent(motionEvent);
        if (handled || this.dragTouchHelper == null) {
            return handled;
        }
        return this.dragTouchHelper.handleTouch(motionEvent);
    }
}
