/*
 * Posts a notification whose title and text come from the broadcast's "title" and "message"
 * extras. Tapping it opens MainActivity and dismisses it. A missing extra is passed on as null.
 */
package com.sytefen.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sytefen.android.R;
import com.sytefen.android.activity.MainActivity;

public class RemindReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("message");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        // The dedicated notification icon is used from Lollipop on, and the launcher icon on older
        // releases.
        builder.setSmallIcon(isLollipop ? R.mipmap.ic_notification : R.mipmap.ic_launcher);
        builder.setColor(context.getResources().getColor(R.color.pink_normal));
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);
        builder.setContentText(body);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // Uses the same notification ID 1 as AppNotificationReciever, so each post replaces the
        // notification that either receiver last showed.
        notificationManager.notify(1, builder.build());
    }
}
