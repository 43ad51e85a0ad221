/*
 * Runs earn-related HTTP calls (spin count, coin balance, adding coins, withdrawal) one at a time
 * on a single background HandlerThread owned by a lazily created singleton. Each call builds an
 * ApiRequest with the same two headers and with the host, access token and device id from
 * ServerConfig, executes it synchronously on that thread, and parses a 200 response body as a JSON
 * string map with Gson. The spin count is cached in timesLeft, which refreshSpinTimes and addCoin
 * update and getTimesLeft reads from any thread. Callbacks run on the background thread, not on
 * the caller's thread.
 */
package com.tencent.mobileqq.sb.mepage.misc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsavio.net.ApiClient;
import com.melsavio.net.ApiRequest;
import com.melsavio.net.ApiResponse;
import com.melsavio.net.RequestBodyBuilder;
import com.melsavio.net.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EarnManager {
    /**
     * Double-checked locking: volatile makes the fully constructed instance visible to threads
     * that skip the synchronized block.
     */
    private static volatile EarnManager instance = null;
    /**
     * Written on the worker thread and read by getTimesLeft on other threads; volatile makes the
     * latest value visible. It stays 0 until a response carrying times_left arrives.
     */
    private volatile int timesLeft = 0;
    private HandlerThread thread;
    private Handler handler;

    public interface EarnCallback {
        void onError(int code, String info);
        void onSuccess(Map<String, String> info);
    }

    private EarnManager() {
        // One worker thread serializes all requests, so posted calls run in the order they were
        // made and a slow call delays the ones behind it.
        thread = new HandlerThread("EarnManagerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static EarnManager getInstance() {
        if (instance == null) {
            synchronized (EarnManager.class) {
                if (instance == null) {
                    instance = new EarnManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts a spin-count request with no callback, so callers read the result later through
     * getTimesLeft, which keeps its old value when the request throws, returns a non-200 code or
     * lacks times_left.
     */
    public void refreshSpinTimes(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Client-Secret-Encrypt", "cbc");
                    // Only the language code of the current default locale is sent, e.g. en rather
                    // than en_US.
                    headers.put("Accept-Language", Locale.getDefault().getLanguage());
                    ApiRequest request = new ApiRequest();
                    request.path = "/v1/octopus/spins";
                    // The body comes from RequestBodyBuilder using the context alone, and its
                    // string is turned into bytes with the platform default charset.
                    request.body = new RequestBodyBuilder().build(context).getBytes();
                    request.host = ServerConfig.getInstance().getHost();
                    request.accessToken = ServerConfig.getInstance().getAccessToken();
                    request.deviceId = ServerConfig.getInstance().getDeviceId();
                    request.headers = headers;
                    // Blocking call; it runs here on the worker thread rather than on the caller's
                    // thread.
                    ApiResponse response = ApiClient.execute(request);
                    if (response != null
                            && response.body != null
                            && response.code == 200) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the Map<String, String> generic
                        // type at runtime so Gson can parse the body into a string-keyed map.
                        Type type = new TypeToken<Map<String, String>>() {}.getType();
                        String res = new String(response.body);
                        Map<String, String> data = gson.fromJson(res, type);
                        if (data.containsKey("times_left")) {
                            // parseInt throws on a non-integer value such as 3.0; the catch below
                            // then drops the update and the previous count stays.
                            timesLeft = Integer.parseInt(data.get("times_left"));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the cached count, which reflects the last completed response and can lag behind a
     * refresh that is still queued.
     */
    public int getTimesLeft() {
        return timesLeft;
    }

    /**
     * Callback rules shared by fetchCoinBalance, addCoin and requestWithdraw: -1 when there is no response
     * or no body, the HTTP code with the raw body when the code is not 200, and -2 with the
     * exception message when anything throws. Otherwise onSuccess receives the JSON object as a
     * string map.
     */
    public void fetchCoinBalance(final Context context, final EarnCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Client-Secret-Encrypt", "cbc");
                    headers.put("Accept-Language", Locale.getDefault().getLanguage());
                    ApiRequest request = new ApiRequest();
                    request.path = "/v1/octopus/coin";
                    request.body = new RequestBodyBuilder().build(context).getBytes();
                    request.host = ServerConfig.getInstance().getHost();
                    request.accessToken = ServerConfig.getInstance().getAccessToken();
                    request.deviceId = ServerConfig.getInstance().getDeviceId();
                    request.headers = headers;
                    ApiResponse response = ApiClient.execute(request);
                    if (response == null || response.body == null) {
                        callback.onError(-1, "Unknown Error");
                    } else if (response.code != 200) {
                        callback.onError(response.code, new String(response.body));
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {}.getType();
                        String res = new String(response.body);
                        Map<String, String> data = gson.fromJson(res, type);
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {
                    // getMessage can return null, so the info passed with -2 may be null.
                    callback.onError(-2, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts a request that adds the given number of coins; on success it also updates the cached
     * timesLeft when the response contains times_left, before calling onSuccess, so getTimesLeft
     * is already current when the callback runs.
     */
    public void addCoin(final Context context, final int coin, final EarnCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Client-Secret-Encrypt", "cbc");
                    headers.put("Accept-Language", Locale.getDefault().getLanguage());
                    // The coin amount is passed to buildWithParams instead of the plain body used
                    // by fetchCoinBalance.
                    JSONObject request_params = new JSONObject();
                    // JSONObject.put declares JSONException, one of the exceptions the outer catch
                    // reports as -2.
                    request_params.put("coin", coin);
                    ApiRequest request = new ApiRequest();
                    request.path = "/v1/octopus/add-coin";
                    request.body = new RequestBodyBuilder().buildWithParams(context, request_params).getBytes();
                    request.host = ServerConfig.getInstance().getHost();
                    request.accessToken = ServerConfig.getInstance().getAccessToken();
                    request.deviceId = ServerConfig.getInstance().getDeviceId();
                    request.headers = headers;
                    ApiResponse response = ApiClient.execute(request);
                    if (response == null || response.body == null) {
                        callback.onError(-1, "Unknown Error");
                    } else if (response.code != 200) {
                        callback.onError(response.code, new String(response.body));
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {}.getType();
                        String res = new String(response.body);
                        Map<String, String> data = gson.fromJson(res, type);
                        // A parse failure here throws before onSuccess, so the caller gets onError
                        // with -2 even though the server answered 200.
                        if (data.containsKey("times_left")) {
                            timesLeft = Integer.parseInt(data.get("times_left"));
                        }
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {
                    callback.onError(-2, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the account and coin amount. Responses are handled as in fetchCoinBalance.
     */
    public void requestWithdraw(final Context context, final String account, final int coin, final EarnCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Client-Secret-Encrypt", "cbc");
                    headers.put("Accept-Language", Locale.getDefault().getLanguage());
                    // A null account makes JSONObject.put remove the key instead of storing it, so
                    // the request would then carry only coin.
                    JSONObject request_params = new JSONObject();
                    request_params.put("account", account);
                    request_params.put("coin", coin);
                    ApiRequest request = new ApiRequest();
                    request.path = "/v1/octopus/withdraw";
                    request.body = new RequestBodyBuilder().buildWithParams(context, request_params).getBytes();
                    request.host = ServerConfig.getInstance().getHost();
                    request.accessToken = ServerConfig.getInstance().getAccessToken();
                    request.deviceId = ServerConfig.getInstance().getDeviceId();
                    request.headers = headers;
                    ApiResponse response = ApiClient.execute(request);
                    if (response == null || response.body == null) {
                        callback.onError(-1, "Unknown Error");
                    } else if (response.code != 200) {
                        callback.onError(response.code, new String(response.body));
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {}.getType();
                        String res = new String(response.body);
                        Map<String, String> data = gson.fromJson(res, type);
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {
                    callback.onError(-2, e.getMessage());
                }
            }
        });
    }
}
