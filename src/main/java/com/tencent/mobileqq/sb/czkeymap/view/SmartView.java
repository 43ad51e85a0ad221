/*
 * A draggable key button with two variants chosen at construction: a normal key (type 12) and a
 * cancel key (type 20) that has no delete button. onKeyInfoChanged picks the background from three
 * states: selected, no shortcut assigned (empty label text), or assigned. Each state has a
 * separate drawable for the cancel variant. Tapping the inner image enters edit state, which
 * registers this view with the controller as the selected one. Hiding or showing the delete button
 * also scales the image to half or full size.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * @功能:智能键
 */
public class SmartView extends BaseView {
    /**
     * Set only by showEditState and hideEditState; when true it overrides the assigned and
     * unassigned looks.
     */
    boolean selected = false;
    boolean cancelMode = false;
    ImageView innerImageView;
    TextView shortcutKeyView;
    View deleteView;

    public SmartView(Context context) {
        this(context,false);
    }

    public SmartView(Context context, boolean cancelMode) {
        super(context);
        // The type code differs by variant: 20 for the cancel key, 12 for the normal key.
        type = cancelMode ? 20 : 12;
        this.cancelMode = cancelMode;
        LayoutInflater.from(this.context).inflate(R.layout.smart_view, this);
        innerImageView = findViewById(R.id.inner_view);
        shortcutKeyView = findViewById(R.id.shortcut_key);
        deleteView = findViewById(R.id.btn_delete);
        if(this.cancelMode){ // 取消键没有删除按钮
            deleteView.setVisibility(GONE);
        }
        // The pressed drawable is shown until the first edit-state change calls onKeyInfoChanged.
        innerImageView.setBackgroundResource(this.cancelMode ? R.drawable.btn_smart_cancel_press : R.drawable.btn_smart_press);
        innerImageView.setOnClickListener(view -> showEditState());
    }

    @Override
    public void showEditState() {
        super.showEditState();
        // The controller is told first, and the local flag and background are updated after it.
        controller.selectView(this);
        selected = true;
        onKeyInfoChanged();
    }

    @Override
    public void hideEditState() {
        super.hideEditState();
        selected = false;
        onKeyInfoChanged();
    }

    @Override
    public void onKeyInfoChanged() {
        if (selected) {
            innerImageView.setBackgroundResource(cancelMode ? R.drawable.btn_smart_cancel_press : R.drawable.btn_smart_press);
        } else if (TextUtils.isEmpty(shortcutKeyView.getText().toString())) {
            innerImageView.setBackgroundResource(cancelMode ? R.drawable.btn_smart_cancel_null_selector : R.drawable.btn_smart_null_selector);
        } else {
            innerImageView.setBackgroundResource(cancelMode ? R.drawable.btn_smart_cancel_selector : R.drawable.btn_smart_selector);
        }
    }

    @Override
    public void hideDeleteButton() {
        super.hideDeleteButton();
        // Without its delete button the key is drawn at half size in both directions;
        // showDeleteButton restores it to 1.
        innerImageView.setScaleX(0.5f);
        innerImageView.setScaleY(0.5f);
    }

    @Override
    public void showDeleteButton() {
        super.showDeleteButton();
        innerImageView.setScaleX(1);
        innerImageView.setScaleY(1);
    }

    @Override
    protected View getInnerView() {
        return innerImageView;
    }
}
