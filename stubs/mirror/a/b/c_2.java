package mirror.a.b;

import mirror.RefStaticMethod;

/** Stand-in for the engine's (obfuscated) handle on the platform's ActivityManager service getter. */
public class c_2 {
    public static RefStaticMethod<Object> getDefault = RefStaticMethod.of("android.app.ActivityManager", "getService");
}
