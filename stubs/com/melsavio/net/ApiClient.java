package com.melsavio.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the maker's API client: a blocking HTTP POST of the request's JSON body to
 * host + path, with the device id and access token as headers.
 */
public class ApiClient {
    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_ACCESS_TOKEN = "X-Access-Token";

    public static ApiResponse execute(ApiRequest request) throws IOException {
        if (request.host == null) {
            throw new IOException("no server host set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.host + request.path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (request.deviceId != null) {
                connection.setRequestProperty(HEADER_DEVICE_ID, request.deviceId);
            }
            if (request.accessToken != null) {
                connection.setRequestProperty(HEADER_ACCESS_TOKEN, request.accessToken);
            }
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body != null ? request.body : new byte[0]);
            }
            ApiResponse response = new ApiResponse();
            response.code = connection.getResponseCode();
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = in == null ? new byte[0] : readAll(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
