/*
 * Detail screen for one theme package. The screen starts loading screenshots when it is created
 * and pages them in through the String[] callback. On every resume it checks whether the package
 * is installed. If installed, it lists the package's themes folder and shows a grid and a "select
 * all" button; if not, it shows a store button. Choosing a theme or "select all" writes the
 * package as the keyboard's theme source into the shared theme prefs through savePack, commits,
 * and then notifies the keyboard; "select all" also starts the rotation alarm.
 */
package com.onlineViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.Utils;
import com.online.OnlineSubThemeAdapter;
import com.online.OnlineThemeModel;
import com.online.PrefetchData;
import com.online.onDataLoad;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One online theme: pages its screenshots from the server. When its theme pack is installed the
 * pack's themes can be applied one by one or all in turn; otherwise the store page is offered.
 */
public class OnlineViewPagerActivity extends Activity implements onDataLoad, View.OnClickListener {
	/**
	 * Taken from the launching intent; it is both the package that is checked for and the one that
	 * is saved as the theme source.
	 */
	String packName;
	ViewPager pager;
	GridView gvSubThemes;
	OnlineSubThemeAdapter subThemeAdapter;
	ArrayList<String> subThemes = new ArrayList<String>();
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_view_pager);
		packName = getIntent().getStringExtra("packName");
		prefs = getSharedPreferences(Utils.THEME_PREFS, Context.MODE_MULTI_PROCESS);
		((TextView) findViewById(R.id.tv_theme_name)).setText(getIntent().getStringExtra("themeName"));
		pager = (ViewPager) findViewById(R.id.vp_screenshots);
		gvSubThemes = (GridView) findViewById(R.id.gv_sub_themes);
		findViewById(R.id.btn_select_all).setOnClickListener(this);
		findViewById(R.id.btn_get_theme).setOnClickListener(this);
		gvSubThemes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selected = subThemes.get(position);
				// The package settings and the chosen theme are committed in a single commit,
				// before the broadcast.
				SharedPreferences.Editor edit = savePack();
				edit.putString("selectedTheme", selected);
				edit.putBoolean("isSelectedAll", false);
				edit.commit();
				subThemeAdapter.setSelectedItem(selected);
				// saved first: the keyboard re-reads THEME_PREFS on this broadcast
				sendBroadcast(new Intent("OUT_KEYBOARD_THEME_CHANGED"));
			}
		});
		// The results come back through onlistLoaded(String[]), or through isInternetAvailable
		// when there is no network.
		new PrefetchData(this, packName, null).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checked again on return, as the user may have installed the pack from the store meanwhile
		showPack();
	}

	/**
	 * The adapter is rebuilt on every resume so the grid reflects both the install state and the
	 * keyboard's current selection.
	 */
	private void showPack() {
		boolean installed;
		subThemes.clear();
		try {
			// getPackageInfo throws when the package is missing, which skips the listing and marks
			// the package as not installed.
			getPackageManager().getPackageInfo(packName, 0);
			installed = true;
			for (String file : createPackageContext(packName, 0).getAssets().list("themes"))
				subThemes.add("themes/" + file);
		} catch (Exception e) {
			installed = false;
		}
		// The grid highlights a selection only when the keyboard currently uses this same package;
		// otherwise nothing is marked.
		boolean isThisPack = !prefs.getBoolean("staticTheme", true) && packName.equals(prefs.getString("packName", ""));
		subThemeAdapter = new OnlineSubThemeAdapter(this, subThemes, isThisPack ? prefs.getString("selectedTheme", "") : "",
				isThisPack && prefs.getBoolean("isSelectedAll", false), packName);
		gvSubThemes.setAdapter(subThemeAdapter);
		// The grid and "select all" button replace the store button once the package is installed.
		gvSubThemes.setVisibility(installed ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_select_all).setVisibility(installed ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_get_theme).setVisibility(installed ? View.GONE : View.VISIBLE);
	}

	/**
	 * The keyboard's theme source becomes this pack's "themes" folder.
	 */
	private SharedPreferences.Editor savePack() {
		// The editor is returned uncommitted, so the caller must add its own keys and commit; the
		// static Utils flags change immediately, though.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("staticTheme", false);
		edit.putString("packName", packName);
		edit.putString("folderName", "themes");
		edit.putInt("folderPosition", 0);
		edit.putBoolean("isLive", false);
		edit.putBoolean("isPhotoSet", false);
		edit.putBoolean("isLandScapePhotoSet", false);
		Utils.isPhotoSet = false;
		Utils.isLandScapePhotoSet = false;
		Utils.onlineThemeSelected = true;
		return edit;
	}

	@Override
	public void onClick(View v) {
		// Starting at tmpPos 0 with the first theme means rotation begins from the top; an empty
		// package saves an empty theme.
		if (v.getId() == R.id.btn_select_all) {
			// every theme of the pack in turn: the alarm moves tmpPos on
			SharedPreferences.Editor edit = savePack();
			edit.putBoolean("isSelectedAll", true);
			edit.putInt("tmpPos", 0);
			edit.putString("selectedTheme", subThemes.isEmpty() ? "" : subThemes.get(0));
			edit.commit();
			subThemeAdapter.setAllSelected(true);
			// The alarm is started after the commit so its first tick reads the new settings.
			Utils.startAlarm(this);
		} else {
			// Any other click comes from the store button, the only other view wired to this
			// listener.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
		}
	}

	/**
	 * The screenshot urls from get_sc_as_asked.
	 */
	@Override
	public void onlistLoaded(final String[] paths) {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(OnlineViewPagerActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Picasso fills each page asynchronously, so a page can appear blank until its
				// screenshot arrives.
				Picasso.with(OnlineViewPagerActivity.this).load(paths[position]).into(iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the pager drop pages that are far off screen.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onlistLoaded(ArrayList<OnlineThemeModel> paths) {
		// this screen asks only for screenshot urls
	}

	@Override
	public void isInternetAvailable(boolean isAvailble) {
		Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
	}
}
