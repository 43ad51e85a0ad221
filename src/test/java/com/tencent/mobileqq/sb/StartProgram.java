/*
 * Starts one Activity under Robolectric with native graphics and renders its whole window to a
 * PNG. start() builds the intent, resolves the Activity class from the intent's component and
 * drives the Activity through setup. It then drains the main looper and measures, lays out and
 * draws the decor view at a fixed 1080 by 1920 pixels. Next it writes the image and prints the
 * view tree. print() walks that tree depth-first, one line per visible view.
 */
package com.tencent.mobileqq.sb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric (README): opens the launcher Activity, or the one named by
 * -Dactivity=, writes a PNG of its window to target/screens/ and prints the visible view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // An unset property reads as the empty string. A value starting with "$" is treated the
        // same way, so the launcher Activity is used in both cases.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty() || name.startsWith("$")) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A name that begins with a dot is made relative by prefixing this test's package
            // name. Any other name is taken as a full class name.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") ? "com.tencent.mobileqq.sb" + name : name);
        }
        // The class is loaded from the component name, and asSubclass throws ClassCastException
        // when that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs whatever setup posted to the main looper, so views added by posted work exist
        // before the window is measured and drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full bitmap size whatever its own layout asks
        // for. Measure and layout must both run before draw; otherwise the views keep zero sizes
        // and the PNG comes out blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored: the directory may already exist. The file is named by the
        // Activity's simple class name, so a rerun overwrites the previous image.
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getName() + ", screen written to " + png.getPath());
        print(root, "");
    }

    /**
     * Prints one line per view, indented two spaces per tree level. Because the visibility check
     * returns before the recursion, an invisible or gone view hides its whole subtree as well.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id is shown by its resource entry name where one exists. An id with no
                // resource entry falls back to its number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        // Only TextViews with non-empty text get their text appended, in quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
