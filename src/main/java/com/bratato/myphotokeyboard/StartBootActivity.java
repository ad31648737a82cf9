/*
 * Runs without any UI and finishes itself at the end of onCreate. It resets the dictionary-loaded
 * flag, sets up Utils static state, restarts the alarm when "isSelectedAll" is saved, and
 * schedules the notification alarm. It then fills Utils.SuggestionWords from contact names and the
 * user dictionary, and starts background loads of the selected language's dictionary and backup
 * files. Every step reads paths and settings from Utils static fields, so Utils.setStaticVariables
 * has to run before them.
 */
package com.bratato.myphotokeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import com.asynctasks.AppendDictionary;
import com.asynctasks.DictionaryLoad;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Calendar;

public class StartBootActivity extends Activity
{
	
	/**
	 * Reassigned on every onCreate, so it refers to the most recent instance.
	 */
	public static StartBootActivity act;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.dictionaryisLoad = false;

		act = this;
		Utils.setStaticVariables(this);
		SharedPreferences sharedPref = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE);
	       // isFromBoot is set before startAlarm runs when the saved "isSelectedAll" flag is true.
	       if(sharedPref.getBoolean("isSelectedAll", false)){
	    	   Utils.isFromBoot=true;
	    	   Utils.startAlarm(this);
	       }
		NotificationSet();
		try
		{
			getMobileData();
			try
			{
				// The base name is the text before the first "(" if there is one, otherwise before
				// the first "."; "English(US).txt" gives "English" and "French.txt" gives
				// "French". A name with neither makes substring throw, and the outer catch takes
				// it.
				String name = Utils.langueges.get(Utils.selectedLang);
				
				if (name.contains("("))
				{
					name = name.substring(0, name.indexOf("(", 0));
				}
				else
				{
					name = name.substring(0, name.indexOf(".", 0));
				}
				
				// The main dictionary sits under rootPath/dictionaries, while the backup path
				// below appends the name directly to backupPath with no separator added.
				File f = new File(Utils.rootPath + "/dictionaries/" + name + ".txt");
				Log.d("main", "file exist? " + f.exists() + "  FilePAth: " + f.getAbsolutePath());
				if (f.exists())
				{
					// On Honeycomb and later both tasks go to the thread pool, so the two loads
					// can run in parallel instead of queuing on the serial default executor.
					if (Utils.isUpHoneycomb)
					{
						new DictionaryLoad(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, f);
					}
					else
					{
						new DictionaryLoad(getApplicationContext()).execute(f);
					}
				}
				
				File file = new File(Utils.backupPath + name + ".txt");
				if (file.exists())
				{
					if (Utils.isUpHoneycomb)
					{
						new AppendDictionary(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
					}
					else
					{
						new AppendDictionary(getApplicationContext()).execute(file);
					}
				}
			}
			catch (NumberFormatException e)
			{
				Log.d("main", "Numberformat exception");
			}
		}
		catch (Exception e)
		{
			
		}
		// Reached whether or not the steps above threw an Exception, so the activity closes right
		// after its work is started.
		finish();
	}
	
	
	/**
	 * Adds each space-separated word of every contact display name, then of every user-dictionary
	 * word, to Utils.SuggestionWords, skipping words already there; "Ann Lee" adds "Ann" and
	 * "Lee". Consecutive spaces give an empty token, which is added like any other. Each query has
	 * its own try block, so a failure while reading contacts still lets the user dictionary be
	 * read, and each cursor is closed in its finally block.
	 */
	public void getMobileData()
	{
		Cursor cur = null;
		try
		{
			ContentResolver cr = getContentResolver();
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			if (cur.getCount() > 0)
			{
				while (cur.moveToNext())
				{
					String name =
							cur.getString(cur.getColumnIndex(ContactsContract.Contacts
									.DISPLAY_NAME));
					if (name.contains(" "))
					{
						String[] splitdata = name.split(" ");
						
						for (int i = 0; i < splitdata.length; i++)
						{
							if (!Utils.SuggestionWords.contains(splitdata[i])) Utils.SuggestionWords.add(splitdata[i]);
						}
						
					}
					else
					{
						
						if (!Utils.SuggestionWords.contains(name)) Utils.SuggestionWords.add(name);
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cur != null) cur.close();
		}
		Cursor cursor = null;
		try
		{
			Uri dic = android.provider.UserDictionary.Words.CONTENT_URI;
			cursor = getContentResolver().query(dic, null, null, null, null);
			
			while (cursor.moveToNext())
			{
				String word = cursor.getString(cursor.getColumnIndex(android.provider.UserDictionary.Words
						.WORD));
				if (word.contains(" "))
				{
					String[] splitdata = word.split(" ");
					
					for (int i = 0; i < splitdata.length; i++)
					{
						if (!Utils.SuggestionWords.contains(splitdata[i])) Utils.SuggestionWords.add(splitdata[i]);
					}
				}
				else
				{
					if (!Utils.SuggestionWords.contains(word)) Utils.SuggestionWords.add(word);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition(0, 0);
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		overridePendingTransition(0, 0);
		
	}
	
	
	/**
	 * Initialises the ImageLoader singleton with below-normal thread priority and one cached size
	 * per image in memory. Disc cache file names are MD5-hashed, and tasks run last-in-first-out,
	 * so the most recent request loads first.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
		
	}

	/**
	 * Does nothing unless a portrait or landscape photo is set. Cancelling with an equal
	 * PendingIntent (same service, request code 0) replaces any earlier schedule instead of adding
	 * a second one. With fiveminNofication the first fire time is
	 * iferaseNoficationThenCallMilliSecond; otherwise it is the stored portrait time plus
	 * sevendayMillisecond. Either way the alarm repeats daily.
	 */
	private void NotificationSet() {
			
		Log.v("SetAlaram", "Set notification");
		if(Utils.isPhotoSet || Utils.isLandScapePhotoSet){
		if (Utils.fiveminNofication) {
			Utils.isComeFromBootingActivity = false;
			Log.v("FiveMin", "Set notification");
			Intent notificationIntent = new Intent(getApplicationContext(), ShowNotification.class);
			final PendingIntent contentIntent = PendingIntent.getService(
					getApplicationContext(), 0, notificationIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(contentIntent);

			am.setRepeating(AlarmManager.RTC_WAKEUP, Utils.iferaseNoficationThenCallMilliSecond,
					AlarmManager.INTERVAL_DAY, contentIntent);
		} else {
			Log.v("SevenDay", "Set notification");
			Utils.isComeFromBootingActivity = false;
			Intent notificationIntent = new Intent(getApplicationContext(),
					ShowNotification.class);
			final PendingIntent contentIntent = PendingIntent.getService(
					getApplicationContext(), 0, notificationIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(contentIntent);

			Calendar calendar = Calendar.getInstance();
			// If the stored time plus the offset lands on a day at 15:42, the three set calls move
			// it to HourNotification:MinuteNotification:SecondNotification of that same day, which
			// can be earlier than 15:42.
			calendar.setTimeInMillis(Utils.afterthisdayShowNotificationForPotrait + Utils.sevendayMillisecond);

			calendar.set(Calendar.HOUR_OF_DAY, Utils.HourNotification);
			calendar.set(Calendar.MINUTE, Utils.MinuteNotification);
			calendar.set(Calendar.SECOND, Utils.SecondNotification);
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, contentIntent);
		}}
	}
	
}
