/*
 * A centred, padded text cell whose selected state drives the colour-state and background
 * selectors. bind stores the mode number and its label, and select and deselect only toggle the
 * highlight.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * One entry of the game-mode list: a mode number and its name, highlighted while selected.
 */
public class CustomGameModeItemView extends TextView {
    public int mode;

    public CustomGameModeItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.game_mode_item_padding);
        setPadding(padding, padding, padding, padding);
        setTextColor(context.getResources().getColorStateList(R.color.game_mode_item_text));
        setBackgroundResource(R.drawable.game_mode_item_selector);
    }

    /**
     * The mode is kept as given in the public field, and getModeText later returns exactly the
     * text bound here, or whatever setText last set.
     */
    public void bind(int mode, String text) {
        this.mode = mode;
        setText(text);
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    public String getModeText() {
        return getText().toString();
    }
}
