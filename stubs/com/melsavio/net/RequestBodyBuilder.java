package com.melsavio.net;

import android.content.Context;

import com.melsavio.device.DeviceInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Stand-in for the maker's request body builder: the device description, plus any parameters. */
public class RequestBodyBuilder {

    public String build(Context context) {
        return new DeviceInfoProvider().getDeviceJson(context).toString();
    }

    public String buildWithParams(Context context, JSONObject params) throws JSONException {
        JSONObject body = new DeviceInfoProvider().getDeviceJson(context);
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.put(key, params.get(key));
            }
        }
        return body.toString();
    }
}
