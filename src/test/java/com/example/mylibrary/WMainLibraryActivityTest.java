/*
 * Starts WMainLibraryActivity under Robolectric with XApp as the application and checks that it
 * inflates the library layout.
 */
package com.example.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.mobileqq.sb.XApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WMainLibraryActivityTest {

    @Test
    public void opensThroughTheManifestWithItsPinnedLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XApp);
        Activity activity = Robolectric.setupActivity(WMainLibraryActivity.class);
        // Pins the generated layout id to a fixed value, so any change in resource numbering fails
        // here.
        assertEquals(2131361912, R.layout.library_main_layout);
        assertEquals("library_main_layout", activity.getResources().getResourceEntryName(R.layout.library_main_layout));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A child under android.R.id.content shows that setContentView ran.
        assertNotNull(content.getChildAt(0));
        // The activity's application is the same object as the XApp singleton, not a separate
        // instance.
        assertEquals(XApp.getInstance(), activity.getApplication());
    }
}
