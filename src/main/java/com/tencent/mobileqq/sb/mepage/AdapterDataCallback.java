/*
 * Bridges a deferred promise to the keymap switch list: when the promise resolves, its result is
 * cast to a List and handed to the adapter as its new data.
 */
package com.tencent.mobileqq.sb.mepage;

import com.tencent.mobileqq.sb.mepage.adapter.AppKeyMapSwitchAdapter;

import java.util.List;

import org.jdeferred.DoneCallback;

final class AdapterDataCallback implements DoneCallback {
    private final AppKeyMapSwitchAdapter adapter;

    private AdapterDataCallback(AppKeyMapSwitchAdapter adapter) {
        this.adapter = adapter;
    }

    static DoneCallback create(AppKeyMapSwitchAdapter adapter) {
        return new AdapterDataCallback(adapter);
    }

    @Override
    public void onDone(Object result) {
        adapter.setNewData((List) result);
    }
}
