package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

final class NativeViewFactory$12 extends NativeViewFactory.c {
    final NativeViewFactory nativeViewFactory;

    NativeViewFactory$12(NativeViewFactory factory) {
        factory.super();
        this.nativeViewFactory = factory;
    }

    // Creates a new Button for this view type
    @Override
    protected final View a(@NonNull Context context) {
        // Built on the application context, so the Button keeps no reference to the passed-in
        // context.
        return new Button(context.getApplicationContext());
    }

    // Binds the asset data to the Button
    @Override
    protected final void a(@NonNull View view, @NonNull ak content, @NonNull c_2 binding) {
        // Base binding runs first, so the Button-specific content applied next overrides it.
        super.a(view, content, binding);
        Button button = (Button) view;
        NativeViewFactory.access$3200(button, content);
    }

    // Accepts only Buttons, resetting them before handing them to the base class
    @Override
    public final boolean a(@NonNull View view) {
        // Non-Buttons are rejected untouched and never reach the base class.
        if (!(view instanceof Button)) {
            return false;
        }
        NativeViewFactory.access$4100((Button) view);
        return super.a(view);
    }
}
