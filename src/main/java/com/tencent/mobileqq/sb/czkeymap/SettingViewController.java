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

    float getScale();

    boolean handleKeyEvent(KeyEvent event);

    boolean handleMotionEvent(MotionEvent event);

    boolean isTouchInside(MotionEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchMotionEvent(MotionEvent event);

    boolean handleTouchEvent(MotionEvent event);

    void addView(BaseView baseView);

    boolean addButton(BaseView baseView, String text, int modifier, int keyCode);

    void reset();

    boolean dispatchKeyEvents(int viewType, List<KeyEvent> events);

    boolean dispatchKeyEvents(List<KeyEvent> events);

    void resetLayout();

    boolean isMoving();

    boolean isShowing();

    void load();

    void setVisible(boolean special);

    void removeView(BaseView view);

    Rect getBounds();

    int getCurrentMode();

    void selectView(BaseView view);

    void refresh();

    void setPosition(float x, float y);

    void setAlpha(float alpha);

    void save();

    void setState(boolean visible, boolean animate);

    void setLocked(boolean locked);

    void setEditable(boolean visible);

    void setHidden(boolean visible);

    void pause();

    boolean isEditing();

    void setEnabled(boolean locked);

    void setDraggable(boolean draggable);

    BaseView getViewAt(int viewType);

    void hideMenu();

    BaseView findViewAt(int viewType, int x, int y);

    String getKeyName(int viewId);

    boolean isKeyboardVisible();

    void updateView(BaseView view);

    void moveTo(float x, float y);

    RectF getVisibleRect();

    void setMode(int mode);

    void setListener(FloatViewCallback listener);

    void setSelected(int id);

    void setPackageName(String pakName);

    void reload();

    void setFocusable(boolean visible);

    void setWindowFocusable(boolean visible);

    void setTouchable(boolean visible);

    void setKeyboardVisible(boolean visible);

    boolean isFocused();

    void setIndex(int index);
}
