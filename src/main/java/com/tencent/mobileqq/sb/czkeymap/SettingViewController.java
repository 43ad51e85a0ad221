/*
 * Lists the operations that the key-map overlay and its views call on the editor. These cover
 * passing key and motion events in, adding, selecting, moving, updating and removing BaseViews,
 * and switching between numbered game modes and between handle and keyboard modes. They also cover
 * showing panels, tips and toasts, and saving or resetting the configuration.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.czkeymap.view.BaseView;

import java.util.List;

/**
 * What the overlay views ask of the key-map editor. SettingViewControllerImpl is the one
 * implementation; ViewManager creates it.
 */
public interface SettingViewController {
    void close();

    float getAlpha();

    float getKeyAlpha();

    boolean handleKeyEvent(KeyEvent event);

    boolean handleMotionEvent(MotionEvent event);

    boolean handleGenericMotionEvent(MotionEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchMotionEvent(MotionEvent event);

    boolean handleTouchEvent(MotionEvent event);

    void addView(BaseView baseView);

    boolean addButton(BaseView baseView, String text, int modifier, int keyCode);

    void reset();

    /**
     * Two overloads: one also takes a viewType along with the batch of key events, and the other
     * takes the batch alone.
     */
    boolean dispatchKeyEvents(int viewType, List<KeyEvent> events);

    boolean dispatchKeyEvents(List<KeyEvent> events);

    void showLayoutTips();

    boolean isHandleMode();

    boolean isKeyboardMode();

    void resetCurrentMode();

    void saveConfig(boolean special);

    void removeView(BaseView view);

    Rect getBounds();

    int getCurrentMode();

    void selectView(BaseView view);

    void markConfigChanged();

    void setCrosshairPosition(float x, float y);

    void setAlpha(float alpha);

    void save();

    void setExpandedPanelVisible(boolean visible, boolean animate);

    void setHeadViewShown(boolean shown);

    void setGameModeVisible(boolean visible);

    void setAttributePanelVisible(boolean visible);

    void pause();

    boolean isHandlePreciseAim();

    void setAllViewShowMode(boolean isGaming);

    void setDraggable(boolean draggable);

    BaseView getViewAt(int viewType);

    void showHelpTips();

    /**
     * Unlike getViewAt, which takes only a view type, this also takes x and y coordinates.
     */
    BaseView findViewAt(int viewType, int x, int y);

    String getGameModeName(int mode);

    boolean isKeyboardVisible();

    void updateView(BaseView view);

    void moveTo(float x, float y);

    RectF getVisibleRect();

    void setMode(int mode);

    void setListener(FloatViewCallback listener);

    void showToastResource(int resId);

    void showToast(String text);

    void hideTips();

    void setKeyMapVisible(boolean visible);

    void setKeyMapInteractive(boolean interactive);

    void setTouchable(boolean visible);

    /**
     * Paired with isForceHandleMode below, and kept apart from isHandleMode.
     */
    void setForceHandleMode(boolean force);

    boolean isForceHandleMode();

    void showModePrompt(int index);
}
