/*
 * Singleton broadcast receiver that handles taps on the notifications FirebaseMsgService posts. It
 * acts only when the action is ACTION_JUMP and the extra equals TOKEN; on a match it removes
 * notification 100 and hands the intent extras to JumpRouter, which picks and opens the target.
 * register must run before a tap can be delivered, and unregister pairs with it on the same
 * context.
 */
package com.tencent.mobileqq.sb.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.UUID;

public class JumpReceiver extends BroadcastReceiver {
    public static final String ACTION_JUMP = "com.tencent.mobileqq.sb.fcm.ACTION_JUMP";
    static final String EXTRA_TOKEN = "com.tencent.mobileqq.sb.fcm.EXTRA_TOKEN";
    /**
     * Created once per class load, so a notification posted before a process restart carries an
     * old value and fails the check in onReceive.
     */
    static final String TOKEN = UUID.randomUUID().toString();
    private static volatile JumpReceiver sharedInstance;

    private JumpReceiver(){}
    /**
     * Double-checked locking on the volatile field gives every caller the same instance, which
     * register and unregister depend on.
     */
    public static JumpReceiver getInstance(){
        if(sharedInstance == null){
            synchronized (JumpReceiver.class) {
                if(sharedInstance == null){
                    sharedInstance = new JumpReceiver();
                }
            }
        }
        return sharedInstance;
    }

    public void register(Context context){
        // Only this app sends it (its notifications' PendingIntents), so it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, new IntentFilter(ACTION_JUMP), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, new IntentFilter(ACTION_JUMP));
        }
    }

    public void unregister(Context context){
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_JUMP.equals(intent.getAction()) && TOKEN.equals(intent.getStringExtra(EXTRA_TOKEN))){
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(100);
            JumpRouter.getInstance().readTarget(intent.getExtras());
            JumpRouter.getInstance().launch(context);
        }
    }
}
