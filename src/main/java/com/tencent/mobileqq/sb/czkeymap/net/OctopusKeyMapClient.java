/*
 * Builds the JSON body from the app ids and the tag, sends it through the shared API client, and
 * returns the response body as UTF-8 text. Any status other than 200 becomes an IOException. Any
 * status check beyond that and all parsing of the text are left to the caller.
 */
package com.tencent.mobileqq.sb.czkeymap.net;

import android.content.Context;

import com.melsavio.net.ApiClient;
import com.melsavio.net.ApiRequest;
import com.melsavio.net.ApiResponse;
import com.melsavio.net.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Client of the key-map cloud: asks for the key maps of some games for one screen-ratio tag
 * ("6-<ratio>", e.g. "6-16:9") and answers the server's JSON array of KeyMapConfig (empty when
 * it has none). The server is the ServerConfig host; the request is a JSON body
 * {"appIds":[...],"tag":"..."} posted to /v1/keymap/configs.
 */
public class OctopusKeyMapClient {
    public static final String PATH_KEYMAP_CONFIGS = "/v1/keymap/configs";

    /**
     * Returns raw text, not parsed configs; an empty appIds array still sends a request with an
     * empty id list.
     */
    public static String fetchKeyMapsByAppIds(String[] appIds, Context context, String tag) throws Exception {
        JSONObject body = new JSONObject();
        JSONArray ids = new JSONArray();
        for (String appId : appIds) {
            ids.put(appId);
        }
        body.put("appIds", ids);
        body.put("tag", tag);

        ApiRequest request = new ApiRequest();
        request.host = ServerConfig.getInstance().getHost();
        request.path = PATH_KEYMAP_CONFIGS;
        request.deviceId = ServerConfig.getInstance().getDeviceId();
        // Encoded as UTF-8 bytes, the same charset used to decode the answer.
        request.body = body.toString().getBytes("UTF-8");
        ApiResponse response = ApiClient.execute(request);
        // Any other status, including other 2xx codes, is thrown as an error instead of being
        // returned.
        if (response.code != 200) {
            throw new IOException("key-map server answered " + response.code);
        }
        return new String(response.body, "UTF-8");
    }
}
