package com.melsavio.supreme.remote;

/** Stand-in for the virtual-app engine's install result. */
public class InstallResult {
    public boolean isSuccess;
    public String packageName;
    public String error;
}
