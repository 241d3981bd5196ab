/*
 * Posts one notification for a regimen reminder set for today for the signed-in user, when a
 * broadcast arrives. The weekday becomes a Monday-based index, and the AppNotification table is
 * queried by user, type and day. The last row returned gives an entity ID, which is looked up as a
 * Regimen whose title becomes the notification text. Nothing is posted when no reminder matches or
 * the regimen row is missing, and SQL errors are printed and swallowed.
 */
package com.sytefen.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.data.UserSession;

import com.sytefen.android.R;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.AppNotification;
import com.sytefen.android.database.model.Regimen;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppNotificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        try {
            // Monday-based day index (0 = Monday, 6 = Sunday)
            int day = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting MONDAY (2) gives
            // Monday 0 through Saturday 5, and Sunday gives 1 - 2 = -1, which wraps to 6.
            if (day == -1) {
                day = 6;
            }

            // Get the current user's weekly reminders for today
            QueryBuilder<AppNotification, Integer> appNotificationQueryBuilder = HelperFactory.getDbHelper().getAppNotificationDao().queryBuilder();
            // A row must match all three conditions: it belongs to the current user, it is a
            // weekly regimen reminder, and its day column equals today's Monday-based 0 to 6
            // index.
            appNotificationQueryBuilder.where().eq("user_id", UserSession.getInstance(context).getUserId()).and().eq("notificationType", AppNotification.TYPE_REGIMEN_WEEK).and().eq("day", day);

            List<AppNotification> appNotificationList = HelperFactory.getDbHelper().getAppNotificationDao().query(appNotificationQueryBuilder.prepare());

            if (appNotificationList.isEmpty()) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // When several reminders match, only the last row of the result is shown and the
            // others are not posted.
            AppNotification appNotification = appNotificationList.get(appNotificationList.size() - 1);
            Regimen regimen = HelperFactory.getDbHelper().getRegimenDao().queryForId(appNotification.getEntityId());
            if (regimen == null) {
                return;
            }

            String title = context.getString(R.string.regimen_notification_title);
            String body = regimen.getTitle();

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
            // and updates it on each post.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            builder.setSmallIcon(isLollipop ? R.mipmap.ic_notification : R.mipmap.ic_launcher);
            builder.setColor(context.getResources().getColor(R.color.pink_normal));
            builder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
            builder.setContentText(body);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // ID 1 is the same one RemindReciever posts with, so a new post replaces whichever of
            // the two notifications is showing.
            notificationManager.notify(1, builder.build());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
