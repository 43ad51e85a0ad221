package mirror.a.b;

import mirror.RefMethod;

/**
 * Stand-in for the engine's (obfuscated) handles on the activity manager. forceStopPackage stops
 * a game in the virtual space, as the engine's does. The stock platform has no getRealScreenSize,
 * so that handle is null and callers use the Display.
 */
public class p {
    public static RefMethod<Object> forceStopPackage = RefMethod.of(
            "com.melsavio.supreme.client.manager.VirtualActivityManager", "forceStopPackage", String.class, int.class);
    public static RefMethod<int[]> getRealScreenSize = RefMethod.of("android.app.IActivityManager",
            "getRealScreenSize");
}
