/*
 * Wraps a non-cancelable Dialog that shows a spinning CircularView with a line of text.
 * showLoading starts the spinner together with the dialog, and dismissLoading stops it before
 * dismissing.
 */
package com.tencent.mobileqq.sb.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.view.CircularView;

public class LoadingDialog {

    CircularView mProgressView;
    Dialog mDialog;

    public LoadingDialog(Context context, String loadingText) {
        View loadingDialogView = LayoutInflater.from(context)
                .inflate(R.layout.loading_dialog_view, null);

        LinearLayout dialogLayout = loadingDialogView.findViewById(R.id.dialog_view);

        mProgressView = loadingDialogView.findViewById(R.id.circularring);
        TextView textView = loadingDialogView.findViewById(R.id.loading_text);
        textView.setText(loadingText);

        mDialog = new Dialog(context, R.style.loading_app_dialog);
        // This also blocks the back key; setCancelable below can turn dismissal back on.
        mDialog.setCancelable(false);//点击外部不可dismiss
        // Only the dialog_view layout from the inflated view becomes the content, filling the
        // window.
        mDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    /**
     * startAnimation here pairs with stopAnimation in dismissLoading.
     */
    public void showLoading() {
        mDialog.show();
        mProgressView.startAnimation();
    }

    public void dismissLoading() {
        try {
            // Does nothing when the dialog is not showing, so repeated calls have no effect; any
            // exception from stopping or dismissing is swallowed.
            if (mDialog != null && mDialog.isShowing()) {
                mProgressView.stopAnimation();
                mDialog.dismiss();//如果传入了无效的View,或者很多无法预知的错误
            }
        } catch (Exception e) {

        }

    }

}
