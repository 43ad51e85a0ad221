/*
 * A BaseView that shows the fire icon and sets type 9 and key code 299 for its base class; the
 * icon shrinks to 60% while the delete button is hidden and returns to full size when it shows.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mobileqq.sb.czkeymap.R;

public class FireView extends BaseView {
    private ImageView iconView ;

    public FireView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fire_view, this);
        iconView = findViewById(R.id.inner_view);
        type = 9;
        keyCode = 299;
    }

    @Override
    public void hideDeleteButton() {
        super.hideDeleteButton();
        iconView.setScaleX(0.6f);
        iconView.setScaleY(0.6f);
    }

    @Override
    public void showDeleteButton() {
        super.showDeleteButton();
        iconView.setScaleX(1f);
        iconView.setScaleY(1f);
    }

    @Override
    protected View getInnerView() {
        return iconView;
    }

    @Override
    public String getKeyName() {
        return "fire";
    }
}
