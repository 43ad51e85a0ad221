package mirror.a.r;

import mirror.RefMethod;

/** Stand-in for the engine's (obfuscated) handle on InputDevice.isExternal(). */
public class i {
    public static RefMethod<Boolean> isExternal = RefMethod.of("android.view.InputDevice", "isExternal");
}
