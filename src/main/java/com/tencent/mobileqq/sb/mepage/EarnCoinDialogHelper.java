/*
 * Shows a one-off dialog announcing a coin award, with the coin count, its money value at one
 * million coins per unit, and one of two images depending on the amount. The static helper builds
 * and shows it and swallows any failure.
 */
package com.tencent.mobileqq.sb.mepage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.sb.R;

import java.text.DecimalFormat;

public class EarnCoinDialogHelper {
  public static void showEarnCoinDialog(Context context, int coinAmount) {
    // Any exception while building or showing the dialog is dropped, so the caller sees no failure
    // and no dialog appears.
    try {
      EarnCoinDialog dialog = new EarnCoinDialog(context, coinAmount);
      dialog.show();
    } catch (Exception ex) {

    }
  }

  static class EarnCoinDialog extends Dialog {
    ImageView moreCoinImage;
    ImageView lessCoinImage;
    TextView coinCountView;
    TextView moneyCountView;
    int coinAmount;

    EarnCoinDialog(Context context, int coinAmount) {
      super(context);
      this.coinAmount = coinAmount;
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //noinspection ConstantConditions
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      setContentView(R.layout.dialog_earn_coin);
      moreCoinImage = findViewById(R.id.image_more_coin);
      lessCoinImage = findViewById(R.id.image_less_coin);
      coinCountView = findViewById(R.id.text_coin_count);
      moneyCountView = findViewById(R.id.text_money_count);
      // Amounts above 500 show the larger image: 10000 gets it, while 500 and below get the
      // smaller one.
      if(coinAmount > 500){
        moreCoinImage.setVisibility(View.VISIBLE);
        lessCoinImage.setVisibility(View.GONE);
      }else{
        moreCoinImage.setVisibility(View.GONE);
        lessCoinImage.setVisibility(View.VISIBLE);
      }
      coinCountView.setText(String.valueOf(coinAmount));
      double money = coinAmount / 1000000.00;
      // The pattern has no required integer digit, so 500 coins, worth 0.0005, print as .0005.
      DecimalFormat format = new DecimalFormat("#.#####");
      moneyCountView.setText(format.format(money));
      TextView okTextView = findViewById(R.id.text_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }
}
