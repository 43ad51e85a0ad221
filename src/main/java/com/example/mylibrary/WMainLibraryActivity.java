/*
 * Activity that runs a guard call on itself before normal creation, then shows the library main
 * layout.
 */
package com.example.mylibrary;

import android.app.Activity;
import android.os.Bundle;

import np.ActivityGuard;

public class WMainLibraryActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityGuard.guard(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_main_layout);
    }
}
