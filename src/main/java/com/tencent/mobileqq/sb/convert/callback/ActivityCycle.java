package com.tencent.mobileqq.sb.convert.callback;

/**
 * Game activity life-cycle hooks, called by method name through
 * ConvertCenter.invokeActivityCycle.
 */
public interface ActivityCycle {
}
