package com.melsavio.supreme.remote.vloc;

/** Stand-in for the virtual-app engine's fake-location value. */
public class VLocation {
    public double latitude;
    public double longitude;
}
