/*
 * Shows a collapsible notice. Tapping the title shows or hides a content section and turns an
 * arrow, a "go shop" tap is passed to a listener, and a tip link hides the notice. Hiding it
 * stores false under PREF_KEY_SHOW in the app's shared preferences, and each new instance reads
 * that key at the end of initView, defaulting to visible when it was never written.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;

public class NotEnoughView extends FrameLayout {
    private RelativeLayout mTitleLayout;
    private LinearLayout mContentLayout;
    private TextView mTipText;
    private TextView mGoShopText;
    private ImageView mArrowImage;
    private OnGoShopListener mListener;

    private static final String PREF_KEY_SHOW = "KEY_SHOW_NOT_ENOUGH";

    public interface OnGoShopListener {
        void onGoShop();
    }

    public NotEnoughView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NotEnoughView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotEnoughView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void setActionClickListener(OnGoShopListener listener) {
        mListener = listener;
    }

    private void initView() {
        inflate(getContext(), R.layout.item_connect_not_enough, this);
        mTitleLayout = findViewById(R.id.not_enough_title);
        mContentLayout = findViewById(R.id.not_enough_content);
        mGoShopText = findViewById(R.id.text_go_shop);
        mTipText = findViewById(R.id.not_to_tip);
        mArrowImage = findViewById(R.id.image_arrow);
        // Starts at 180 degrees, the angle the title toggle uses when the content is hidden.
        mArrowImage.setRotation(180.0f);

        mTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reported on every tap, whether it expands or collapses the content.
                AnalyticsReporter.reportClickNotEnoughTitle();
                // The arrow follows the content: 0 degrees when it is shown, 180 when it is
                // hidden.
                if (mContentLayout.getVisibility() == GONE) {
                    mContentLayout.setVisibility(VISIBLE);
                    mArrowImage.setRotation(0.0f);
                } else {
                    mContentLayout.setVisibility(GONE);
                    mArrowImage.setRotation(180.0f);
                }
            }
        });

        mTipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() writes in the background; the view hides at once without waiting for the
                // write.
                SharedPreferences.Editor editor = XApp.getPrefs().edit();
                editor.putBoolean(PREF_KEY_SHOW, false);
                editor.apply();

                setVisibility(GONE);
            }
        });

        mGoShopText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing.
                if (mListener != null) {
                    mListener.onGoShop();
                }
            }
        });

        // 动态调整View的显示
        setVisibility(XApp.getPrefs().getBoolean(PREF_KEY_SHOW, true) ? VISIBLE : GONE);
    }
}
