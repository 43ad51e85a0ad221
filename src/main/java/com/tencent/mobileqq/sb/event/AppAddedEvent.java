/*
 * Carries the added app's package name in a final field for subscribers to read.
 */
package com.tencent.mobileqq.sb.event;

/**
 * EventBus event: the user added an app to the home grid from the add-app list.
 */
public class AppAddedEvent {

    public final String packageName;

    public AppAddedEvent(String packageName) {
        this.packageName = packageName;
    }
}
