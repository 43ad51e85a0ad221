/*
 * Turns each incoming FCM message that carries a notification payload into a local notification
 * whose tap sends a broadcast to JumpReceiver. The message's own data travels as extras of that
 * broadcast intent, together with the JumpReceiver token, so JumpRouter can later read a url or
 * class key from it. Messages without a notification payload post nothing, and new registration
 * tokens are only logged.
 */
package com.tencent.mobileqq.sb.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.mobileqq.sb.R;

public class FirebaseMsgService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating the "fcm" channel again on
        // later messages does not add a second one with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm", "fcm", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            // toIntent carries the message's data as extras, which is where JumpRouter.readTarget
            // later looks for url or class.
            Intent intent = remoteMessage.toIntent();
            intent.setAction(JumpReceiver.ACTION_JUMP);
            intent.setPackage(getPackageName());
            // The token must equal JumpReceiver.TOKEN in the receiving process, or onReceive
            // ignores the broadcast.
            intent.putExtra(JumpReceiver.EXTRA_TOKEN, JumpReceiver.TOKEN);
            // Request code 100 and notification id 100 are fixed, so a newer message replaces the
            // earlier notification; JumpReceiver cancels id 100 on tap.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm");
            builder.setContentTitle(notification.getTitle());
            builder.setContentText(notification.getBody());
            builder.setSmallIcon(R.drawable.ic_octopus_small);
            builder.setContentIntent(contentIntent);
            manager.notify(100, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "onNewToken:" + token);
    }
}
