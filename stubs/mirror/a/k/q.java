package mirror.a.k;

import mirror.RefStaticMethod;

/** Stand-in for the engine's (obfuscated) handle on the hidden UserHandle.myUserId(). */
public class q {
    public static RefStaticMethod<Integer> myUserId = RefStaticMethod.of("android.os.UserHandle", "myUserId");
}
