package mirror.android.view;

import mirror.RefMethod;

/** Stand-in for the engine's handle on InputDevice.isExternal(). */
public class InputDeviceRef {
    public static RefMethod<Boolean> isExternal = RefMethod.of("android.view.InputDevice", "isExternal");
}
