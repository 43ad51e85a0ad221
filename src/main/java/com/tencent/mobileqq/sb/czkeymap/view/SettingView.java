/*
 * Inflates its layout once, builds full-screen overlay window parameters, and is wired to a
 * controller through setSettingViewStateListener. Input reaches the controller first through the
 * dispatch overrides, and the controller calls back the forwarding methods that drive the canvas
 * and panels. Play and edit differ only by two window flags, toggled on the one stored params
 * object and pushed to the WindowManager when attached. The configChange flag is plain shared
 * state that callers set and read.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.SettingViewControllerImpl;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyInfo;
import com.tencent.mobileqq.sb.czkeymap.bean.KeyMapConfig;
import com.tencent.mobileqq.sb.czkeymap.utils.ViewAnimations;

import java.util.List;

/**
 * Root of the key-map editor's overlay window. It hosts the key canvas (KeyMapView), the toolbar
 * (HeadView), the key palette (ExpandedPanelView), the mode list (GameModeView) and the settings
 * panel (AttributeSettingView), and forwards the controller's calls to them. In play mode the
 * window shows the keys only and lets touches and keys through to the game; in edit mode it takes
 * them, so keys pressed while a key view is selected are bound to it.
 */
public class SettingView extends FrameLayout {
    /**
     * Stays null until setSettingViewStateListener. applyKeyMapConfig and enterEditMode call it
     * directly, so they must come after that call.
     */
    private SettingViewController controller;
    private final KeyMapView keyMapView;
    private final HeadView headView;
    private final ExpandedPanelView expandedPanelView;
    private final GameModeView gameModeView;
    private final AttributeSettingView attributeSettingView;
    private final TextView tipsView;
    /**
     * A single params object serves as the view's layout params and for every later
     * updateViewLayout. Flag changes mutate it in place, so each change builds on the previous
     * one.
     */
    private final WindowManager.LayoutParams windowParams;
    /**
     * Has no effect inside this class. It becomes true through updateConfigChange or
     * setConfigChange(true), and only setConfigChange(false) clears it.
     */
    private boolean configChange = false;

    public SettingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_view, this);
        keyMapView = findViewById(R.id.key_map_view);
        headView = findViewById(R.id.head_view);
        expandedPanelView = findViewById(R.id.expanded_panel_view);
        gameModeView = findViewById(R.id.game_mode_view);
        attributeSettingView = findViewById(R.id.attribute_setting_view);
        tipsView = findViewById(R.id.tips_view);

        windowParams = new WindowManager.LayoutParams();
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // The window starts without key focus, so keys reach the game until edit mode clears the
        // flag. The two layout flags let it cover the whole screen instead of only the area inside
        // the system decorations.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Stored as the view's own layout params, so getLayoutParams returns the same object that
        // later flag changes modify.
        setLayoutParams(windowParams);
    }

    public void setSettingViewStateListener(SettingViewController controller) {
        this.controller = controller;
        // Every child gets the same controller, so all user actions, from the canvas or from any
        // panel, report to one place.
        keyMapView.setSettingViewStateListener(controller);
        headView.setController(controller);
        expandedPanelView.setController(controller);
        gameModeView.setController(controller);
        attributeSettingView.setController(controller);
    }

    /**
     * The mode list may pick another mode for the game (through the controller), so the palette is
     * filled for the controller's mode afterwards.
     */
    public void applyKeyMapConfig(KeyMapConfig config, int mode) {
        gameModeView.refreshModes(config);
        attributeSettingView.applyConfig(config);
        expandedPanelView.applyConfig(config, controller.getCurrentMode());
    }

    public void updateKeyMapConfig(KeyMapConfig config, int mode) {
        // Used after a mode switch: the palette and sensitivity follow the given mode, and the
        // canvas shows only that mode's keys.
        expandedPanelView.applyConfig(config, mode);
        attributeSettingView.applySensitivity(config, mode);
        keyMapView.setVisibilityByMode(mode);
        headView.updateModeButton();
    }

    public BaseView addCompassView(KeyInfo keyInfo, int mode) {
        return keyMapView.addCompassView(keyInfo, mode);
    }

    public BaseView addBaseStretchView(KeyInfo keyInfo, int mode) {
        return keyMapView.addBaseStretchView(keyInfo, mode);
    }

    public BaseView addBaseView(KeyInfo keyInfo, int mode) {
        return keyMapView.addBaseView(keyInfo, mode);
    }

    /**
     * Type codes match the view classes, for example 5 cross pad, 8 mouse area, 10 sight and 31
     * smart backpack. The new view is placed at x, y.
     */
    public BaseView addBaseViewByType(int type, int x, int y) {
        return keyMapView.addBaseViewByType(type, x, y);
    }

    public BaseView findViewByType(int type) {
        return keyMapView.findViewByType(type);
    }

    /**
     * A sight key changed: the settings panel's fire key shows its key.
     */
    public void showAttributeLayout(BaseView view) {
        attributeSettingView.showAttributeLayout(view);
    }

    public List<KeyInfo> getKeyInfoList(int mode) {
        return keyMapView.getKeyInfosByMode(mode);
    }

    public boolean isSightKeyBlocked(int keyCode, int modifier) {
        return keyMapView.isSightKeyBlocked(keyCode, modifier);
    }

    public boolean hasViewOfType(int type) {
        return keyMapView.hasViewOfType(type);
    }

    public void setFocusView(BaseView view) {
        keyMapView.setFocusView(view);
    }

    public BaseView getFocusedView() {
        return keyMapView.getFocusedView();
    }

    public boolean hasEditingFocus() {
        return keyMapView.isFocusedInteractive();
    }

    /**
     * A direction pad takes single keys only.
     */
    public boolean isCompassFocused() {
        return keyMapView.isCompassFocused();
    }

    /**
     * Flashes the labels of the views that already hold the key.
     */
    public void applyShortcutToViews(List<BaseView> views, String text) {
        // An empty list flashes nothing. Each view gets the same text.
        for (BaseView view : views) {
            view.flashText(text);
        }
    }

    /**
     * While the settings panel is open, keys go to its fire key.
     */
    public boolean handleAttributeKey(KeyEvent event) {
        // The && short-circuits, so while the panel is hidden onFireKeyEvent is never called and
        // the method returns false.
        return attributeSettingView.getVisibility() == VISIBLE && attributeSettingView.onFireKeyEvent(event);
    }

    public void setAllViewAlpha(float alpha) {
        keyMapView.setAllViewAlpha(alpha);
    }

    public void setAllViewShowMode(boolean isGaming) {
        keyMapView.setAllViewShowMode(isGaming);
    }

    public void setExpandedPanelVisible(boolean visible, boolean animate) {
        // Hiding is never animated. Showing slides in from the top only when animate is true.
        if (!visible) {
            expandedPanelView.setVisibility(GONE);
        } else if (animate) {
            ViewAnimations.slideInFromTop(expandedPanelView, VISIBLE);
        } else {
            expandedPanelView.setVisibility(VISIBLE);
        }
    }

    public void setHeadViewShown(boolean shown) {
        if (shown) {
            // The toolbar is expanded before the slide starts, so it animates in already expanded.
            headView.expand();
            ViewAnimations.slideInFromTop(headView, VISIBLE);
        } else {
            headView.setVisibility(GONE);
        }
    }

    public void setGameModeVisible(boolean visible) {
        if (visible) {
            // The return button is refreshed only on opening, so it reflects the state at the
            // moment the list appears.
            gameModeView.updateReturnButton();
        }
        gameModeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Opening reads the key views into the panel; closing commits its values.
     */
    public void setAttributePanelVisible(boolean visible) {
        // applyAttributes runs before the visibility change, so on closing the values are
        // committed while the panel is still shown.
        attributeSettingView.applyAttributes(visible);
        attributeSettingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Play look: keys at the set transparency without edit handles, and a window that lets
     * touches and keys through to the game.
     */
    public void enterPlayMode(boolean forceNoInputMode) {
        // Selection is cleared first, so no key view is left capturing keys once input passes to
        // the game.
        keyMapView.clearFocusedView();
        keyMapView.setBackgroundMode(forceNoInputMode);
        // Before the overlay's first layout the key views still wait to be placed and sized by
        // their width, and KeyMapView hides the handles itself once each is placed.
        if (keyMapView.isLaidOut()) {
            keyMapView.setStretchViewsVisibility(false);
        }
        // NOT_TOUCHABLE lets touches fall through to the window below, and NOT_FOCUSABLE keeps key
        // events away from this one.
        updateWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, true);
    }

    /**
     * Edit look: the window takes touches and keys, and the keys of the current mode show with
     * their handles.
     */
    public void enterEditMode() {
        // The flags are cleared before the keys reappear with handles, so the window already takes
        // input when editing starts.
        updateWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, false);
        keyMapView.setVisibilityByMode(controller.getCurrentMode());
        keyMapView.enterEditMode();
    }

    /**
     * Setting ORs in the mask and clearing ANDs with its complement. For example, the initial
     * flags 0x308 with mask 0x18 (0x8 not focusable, 0x10 not touchable) become 0x318 in play and
     * 0x300 in edit.
     */
    private void updateWindowFlags(int flags, boolean set) {
        if (set) {
            windowParams.flags |= flags;
        } else {
            windowParams.flags &= ~flags;
        }
        // Before attachment only the stored params change, and they apply whenever the window is
        // added with them. updateViewLayout on a detached view throws IllegalArgumentException.
        if (isAttachedToWindow()) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, windowParams);
        }
    }

    public float getFloatViewTransparent() {
        // This and getViewTransparent return the same panel alpha value, so there is no separate
        // transparency for the toolbar.
        return attributeSettingView.getAlphaAttr();
    }

    public float getViewTransparent() {
        return attributeSettingView.getAlphaAttr();
    }

    public void showToastResource(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showEditTips() {
        showTips(R.string.keymap_tips_edit);
    }

    public void showLayoutTips() {
        showTips(R.string.keymap_tips_layout);
    }

    public void showHelpTips() {
        showTips(R.string.keymap_help);
    }

    private void showTips(int resId) {
        tipsView.setText(resId);
        tipsView.setVisibility(VISIBLE);
        // bringToFront moves the tip above the canvas and panels so it draws on top.
        tipsView.bringToFront();
    }

    /**
     * Revert: the current mode's keys are removed before they are loaded again.
     */
    public void removeCurrentModeViews() {
        keyMapView.removeCurrentModeViews();
    }

    public void setCrosshairPosition(float x, float y) {
        keyMapView.setCrosshairPosition(x, y);
    }

    /**
     * A panel was dragged by dx, dy: the hidden panels move along, so each opens where the
     * others are.
     */
    public void onViewportChanged(float dx, float dy) {
        // Visible panels are skipped because the dragged one has already moved. For example,
        // dx=20, dy=-10 moves a hidden palette at (100, 50) to (120, 40).
        View[] panels = {headView, expandedPanelView, gameModeView, attributeSettingView};
        for (View panel : panels) {
            if (panel.getVisibility() != VISIBLE) {
                panel.setX(panel.getX() + dx);
                panel.setY(panel.getY() + dy);
            }
        }
    }

    public void setConfigChange(boolean configChange) {
        this.configChange = configChange;
    }

    public boolean isConfigChange() {
        return configChange;
    }

    public void updateConfigChange() {
        configChange = true;
    }

    /**
     * Closes the panels and tips and drops the selection and crosshair.
     */
    public void reset() {
        setExpandedPanelVisible(false, false);
        setGameModeVisible(false);
        // The attribute panel is closed only if it is open, so its values are committed only when
        // there is an open panel to commit from.
        if (attributeSettingView.getVisibility() == VISIBLE) {
            setAttributePanelVisible(false);
        }
        hideTips();
        // (-1, -1) is the position that removes the crosshair.
        keyMapView.setCrosshairPosition(-1, -1);
        keyMapView.clearFocusedView();
    }

    public void hideTips() {
        tipsView.setVisibility(GONE);
    }

    public void clearFocusedView() {
        keyMapView.clearFocusedView();
    }

    /**
     * Copies the panel's global values into config. Per-mode sensitivity is not written here and
     * is read through getAttributeValue instead.
     */
    public void saveConfig(KeyMapConfig config) {
        config.transparent = attributeSettingView.getAlphaAttr();
        config.handlePreciseAim = attributeSettingView.getHandlePreciseAim();
        config.handleQuickTurn = attributeSettingView.getHandleQuickTurn();
        config.handleInvertYLeft = attributeSettingView.getHandleInvertYLeft();
        config.handleInvertYRight = attributeSettingView.getHandleInvertYRight();
    }

    public int getAttributeValue(int mode) {
        return attributeSettingView.getSensitivity(mode);
    }

    /**
     * The palette's bounds while it shows, so new keys are not placed under it; else empty.
     */
    public Rect getExpandedPanelRect() {
        if (expandedPanelView.getVisibility() != VISIBLE) {
            // An empty Rect never intersects anything, so a hidden palette blocks no placement.
            return new Rect();
        }
        // getX and getY include translation, so the bounds follow a dragged palette. They are
        // truncated to whole pixels.
        int x = (int) expandedPanelView.getX();
        int y = (int) expandedPanelView.getY();
        return new Rect(x, y, x + expandedPanelView.getWidth(), y + expandedPanelView.getHeight());
    }

    public RectF getFloatViewPosition() {
        // Toolbar bounds in float, taken from its translated position and measured size.
        return new RectF(headView.getX(), headView.getY(), headView.getX() + headView.getWidth(),
                headView.getY() + headView.getHeight());
    }

    public boolean getHandlePreciseAim() {
        return attributeSettingView.getHandlePreciseAim();
    }

    /**
     * The mode list's name, else the built-in name of the mode.
     */
    public String getGameModeName(int mode) {
        String name = gameModeView.getModeText(mode);
        // TextUtils.isEmpty treats null and "" alike, so an unnamed entry falls back. For example,
        // a mode that is neither in the list nor in modeNameResIds gets R.string.game_mode_unkown.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        Integer resId = SettingViewControllerImpl.modeNameResIds.get(mode);
        return getContext().getString(resId != null ? resId : R.string.game_mode_unkown);
    }

    /**
     * Key mapping switched on or off: the keys show or go fully transparent.
     */
    public void setKeyMapVisible(boolean visible) {
        keyMapView.setViewsAlphaEnabled(visible);
        headView.updateKeyMappingButton();
    }

    public void setKeyMapInteractive(boolean interactive) {
        keyMapView.setAllViewsEnabled(interactive);
    }

    public void setRecordFinishVisible(boolean visible) {
        keyMapView.setViewsAlphaActive(visible);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees every key first. Only events it declines go the usual way to
        // children, and a null controller passes everything on.
        if (controller != null && controller.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Joystick and mouse motion also go to the controller before normal dispatch.
        if (controller != null && controller.handleGenericMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the controller first. A consumed touch never reaches the key views or
        // panels.
        if (controller != null && controller.handleMotionEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
