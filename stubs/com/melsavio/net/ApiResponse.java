package com.melsavio.net;

/** Stand-in for the maker's API response: the HTTP code and the body. */
public class ApiResponse {
    public int code;
    public byte[] body;
}
