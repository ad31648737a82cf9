/*
 * Trampoline activity that resets the stored nCount to 0 and mNotifId to 100 and removes the
 * launcher badge. It then opens the Play Store details page for the package in the packName extra,
 * records the open with Parse analytics, and finishes at once.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.teldarel.notification.count.ShortcutBadger;
import com.parse.ParseAnalytics;

public class PlayStroreActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("nCount", 0);
		edit.putInt("mNotifId", 100);
		edit.commit();
		ShortcutBadger.with(this).remove();
		Intent browserIntent =new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ getIntent().getStringExtra("packName")));
		startActivity(browserIntent);
		ParseAnalytics.trackAppOpenedInBackground(getIntent());
		finish();
	}
}
