/*
 * Shows a focusable popup menu of text rows. setItems builds one row per string inside a frame
 * that carries the bg_more background and sets that frame as the content. Tapping a row reports
 * its index to the listener and closes the popup. The window's own background is transparent, so
 * only the frame's background shows, and touches outside the popup are enabled.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.shell.utils.DensityUtils;

import java.util.List;

public class MorePopupWindow extends PopupWindow {
    private Context mContext;
    private FrameLayout mContainer;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private OnItemSelectedListener mListener;

    public MorePopupWindow(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        mContext = context;
        mContainer = new FrameLayout(mContext);
        mContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_more));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setItems(List<String> data) {
        // Clears the old rows, so calling setItems again replaces the menu instead of adding to
        // it.
        mContainer.removeAllViewsInLayout();

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int index = 0; index < data.size(); index++) {
            TextView textView = new TextView(mContext);
            textView.setBackground(createItemBackground());
            textView.setTextSize(14);
            textView.setTextColor(0xFF333333);
            // Padding in dp converted to px: 18 left, 13 top, 34 right and 13 bottom.
            textView.setPadding(
                    DensityUtils.dipToPx(mContext, 18.0f),
                    DensityUtils.dipToPx(mContext, 13.0f),
                    DensityUtils.dipToPx(mContext, 34.0f),
                    DensityUtils.dipToPx(mContext, 13.0f));
            textView.setText(data.get(index));
            // Copied into a final local so each row's listener keeps its own index.
            final int position = index;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the tap is ignored and the popup stays open.
                    if (null != mListener) {
                        mListener.onItemSelected(position);
                        dismiss();
                    }
                }
            });

            layout.addView(textView);
        }

        mContainer.addView(layout);

        // Runs on every call, always with the same container.
        setContentView(mContainer);
    }

    private Drawable createItemBackground() {
        // Each row gets a new drawable, so each row tracks its own pressed state.
        StateListDrawable listDrawable = new StateListDrawable();

        ColorDrawable pressedDrawable = new ColorDrawable(0xFFF5F7F9);
        ColorDrawable normalDrawable = new ColorDrawable(0xFFFFFFFF);

        // Pressed is listed first because the first matching state wins; rows that are not pressed
        // fall through to the white entry.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        listDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

        return listDrawable;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
