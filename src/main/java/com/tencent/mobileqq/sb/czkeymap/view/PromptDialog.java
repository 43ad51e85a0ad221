/*
 * The constructor inflates the layout, finds the title, message and three button views, and routes
 * all three button clicks through onClick, which maps the clicked view to a DialogInterface button
 * constant. The setters fill in text and reveal views, so they may only be called after
 * construction, because that is where the views are found. The dialog keeps one listener, and its
 * presence decides whether a click closes the dialog or is only reported.
 */
package com.tencent.mobileqq.sb.czkeymap.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mobileqq.sb.czkeymap.R;

/**
 * Message dialog with up to three buttons: negative (left), neutral (middle) and positive
 * (right). A button shows only once its text is set. A click reports BUTTON_NEGATIVE,
 * BUTTON_NEUTRAL or BUTTON_POSITIVE to the listener, which dismisses the dialog itself; with no
 * listener the click just dismisses. Overlay dialogs (shown over a game, without an Activity) use
 * an application-overlay window.
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView neutralButton;
    private TextView positiveButton;
    private DialogInterface.OnClickListener buttonClickListener;

    public PromptDialog(Context context, boolean overlay) {
        super(context);
        // The title feature must be dropped before setContentView, because a window rejects
        // feature requests once its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.keymap_prompt_dialog);
        if (overlay) {
            // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, and older releases
            // take TYPE_SYSTEM_ALERT. Either type needs the overlay permission, or showing the
            // dialog fails.
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        titleView = findViewById(R.id.prompt_title);
        messageView = findViewById(R.id.prompt_message);
        negativeButton = findViewById(R.id.button_left);
        neutralButton = findViewById(R.id.button_middle);
        positiveButton = findViewById(R.id.button_right);
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        // Unlike the message, the title view is also made visible here, so the title shows only
        // after this call.
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(int textId) {
        showButton(negativeButton, getContext().getString(textId));
    }

    public void setNeutralButton(int textId) {
        showButton(neutralButton, getContext().getString(textId));
    }

    public void setPositiveButton(int textId) {
        showButton(positiveButton, getContext().getString(textId));
    }

    public void setPositiveButton(String text) {
        showButton(positiveButton, text);
    }

    /**
     * Shared by every button setter. The text is set before the view is revealed, so a button
     * never appears empty, and calling it again only replaces the text.
     */
    private void showButton(TextView button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the positive and negative buttons counts as neutral. Only the three
        // buttons register this listener, so that case is the middle one.
        int which;
        if (view == positiveButton) {
            which = DialogInterface.BUTTON_POSITIVE;
        } else if (view == negativeButton) {
            which = DialogInterface.BUTTON_NEGATIVE;
        } else {
            which = DialogInterface.BUTTON_NEUTRAL;
        }
        // With a listener the dialog stays open until the listener dismisses it. For example, a
        // right-button click passes which = BUTTON_POSITIVE (-1).
        if (buttonClickListener != null) {
            buttonClickListener.onClick(this, which);
        } else {
            dismiss();
        }
    }
}
