/*
 * Builds PromptDialog subclasses, shows them at once and returns them for the caller to fill in.
 * Both subclasses give PromptDialog a flag that is true exactly when the context is not an
 * Activity. LaunchAppPromptDialog sends clicks on button_right and button_left to the listeners
 * set with setPositiveButton and setNegativeButton. It closes itself on any click that has no
 * listener.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.mobileqq.sb.czkeymap.view.PromptDialog;

/**
 * Ready-made prompt dialogs. Each factory shows its dialog before returning it; callers only fill
 * in texts and buttons. A context that is no Activity gets an overlay dialog.
 */
public class DialogFactoryLib {

    /**
     * The key-map update check's loading dialog.
     */
    public static DialogHandle showLoadingDialog(Context context) {
        DialogHandle dialog = new DialogHandle(context);
        dialog.setMessage(R.string.keymap_update_checking);
        dialog.setCancelable(false);
        // The dialog cannot be cancelled, so only the caller's dismiss on the returned handle
        // closes it.
        dialog.show();
        return dialog;
    }

    /**
     * Tells that saved key maps were cleared for the new version.
     */
    public static void showUpdateDialog(Context context) {
        // createPromptDialog has already shown the dialog, so these texts are set on a dialog that
        // is on screen.
        LaunchAppPromptDialog dialog = createPromptDialog(context);
        dialog.setMessage(R.string.keymap_update_done);
        // There is only a negative button; it closes the dialog and no one is told.
        dialog.setCancelText(R.string.dialog_ok);
    }

    /**
     * The update log could not be fetched: button_left retries, button_right clears all saved key
     * maps. Either click closes the prompt before the listener runs.
     */
    public static void showUpdatePrompt(Context context, View.OnClickListener listener) {
        LaunchAppPromptDialog dialog = createPromptDialog(context);
        dialog.setMessage(R.string.keymap_update_prompt);
        dialog.setCancelable(false);
        // Both buttons call the same listener, which receives the clicked view, so it must use
        // view.getId() (button_left for retry, button_right for clear) to tell them apart.
        dialog.setNegativeButton(R.string.keymap_update_retry, view -> {
            dialog.dismiss();
            listener.onClick(view);
        });
        dialog.setPositiveButton(R.string.keymap_update_clear, view -> {
            dialog.dismiss();
            listener.onClick(view);
        });
    }

    public static LaunchAppPromptDialog createPromptDialog(Context context) {
        LaunchAppPromptDialog dialog = new LaunchAppPromptDialog(context);
        dialog.show();
        return dialog;
    }

    public static LaunchAppPromptDialog createLaunchAppPromptDialog(Activity activity) {
        return createPromptDialog(activity);
    }

    public static class DialogHandle extends PromptDialog {
        DialogHandle(Context context) {
            // The flag is true exactly when the context is not an Activity.
            super(context, !(context instanceof Activity));
        }
    }

    /**
     * Prompt whose buttons each take their own click listener, which is handed the button.
     */
    public static class LaunchAppPromptDialog extends PromptDialog {
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        LaunchAppPromptDialog(Context context) {
            super(context, !(context instanceof Activity));
        }

        /**
         * A negative button that only closes the dialog.
         */
        public void setCancelText(int textId) {
            setNegativeButton(textId, view -> dismiss());
        }

        /**
         * Sets the button text through PromptDialog, then stores the listener that onClick runs
         * for button_left. A later call replaces the earlier listener.
         */
        public void setNegativeButton(int textId, View.OnClickListener listener) {
            setNegativeButton(textId);
            negativeListener = listener;
        }

        public void setPositiveButton(int textId, View.OnClickListener listener) {
            setPositiveButton(textId);
            positiveListener = listener;
        }

        @Override
        public void onClick(View view) {
            // Picks by view id: button_right gets the positive listener, button_left the negative
            // one, and any other view gets none.
            View.OnClickListener listener = view.getId() == R.id.button_right ? positiveListener
                    : view.getId() == R.id.button_left ? negativeListener : null;
            if (listener != null) {
                listener.onClick(view);
            } else {
                // With no listener the click just closes the dialog, so a button with no listener
                // set still dismisses it.
                dismiss();
            }
        }
    }
}
