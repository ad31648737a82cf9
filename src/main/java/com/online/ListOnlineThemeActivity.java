/*
 * Builds a tabbed pager of theme lists and chooses the first tab from the launching intent or a
 * saved flag. The static-theme tab lists the app's bundled theme images. A tap saves the chosen
 * image and resets every other theme mode in the shared theme prefs, then tells the keyboard
 * through a broadcast. The prefs and the static Utils flags are shared with the keyboard and the
 * online screens, so writes here must leave them consistent.
 */
package com.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.StaticThemeModel;
import com.bratato.myphotokeyboard.LiveFragment;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.SubThemeAdapter;
import com.bratato.myphotokeyboard.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The theme screen. Tabs: the app's own themes, online themes, themes of this time zone, live
 * themes on the store, installed live themes. Extra "livepos" opens that tab; "startTheme" (from a
 * push message, also left in the default prefs) opens the online list.
 */
public class ListOnlineThemeActivity extends AppCompatActivity {
	/**
	 * Reassigned on every onCreate to the newest instance and never cleared here.
	 */
	public static ListOnlineThemeActivity act;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_list_online_theme);
		final String[] titles = getResources().getStringArray(R.array.theme_tabs);
		pager = (ViewPager) findViewById(R.id.vp_themes);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 3 are fixed, and every later position gets a LiveFragment, so the
				// tab titles array must list its entries in this order.
				switch (position) {
					case 0:
						return new StaticThemeFragment();
					case 1:
						return new OnlineFragment();
					case 2:
						return new RecommandedFragment();
					case 3:
						return new OnlineFragment(true);
					default:
						return new LiveFragment();
				}
			}

			@Override
			public int getCount() {
				// The tab count comes from the titles array rather than the switch, so extra array
				// entries would add more LiveFragment tabs.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Either the launching intent or the leftover default pref sends the user to tab 1, the
		// online list.
		if (getIntent().getBooleanExtra("startTheme", false) || defaultPrefs.getBoolean("startTheme", false)) {
			// the push message is answered once
			defaultPrefs.edit().putBoolean("startTheme", false).commit();
			pager.setCurrentItem(1);
		} else {
			// Without livepos the pager opens at 0, the bundled themes.
			pager.setCurrentItem(getIntent().getIntExtra("livepos", 0));
		}
	}

	/**
	 * The themes in the app's assets/staticTheme; a tap makes one the keyboard's theme.
	 */
	public static class StaticThemeFragment extends Fragment {
		SubThemeAdapter adapter;
		ArrayList<StaticThemeModel> themes = new ArrayList<StaticThemeModel>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final SharedPreferences prefs = getActivity().getSharedPreferences(Utils.THEME_PREFS, Context.MODE_MULTI_PROCESS);
			// The themes list is a field, and onCreateView can run again when the fragment's view
			// is rebuilt, so the list is cleared first to avoid duplicate rows.
			themes.clear();
			try {
				for (String file : getActivity().getAssets().list("staticTheme"))
					themes.add(new StaticThemeModel("staticTheme/" + file, false));
			} catch (IOException e) {
				// On a listing failure the grid shows whatever was added before the error, which
				// can be nothing.
				e.printStackTrace();
			}
			// A fresh install counts as using static themes; "select all" is highlighted only when
			// static themes are also the active source.
			boolean isStaticSelected = prefs.getBoolean("staticTheme", true);
			adapter = new SubThemeAdapter(getActivity(), themes, prefs.getString("selectedTheme", "staticTheme/static 1.png"),
					isStaticSelected && prefs.getBoolean("isSelectedAll", false), true);
			GridView grid = new GridView(getActivity());
			grid.setNumColumns(2);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item path serves both as the saved selectedTheme and as the adapter's
					// selection key.
					String selected = themes.get(position).itemPath;
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("selectedTheme", selected);
					// Resets folder, live-theme and photo modes so that no earlier choice outranks
					// this static image.
					edit.putString("folderName", "staticTheme");
					edit.putInt("folderPosition", 0);
					edit.putBoolean("staticTheme", true);
					edit.putBoolean("isSelectedAll", false);
					edit.putBoolean("isLive", false);
					edit.putBoolean("isPhotoSet", false);
					edit.putBoolean("isLandScapePhotoSet", false);
					edit.commit();
					// The static Utils flags mirror the prefs just saved, for code that reads them
					// in this process.
					Utils.isPhotoSet = false;
					Utils.isLandScapePhotoSet = false;
					Utils.onlineThemeSelected = false;
					adapter.setSelectedItem(selected);
					// saved first: the keyboard re-reads THEME_PREFS on this broadcast
					getActivity().sendBroadcast(new Intent("OUT_KEYBOARD_THEME_CHANGED"));
				}
			});
			return grid;
		}
	}
}
