package np;

import android.app.Activity;

/** Stand-in for the app protector's obfuscated runtime hook (name kept as the code calls it): a no-op. */
public class u58f {

    public static void ؠ(Activity activity) {
    }
}
