/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field and hands it to the database helper factory. It initializes the shared image loader
 * with a memory cache sized from the device's memory class, and registers a daily alarm at noon.
 * onCreate assigns the static context first, because the alarm's PendingIntent is built from it.
 * onTerminate releases the database helper before delegating to the superclass.
 */
package com.sytefen.android;

import androidx.multidex.MultiDexApplication;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.notification.AppNotificationReciever;

import java.util.Calendar;

public class App extends MultiDexApplication {

	/**
	 * Assigned in onCreate; reads before that return null.
	 */
	public static Context appContext;

	public static Context getAppContext(){
		return appContext;
	}

	public final ImageLoaderConfiguration buildImageConfig( final Context context ) {
		final ActivityManager am = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
		// One eighth of the per-app memory limit, in bytes. A memory class of 192 MB gives 192 *
		// 1048576 / 8 = 25165824 bytes for the LRU cache.
		final int memCacheSize = 1048576 * am.getMemoryClass() / 8;
		final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder( context );

		builder.memoryCache( new LruMemoryCache( memCacheSize ) );

		return builder.build();
	}

	public final void scheduleDailyReminder() {

		// Get AlarmManager system service
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Intent for the receiver that runs when the alarm triggers
		Intent i = new Intent(this, AppNotificationReciever.class);

		// Create a PendingIntent to be triggered when the alarm goes off
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 666, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// Today's date at 12:00:00 in the default time zone. Milliseconds keep the value they had
		// at the current moment.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		long startTime = calendar.getTimeInMillis();
		// If noon has already passed, the first alarm moves to tomorrow. At 14:30 startTime
		// becomes tomorrow 12:00; at 09:00 it stays today 12:00.
		if (System.currentTimeMillis() > startTime){
			startTime += AlarmManager.INTERVAL_DAY;
		}
		// The fixed request code 666 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
		// every start, so AlarmManager replaces the earlier alarm instead of adding another.
		am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pi);

	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Must come before the following lines, which pass it on, and before
        // scheduleDailyReminder, which builds its PendingIntent from it.
        appContext = getApplicationContext();
		HelperFactory.setDbHelper( appContext );
		ImageLoader.getInstance().init( buildImageConfig( appContext ) );
		scheduleDailyReminder();
	}

	@Override
	public void onTerminate() {
		HelperFactory.releaseDbHelper();
		super.onTerminate();
	}
}
