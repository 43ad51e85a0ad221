package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK's asset view binding (obfuscated name, kept as the project uses it).
 */
class c_2 {
}
