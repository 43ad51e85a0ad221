package mirror.a.b;

import mirror.RefStaticMethod;

/**
 * Stand-in for the engine's (obfuscated) handle on the activity manager getter. In the engine it
 * reaches the virtual space's activity manager, which hosts the games: so does this one.
 */
public class c_2 {
    public static RefStaticMethod<Object> getDefault = RefStaticMethod.of(
            "com.melsavio.supreme.client.manager.VirtualActivityManager", "get");
}
