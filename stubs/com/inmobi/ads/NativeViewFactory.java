package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the InMobi SDK's native view factory (obfuscated names kept as the project's
 * NativeViewFactory$12 uses them): c makes, binds and takes back one kind of asset view.
 */
public class NativeViewFactory {

    abstract class c {

        protected abstract View a(@NonNull Context context);

        protected void a(@NonNull View view, @NonNull ak content, @NonNull c_2 binding) {
            view.setVisibility(View.VISIBLE);
        }

        public boolean a(@NonNull View view) {
            view.setOnClickListener(null);
            return true;
        }
    }

    static void access$3200(Button button, ak content) {
        button.setText(content.text);
    }

    static void access$4100(Button button) {
        button.setText(null);
    }
}
