package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String errorMessage;

    /**
     * The code is not kept; the SDK's AdError returns it from getErrorCode().
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
