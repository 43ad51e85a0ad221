package np;

import android.app.Activity;

/**
 * Stand-in for an app protector's runtime hook (not served anywhere): every hook is a no-op,
 * so the screens that call it open as they would without the protector.
 */
public class ActivityGuard {

    public static void guard(Activity activity) {
    }

    public static void check(Activity activity) {
    }

    public static void protect(Activity activity) {
    }

    public static void attach(Activity activity) {
    }

    public static void onActivityCreate(Activity activity) {
    }
}
