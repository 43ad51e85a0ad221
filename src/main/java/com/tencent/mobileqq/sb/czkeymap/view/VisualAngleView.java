/*
 * A fixed view-angle key (type 30) that has no delete button and a constant background drawable.
 * Its shortcut label is hidden by default and is made visible only while delete buttons are shown.
 * Tapping the label enters edit state, which registers this view with the controller. Edit-state
 * changes only reapply the same background.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * @功能:视角转换键
 */
public class VisualAngleView extends BaseView {
    ImageView innerImageView;
    TextView shortcutKeyView;
    View deleteView;

    public VisualAngleView(Context context) {
        super(context);
        type = 30;
        LayoutInflater.from(this.context).inflate(R.layout.visual_angle_view, this);
        innerImageView = findViewById(R.id.inner_view);
        shortcutKeyView = findViewById(R.id.shortcut_key);
        // Hidden at creation; only showDeleteButton makes it visible.
        shortcutKeyView.setVisibility(INVISIBLE);// 视角键文字不显示
        deleteView = findViewById(R.id.btn_delete);
        deleteView.setVisibility(GONE); // 视角键没有删除按钮
        innerImageView.setBackgroundResource(R.drawable.btn_visual_angle);
        // The click listener is on the label, not the image. Android does not deliver touches to
        // INVISIBLE views, so edit state can only be entered while the label is shown.
        shortcutKeyView.setOnClickListener(view -> showEditState());
    }

    @Override
    public void showEditState() {
        super.showEditState();
        controller.selectView(this);
        onKeyInfoChanged();
    }

    @Override
    public void hideEditState() {
        super.hideEditState();
        onKeyInfoChanged();
    }

    @Override
    public void onKeyInfoChanged() {
        // The same drawable in every state, so the selected state shows no visual difference.
        innerImageView.setBackgroundResource(R.drawable.btn_visual_angle);
    }

    /**
     * 视角转换键不显示黑色 x 按钮
     */
    @Override
    public void hideDeleteButton() {
        super.hideDeleteButton();
        shortcutKeyView.setVisibility(INVISIBLE);
    }

    @Override
    public void showDeleteButton() {
        super.showDeleteButton();
        shortcutKeyView.setVisibility(VISIBLE);
    }

    @Override
    protected View getInnerView() {
        return innerImageView;
    }
}
