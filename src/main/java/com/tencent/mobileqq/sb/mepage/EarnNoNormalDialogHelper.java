/*
 * Groups the spin page's simple prompts: no spins left, not enough balance, withdrawal done, watch
 * the whole video, network error and withdrawal confirmation. Each public show method builds one
 * private Dialog subclass and shows it inside a try that drops every exception, so a failed show
 * just leaves nothing on screen. All the dialogs share one setup: no title, a transparent window
 * background so the layout's own shape shows, and a text_ok view that dismisses. The two withdraw
 * dialogs run the caller's listener before dismissing.
 */
package com.tencent.mobileqq.sb.mepage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;

public class EarnNoNormalDialogHelper {
  public static void showNoSpinDialog(Context context) {
    try {
      NoSpinDialog dialog = new NoSpinDialog(context);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  public static void showNotEnoughDialog(Context context) {
    try {
      NotEnoughDialog dialog = new NotEnoughDialog(context);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  /**
   * The listener runs before the dialog dismisses; null is allowed, and then OK only closes the
   * dialog.
   */
  public static void showWithdrawOkDialog(Context context,
                                          View.OnClickListener clickListener) {
    try {
      WithdrawOKDialog dialog = new WithdrawOKDialog(context, clickListener);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  public static void showWatchFullVideoDialog(Context context) {
    try {
      WatchFullVideoDialog dialog = new WatchFullVideoDialog(context);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  public static void showNetworkErrorDialog(Context context) {
    try {
      NetworkErrorDialog dialog = new NetworkErrorDialog(context);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  /**
   * cashAmount and email fill the two format arguments of the confirm_tip string, in that order.
   */
  public static void showWithdrawConfirmDialog(Context context,
                                               String cashAmount,
                                               String email,
                                               View.OnClickListener okClickListener) {
    try {
      WithdrawConfirmDialog dialog = new WithdrawConfirmDialog(context, cashAmount, email, okClickListener);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  /**
   * Shown by the spin page's canSpin when no spins are left.
   */
  private static class NoSpinDialog extends Dialog {
    protected NoSpinDialog(Context context) {
      super(context);
      // requestWindowFeature has to come before setContentView, or the platform throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_no_spin);
      TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }

  private static class NotEnoughDialog extends Dialog {
    protected NotEnoughDialog(Context context) {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_not_enough);
      TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }

  /**
   * Shown by canSpin when isNetworkAvailable returns false; OK only dismisses.
   */
  private static class NetworkErrorDialog extends Dialog {
    protected NetworkErrorDialog(Context context) {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_network_error);
      TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }

  private static class WithdrawOKDialog extends Dialog {

    protected WithdrawOKDialog(Context context, final View.OnClickListener clickListener) {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_withdraw);
      final TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The caller's action runs first, then the dialog closes whatever that action did.
          if (clickListener != null) clickListener.onClick(v);
          dismiss();
        }
      });
    }
  }

  /**
   * Shown when a rewarded video closes before completion, so no coins were granted.
   */
  private static class WatchFullVideoDialog extends Dialog {
    protected WatchFullVideoDialog(Context context) {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_watch_full);
      TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }

  private static class WithdrawConfirmDialog extends Dialog {
    protected WithdrawConfirmDialog(Context context,
                                    String cashAmount,
                                    String email,
                                    final View.OnClickListener okClickListener) {
      super(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_confirm_withdraw);
      TextView tipTextView = findViewById(R.id.text_confirm_tip);
      tipTextView.setText(context.getString(R.string.confirm_tip, cashAmount, email));
      final TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only OK runs the caller's action; the cancel view just dismisses.
          if (okClickListener != null) okClickListener.onClick(v);
          dismiss();
        }
      });
      final TextView cancelTextView = findViewById(R.id.text_cancel);
      cancelTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }
}
