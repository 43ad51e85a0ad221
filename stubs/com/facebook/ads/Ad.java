package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad: one ad of a placement.
 */
public interface Ad {
}
