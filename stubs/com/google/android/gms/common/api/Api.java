package com.google.android.gms.common.api;

/** Stand-in for Play services' API token handed to GoogleApiClient.Builder.addApi. */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
