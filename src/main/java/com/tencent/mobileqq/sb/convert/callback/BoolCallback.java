/*
 * Shows or hides the key-map view and the initial key-map view by flag.
 */
package com.tencent.mobileqq.sb.convert.callback;

public interface BoolCallback {
    void showKeyMapView(boolean flag);

    void showInitKeyMapView(boolean flag);
}
