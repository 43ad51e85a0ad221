package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK's native asset (obfuscated name "ak"): the asset's text.
 */
class ak {
    String text;
}
