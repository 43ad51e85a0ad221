package com.melsavio.net;

import java.util.Map;

/** Stand-in for the maker's API request: a JSON body posted to host + path. */
public class ApiRequest {
    public String host;
    public String path;
    public String accessToken;
    public String deviceId;
    public byte[] body;
    public Map<String, String> headers;
}
