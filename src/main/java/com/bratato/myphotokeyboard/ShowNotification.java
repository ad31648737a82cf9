/*
 * Service that polls every 2 seconds, on the Timer thread, until this app's input method is both
 * enabled and the default. It then posts a notification that opens ChoosePhotoActivity with
 * NotificationFlg set, and vibrates. It also schedules itself through AlarmManager to start again
 * later and daily after that, stores the next time in preferences, and stops both itself and its
 * timer. unsetAlarm cancels that daily alarm.
 */
package com.bratato.myphotokeyboard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class ShowNotification extends Service {

	private static final String TAG = "ShowNotification";
	private Timer mTimer;

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		// The first poll runs 2000 ms after creation, then every 2000 ms on the Timer's own
		// background thread.
		mTimer.schedule(timerTask, 2000, 2000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			PhotoNotification();
			Log.e("Log", "Running");
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void PhotoNotification(){
		if(KeyboardIsEnabled() && KeyboardIsSet()){
			Intent mainIntent = new Intent(this, ChoosePhotoActivity.class);
			mainIntent.putExtra("NotificationFlg", true);
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and refreshes its
			// NotificationFlg extra.
			Notification noti = new NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setContentIntent(	PendingIntent.getActivity(this, 0,
							mainIntent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(getResources().getString(R.string.photosetNotificationText))
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.icon)
					.setTicker(getResources().getString(R.string.app_name))
					.setWhen(System.currentTimeMillis()).build();
			notificationManager.notify(Utils.Noti_ID, noti);
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 400 milliseconds
			v.vibrate(400);

			Intent notificationIntent = new Intent(getApplicationContext(), ShowNotification.class);
			// Targets this service with request code 0, the same pair that unsetAlarm builds, so
			// unsetAlarm can cancel the alarm set below.
			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			SharedPreferences prefs = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(contentIntent);
			// The first alarm fires Utils.onDayMilisecond from now and then repeats every
			// AlarmManager.INTERVAL_DAY. RTC_WAKEUP wakes the device for it.
			Utils.iferaseNoficationThenCallMilliSecond = System.currentTimeMillis() + Utils.onDayMilisecond;
			am.setRepeating(AlarmManager.RTC_WAKEUP,Utils.iferaseNoficationThenCallMilliSecond, AlarmManager.INTERVAL_DAY, contentIntent);
			// The stored time is recomputed from a new currentTimeMillis, so it can be a few
			// milliseconds later than the alarm time.
			edit.putLong("tomorrowMili", System.currentTimeMillis() + Utils.onDayMilisecond);
			edit.putBoolean("fiveMinNoti", true);
			if (Utils.isUpHoneycomb) {
				edit.apply();
			}
			edit.commit();
			Utils.setStaticVariables(getApplicationContext());
			// stopService ends the service and mTimer.cancel stops further polls. The run in
			// progress still finishes normally.
			stopService(new Intent(getApplicationContext(), ShowNotification.class));
			mTimer.cancel();
			Log.i(TAG, "Notification created");
		}
	}

	public void unsetAlarm(){
		Intent myIntent = new Intent(getApplicationContext(), ShowNotification.class);
		PendingIntent notifyIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(notifyIntent);
		Log.v("StopAlaram", "cancelling notification");
	}

	/**
	 * Looks for the package name anywhere in the string form of the enabled input-method list, so
	 * any entry whose text contains the name counts as enabled.
	 */
	private boolean KeyboardIsEnabled() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		String list = im.getEnabledInputMethodList().toString();
		// check if keyboard is enabled
		if (list.contains(getApplicationContext().getPackageName())) {
			return true;
		} else
			return false;
	}

	private boolean KeyboardIsSet() {
		// DEFAULT_INPUT_METHOD holds a flattened component name. unflattenFromString returns null
		// for an id without a slash, which matches nothing and yields false.
		String id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// check if keyboard is selected
		ComponentName defaultInputMethod = ComponentName.unflattenFromString(id);
		ComponentName myInputMethod = new ComponentName(getApplicationContext(), SimpleIME.class);
		if (myInputMethod.equals(defaultInputMethod)) {
			return true;
		} else
			return false;
	}
}
