/*
 * Draws a single key button. It inflates key_view, shows the bound key label in shortcutKeyText,
 * and picks innerView's background from the pressed state and whether a label exists. Tapping
 * innerView enters edit state, which selects this view in the controller. hideDeleteButton and
 * showDeleteButton switch between a compact game look and the full edit look.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;

public class KeyView extends BaseView {
    /**
     * Three dp of horizontal padding, applied to the label only in the compact look.
     */
    private final int padding;

    ImageView innerView;
    /**
     * Set by showEditState and cleared by hideEditState. onKeyInfoChanged reads it to pick the
     * background.
     */
    boolean pressed = false;

    public KeyView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.key_view, this);

        padding = KeyDisplayUtils.dpToPx(context, 3.0F);
        shortcutKeyText = findViewById(R.id.shortcut_key);
        innerView = findViewById(R.id.inner_view);
        innerView.setOnClickListener(v -> showEditState());
    }

    @Override
    public void showEditState() {
        super.showEditState();
        controller.selectView(this);

        pressed = true;
        onKeyInfoChanged();
    }

    @Override
    public void hideEditState() {
        super.hideEditState();

        pressed = false;
        onKeyInfoChanged();
    }

    /**
     * The pressed state wins. Otherwise an empty label gets the empty-key selector and a labelled
     * key gets the normal one.
     */
    @Override
    public void onKeyInfoChanged() {
        if(pressed) {
            innerView.setBackgroundResource(R.drawable.btn_key_press);
        } else {
            if (TextUtils.isEmpty(shortcutKeyText.getText())) {
                innerView.setBackgroundResource(R.drawable.btn_key_null_selector);
            } else {
                innerView.setBackgroundResource(R.drawable.btn_key_selector);
            }
        }
    }

    @Override
    public void hideDeleteButton() {
        super.hideDeleteButton();
        // Here whitespace-only text counts as empty because of trim, while onKeyInfoChanged treats
        // it as a label. A labelled key hides the circle behind a compact label, and an empty one
        // shrinks the circle to half size.
        if (!shortcutKeyText.getText().toString().trim().isEmpty()) {
            innerView.setVisibility(View.INVISIBLE);
            shortcutKeyText.setBackgroundResource(R.drawable.btn_key_normal_min);
            shortcutKeyText.setPadding(padding,0,padding,0);
        } else {
            innerView.setScaleX(0.5f);
            innerView.setScaleY(0.5f);
        }
    }

    @Override
    public void showDeleteButton() {
        super.showDeleteButton();

        innerView.setScaleX(1f);
        innerView.setScaleY(1f);
        innerView.setVisibility(View.VISIBLE);
        shortcutKeyText.setPadding(0,0,0,0);
        shortcutKeyText.setBackground(null);
    }

    @Override
    protected View getInnerView() {
        return innerView;
    }
}
