package com.sytefen.android;

import a.r.b_2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import b.e.a.a.b.d.c_2;
import b.e.a.b.d_2;
import b.e.a.b.e_2;

import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.notification.AppNotificationReciever;

import java.util.Calendar;

public class App extends b_2 {

	public static Context appContext;

	public static Context getAppContext(){
		return appContext;
	}

	public final e_2 buildImageConfig( final Context context ) {
		final ActivityManager am = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
		// The memory class is in megabytes, and one eighth of it becomes the cache size in bytes:
		// a class of 64 gives 8,388,608.
		final int memCacheSize = 1048576 * am.getMemoryClass() / 8;
		final e_2.b_2 builder = new e_2.b_2( context );

		builder.v( new c_2( memCacheSize ) );

		return builder.t();
	}

	public final void scheduleDailyReminder() {

		// Get AlarmManager system service
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Intent for the receiver that runs when the alarm triggers
		Intent i = new Intent(this, AppNotificationReciever.class);

		// Create a PendingIntent to be triggered when the alarm goes off
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 666, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		long startTime = calendar.getTimeInMillis();
		// If today's noon has already passed, the first alarm moves to noon tomorrow. Milliseconds
		// are left as they were.
		if (System.currentTimeMillis() > startTime){
			startTime += AlarmManager.INTERVAL_DAY;
		}
		// The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
		// start, so the alarm is replaced rather than stacked.
		am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pi);

	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Must be set before the database helper and image loader are configured, since both are
        // given this context.
        appContext = getApplicationContext();
		HelperFactory.setDbHelper( appContext );
		d_2.f().g( buildImageConfig( appContext ) );
		scheduleDailyReminder();
	}

	@Override
	public void onTerminate() {
		HelperFactory.releaseDbHelper();
		super.onTerminate();
	}
}
