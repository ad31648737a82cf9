/*
 * Fetches the recommended theme list on a background thread when a network connection is up, then,
 * back on the UI thread, shows it in a list where the ad wrapper mixes native ads in between the
 * theme rows. onlistLoaded must create the content adapter before initListViewItems wraps it. A
 * timer then refreshes the ads every minute until onDestroy cancels it and releases the ads.
 * Clicks are mapped from list positions, which include ad rows, back to the loaded model before
 * OnlineViewPagerActivity is opened.
 */
package com.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdmobAdapterWrapper;
import com.clockbyte.admobadapter.AdmobAdapterCalculator;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.Utils;
import com.google.android.gms.ads.MobileAds;
import com.onlineViewPager.OnlineViewPagerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecommandedFragment extends Fragment implements onDataLoad,
		AdapterView.OnItemClickListener {
	@Override
	public void onResume() {

		super.onResume();
	}

	OnlineLazyAdapter adapter;

	/**
	 * Static handle to the instance whose onCreateView ran most recently.
	 */
	public static RecommandedFragment of;
	View v;

	Timer updateAdsTimer;
	int i = 0;

	AdmobAdapterWrapper adapterWrapper;
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		of = this;

	// Preferences come from the host activity held in ListOnlineThemeActivity.act, which must
	// already be set when the view is created.
	prefs = ListOnlineThemeActivity.act
				.getSharedPreferences(Utils.THEME_PREFS, Context.MODE_PRIVATE);

		v = inflater.inflate(R.layout.online_frag, container, false);

		// asynchronously load the recommended themes
		new Thread(new Runnable() {
			public void run() {
				try {
					// Without a connection nothing is fetched, so the list view never gets an
					// adapter and the click listener is never set.
					if (isNetworkAvailable()) {

						URLsearch ourlsearch = new URLsearch();
						Calendar cal = Calendar.getInstance();
						TimeZone tz = cal.getTimeZone();
						// The device's time zone ID is passed along with the request for the
						// recommended list.
						final ArrayList<OnlineThemeModel> imageUrlsOnline = ourlsearch
								.get_recommanded_as_asked(getActivity(), tz.getID());
						// View and adapter changes must happen on the main thread, so the loaded
						// list is handed over there.
						ListOnlineThemeActivity.act.runOnUiThread(new Runnable() {

							public void run() {
								onlistLoaded(imageUrlsOnline);
							}

						});

					}
				} catch (Exception e) {
				}
			}
		}).start();

		// ***For initialization of AdMobSDK you need to call this method prior
		// to start loading ads.
		MobileAds.initialize(getActivity().getApplicationContext(),
				getString(R.string.native_app_id));

		return v;
	}

	private void initListViewItems() {

		String[] testDevices = {

		"993C27F6400C1FBACFF2628037BADEE9",

		"B3EEABB8EE11C2BE770B684D95219ECB"

		};

		// Relies on adapter already holding the loaded model, which onlistLoaded sets up just
		// before calling this method.
		adapterWrapper = new AdmobAdapterWrapper(getActivity(),
				getString(R.string.native_ad_unit_id));

		adapterWrapper.setAdapter(adapter);
		// set limit of requested ads
		adapterWrapper.setLimitOfAds(10);

		// create and setup layouts' contexts
		InstallAppAdLayoutContext installContext = new InstallAppAdLayoutContext(
				R.layout.ad_app_install);

		adapterWrapper.setInstallAdsLayoutContext(installContext);
		ContentAdLayoutContext contentContext = new ContentAdLayoutContext(
				R.layout.ad_content);

		adapterWrapper.setContentAdsLayoutContext(contentContext);

		// some additional setup
		adapterWrapper.setNoOfDataBetweenAds(4);
		adapterWrapper.setFirstAdIndex(2);
		adapter.notifyDataSetChanged();
	}

	private void initUpdateAdsTimer() {
		updateAdsTimer = new Timer();
		// The first run is after 60000 ms and then every 60000 ms. TimerTask runs on the timer's
		// own thread, so the refresh is posted to the UI thread. If the fragment is detached,
		// getActivity() returns null and the catch drops that tick.
		updateAdsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								adapterWrapper.requestUpdateAd();
							} catch (Exception ex) {
							}
						}
					});
				} catch (Exception ex) {

				}
			}
		}, 1000 * 60, 1000 * 60);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both objects exist only once the list has loaded, so they may still be null here.
		if (updateAdsTimer != null)
			updateAdsTimer.cancel();
		if (adapterWrapper != null)
			adapterWrapper.destroyAds();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void isInternetAvailable(boolean isAvailble) {

	}

	/*******************************
	 * when click on list view item
	 *******************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AdmobAdapterCalculator adapterCalc = adapterWrapper
				.getAdapterCalculator();
		int fetchedAdsCnt = adapterWrapper.getFetchedAdsCount();
		int sourceCnt = adapterWrapper.getAdapter().getCount();

		// Turns the clicked row, counted with ad rows included, into an index in model, so the
		// right theme is opened.
		int originalPos = adapterCalc.getOriginalContentPosition(position,
				fetchedAdsCnt, sourceCnt);

		// When the doRate flag is set, each click sets rateCount to 2.
		if (prefs.getBoolean("doRate", false)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("rateCount", 2);
			edit.commit();

		}
		Intent it = new Intent(ListOnlineThemeActivity.act,
				OnlineViewPagerActivity.class);
		it.putExtra("themeName", model.get(originalPos).name);
		String packLink = model.get(originalPos).url;
		// The pack name is the text after the first '=' in the URL. For "x?id=abc" this gives
		// "abc". With no '=', indexOf gives -1, so the whole URL is used.
		String packName = packLink.substring(packLink.indexOf("=") + 1,
				packLink.length());
		it.putExtra("packName", packName);
		startActivity(it);

	}

	@Override
	public void onlistLoaded(String[] paths) {

	}

	ArrayList<OnlineThemeModel> model = new ArrayList<OnlineThemeModel>();

	@Override
	public void onlistLoaded(ArrayList<OnlineThemeModel> paths) {
		try {
			model = paths;

			ListView gv = (ListView) v.findViewById(R.id.gridView1);
			adapter = new OnlineLazyAdapter(ListOnlineThemeActivity.act, model);
			initListViewItems();
			initUpdateAdsTimer();
			gv.setAdapter(adapterWrapper);
			gv.setOnItemClickListener(this);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ListOnlineThemeActivity.act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself as connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
