/*
 * Shows a dialog-style screen asking the user to allow permissions, with its button disabled
 * during a six-second countdown. Pressing the button finishes the screen and posts an EmptyHolder
 * on EventBus, which AddGmsActivity handles by requesting the permissions. Back presses and
 * outside touches are ignored, so the button is the only way out.
 */
package com.tencent.mobileqq.sb.mepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.Holders;

import np.ActivityGuard;

import org.greenrobot.eventbus.EventBus;

public class AddGmsAlertActivity extends AppCompatActivity {
   private int countdown;
   private TextView knowButton;
   private Handler handler;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      ActivityGuard.guard(this);
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.prompt_permissions_dialog);
      setFinishOnTouchOutside(false);
      knowButton = this.findViewById(R.id.btn_i_know);
      knowButton.setOnClickListener(view -> {
         finish();
         EventBus.getDefault().post(new Holders.EmptyHolder());
      });
      handler = new Handler(getMainLooper());
      // Starting at 6, the label counts 6 down to 1 at one-second ticks; the tick that reaches 0
      // enables the button.
      countdown = 6;
      updateCountdown();
   }

   private void updateCountdown() {
      if (countdown > 0) {
         knowButton.setEnabled(false);
         knowButton.setText(getResources().getString(R.string.prompt_allow_permissions_iknow_time, String.valueOf(countdown)));
         knowButton.setTextColor(getResources().getColor(R.color.black222));
         // countdownTick is removed in onDestroy, so no tick runs on a destroyed activity.
         handler.postDelayed(countdownTick, 1000);
      }
   }

   /**
    * Empty on purpose, so back cannot dismiss the prompt before the user confirms.
    */
   @Override
   public void onBackPressed() {
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      handler.removeCallbacks(countdownTick);
   }

   private Runnable countdownTick = new Runnable() {
      @Override
      public void run() {
         // Each tick lowers the count. Above zero it shows the next number, and at zero it
         // restores the plain label and enables the button.
         countdown--;
         if (countdown > 0) {
            updateCountdown();
         } else {
            knowButton.setText(R.string.prompt_allow_permissions_iknow);
            knowButton.setTextColor(getResources().getColor(R.color.white));
            knowButton.setEnabled(true);
         }
      }
   };
}
