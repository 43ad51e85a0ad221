package mirror.a.b;

import mirror.RefMethod;

/**
 * Stand-in for the engine's (obfuscated) handles on the platform's IActivityManager. The stock
 * platform has no getRealScreenSize, so that handle is null and callers use the Display.
 */
public class p {
    public static RefMethod<Object> forceStopPackage = RefMethod.of("android.app.IActivityManager",
            "forceStopPackage", String.class, int.class);
    public static RefMethod<int[]> getRealScreenSize = RefMethod.of("android.app.IActivityManager",
            "getRealScreenSize");
}
