/*
 * Shows a dialog without a title that suggests NoAdActivity; showSuggestion creates and shows it.
 * The listener is static, so one registration serves every instance until it is replaced.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.NoAdActivity;

/**
 * Dialog offering NoAdActivity. Both buttons dismiss it; "not now" then tells the listener.
 */
public class SuggestNoADDialog extends Dialog {
    private static final String TAG = "SuggestNoADDialog";
    /**
     * Static, so it is shared by every dialog, including ones shown after it was set.
     */
    private static OnSuggestListener sListener;

    public interface OnSuggestListener {
        void onConfirm();
    }

    private View mContentLayout;
    private View mBuyNowView;
    private View mNotNowView;

    public SuggestNoADDialog(@NonNull Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_suggest_no_ad);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);

        mContentLayout = findViewById(R.id.layout_content_1);
        // Made visible whatever the layout declares.
        mContentLayout.setVisibility(View.VISIBLE);

        mBuyNowView = findViewById(R.id.text_buy_now);
        mBuyNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, NoAdActivity.class);
                // Started from the button's context before the dialog is dismissed.
                context.startActivity(intent);

                dismiss();
            }
        });

        mNotNowView = findViewById(R.id.text_not_now);
        mNotNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (sListener != null) {
                    sListener.onConfirm();
                }
            }
        });
    }

    public static void showSuggestion(Context context) {
        // A null context shows nothing and reports nothing.
        if (context == null) {
            return;
        }

        SuggestNoADDialog dialog = new SuggestNoADDialog(context);
        dialog.show();
    }

    public static void setSuggestListener(OnSuggestListener listener) {
        sListener = listener;
    }
}
