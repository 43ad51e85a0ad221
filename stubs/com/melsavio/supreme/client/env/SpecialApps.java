package com.melsavio.supreme.client.env;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the virtual-app engine's lists of games that get a warning before launch. */
public class SpecialApps {
    public static final Set<String> PUBG_PACKAGES = new HashSet<>(Arrays.asList(
            "com.tencent.ig", "com.pubg.krmobile", "com.vng.pubgmobile", "com.rekoo.pubgm",
            "com.pubg.imobile"));
    public static final Set<String> COD_PACKAGES = new HashSet<>(Arrays.asList(
            "com.activision.callofduty.shooter", "com.garena.game.codm", "com.tencent.tmgp.cod"));
}
