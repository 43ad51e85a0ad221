/*
 * A single-method interface, so a lambda can serve as the trigger.
 */
package com.tencent.mobileqq.sb.convert.callback;

/**
 * Fired on the release of a key whose mapping has direction 31.
 */
public interface ClickCallback {
    void onTrigger();
}
