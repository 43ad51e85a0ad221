/*
 * Inflates the smart layout, gives its image the backpack drawable and makes a click start edit
 * state. Edit state selects the view through the controller and highlights the image, and
 * hideEditState removes only the highlight.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * Smart backpack key (type 31). A tap selects it for key capture, like a KeyView.
 */
public class SmartBackpackView extends BaseView {
    private ImageView innerImageView;

    public SmartBackpackView(Context context) {
        super(context);
        type = 31;
        LayoutInflater.from(context).inflate(R.layout.smart_view, this);
        innerImageView = findViewById(R.id.inner_view);
        innerImageView.setBackgroundResource(R.drawable.btn_smart_backpack);
        // Only clicks on the image, not on the whole view, start editing.
        innerImageView.setOnClickListener(view -> showEditState());
    }

    @Override
    public void showEditState() {
        // The base edit state is applied first, then the controller is told this view is selected,
        // and the image highlight comes last.
        super.showEditState();
        controller.selectView(this);
        innerImageView.setSelected(true);
    }

    @Override
    public void hideEditState() {
        super.hideEditState();
        innerImageView.setSelected(false);
    }

    @Override
    protected View getInnerView() {
        return innerImageView;
    }
}
