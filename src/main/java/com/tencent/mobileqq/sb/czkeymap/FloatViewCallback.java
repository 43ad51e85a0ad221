/*
 * A single-method callback that the editor calls with the new game mode.
 */
package com.tencent.mobileqq.sb.czkeymap;

/**
 * Told by the editor when its game mode changes (SettingViewControllerImpl.setListener).
 */
public interface FloatViewCallback {
    void onGameModeChanged(int gameMode);
}
