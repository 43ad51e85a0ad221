/*
 * Asked whether a key should be intercepted; true means intercept it.
 */
package com.tencent.mobileqq.sb.convert.callback;

public interface ConditionCallback {
    boolean shouldInterceptKey();
}
