/*
 * Shows a list of online themes inside a fragment. onCreateView inflates the layout and starts a
 * thread that fetches the themes only when a network is connected, then passes them to
 * onlistLoaded on the UI thread. onlistLoaded keeps only live or only non-live themes, as isLive
 * decides, and shows them through an ad-inserting wrapper around OnlineLazyAdapter. A click maps
 * the list row back to the theme and opens either a preview activity or the store page. A
 * repeating timer refreshes ads until onDestroy cancels it and releases the ads.
 */
package com.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OnlineFragment extends Fragment implements onDataLoad, AdapterView.OnItemClickListener {
    /**
     * Set to the instance whose view was created most recently.
     */
    public static OnlineFragment of ;
    ListView gv;
    OnlineLazyAdapter adapter ;
    int i = 0;
    View v ;
    AdmobAdapterWrapper adapterWrapper;
    /**
     * Filtered theme list. onItemClick indexes it with positions from which the ad rows have been
     * removed.
     */
    ArrayList<OnlineThemeModel> model = new ArrayList<>();
    Timer updateAdsTimer;
    /**
     * Chooses live or non-live themes. The no-argument constructor leaves it false.
     */
    boolean isLive;
    public OnlineFragment() {

    }
    public OnlineFragment(boolean isLive) {
        this.isLive = isLive;

    }

    SharedPreferences prefs;

    public void onResume() {
        super.onResume();
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read later by onItemClick for the "doRate" flag.
        prefs = ListOnlineThemeActivity.act.getSharedPreferences(Utils.THEME_PREFS, Context.MODE_PRIVATE);

        of=this;
        v = inflater.inflate(R.layout.online_frag, container,false);
        // The fetch runs off the main thread. Its result is posted back with runOnUiThread because
        // onlistLoaded touches views. v is assigned above before the thread can use it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isNetworkAvailable()) {

                        URLsearch ourlsearch = new URLsearch();
                        final ArrayList<OnlineThemeModel> imageUrlsOnline = ourlsearch.get_url_as_asked(getActivity());
                        ListOnlineThemeActivity.act.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onlistLoaded(imageUrlsOnline);
                            }
                        });

                    }
                } catch (Exception e) {

                }
            }
        }).start();
        // Initialises the ads SDK with the app id from resources each time the view is created.
        MobileAds.initialize(getActivity().getApplicationContext(), getString(R.string.native_app_id));
        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void isInternetAvailable(boolean isAvailble) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the ad rows that the wrapper inserts. The calculator uses the fetched ad
        // count and the source item count to convert it back to an index into model.
        AdmobAdapterCalculator adapterCalc = adapterWrapper.getAdapterCalculator();
        int fetchedAdsCnt = adapterWrapper.getFetchedAdsCount();
        int sourceCnt = adapterWrapper.getAdapter().getCount();

        int originalPos = adapterCalc.getOriginalContentPosition(position, fetchedAdsCnt, sourceCnt);
        // When "doRate" is set, "rateCount" becomes 2. commit writes it synchronously.
        if (prefs.getBoolean("doRate", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("rateCount", 2);
            edit.commit();
        }
        String url = model.get(originalPos).url;
        // Takes the text after the first '='. For "…details?id=a.b.c" this gives "a.b.c". With no
        // '=', indexOf returns -1, so the whole url is used.
        String pack = url.substring(url.indexOf("=")+1,url.length());
        if (!isLive ) {
            Intent it = new Intent(ListOnlineThemeActivity.act, OnlineViewPagerActivity.class);
            it.putExtra("themeName", model.get(originalPos).name);
            it.putExtra("packName", pack);
            startActivity(it);
        } else {
            // Live themes open their store details page instead of the in-app preview.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + pack)));
        }
    }

    @Override
    public void onlistLoaded(String[] paths) {

    }

    @Override
    public void onlistLoaded(ArrayList<OnlineThemeModel> paths) {
        try {
            Iterator<OnlineThemeModel> iterator = paths.iterator();
            // keep only live themes in live mode, and only non-live themes otherwise
            while (iterator.hasNext()) {
                String url = iterator.next().url;
                String pack = url.substring(url.indexOf("=") + 1, url.length());
                if (isLive) {
                    if (!pack.startsWith("com.bratato.myphotokeyboard.live")) {
                        iterator.remove();
                    }
                } else {
                    if (pack.startsWith("com.bratato.myphotokeyboard.live")) {
                        iterator.remove();
                    }
                }
            }
            // The same filtered list is given to the adapter below, so adapter rows and model
            // indices match.
            model = paths;

            gv = (ListView) v.findViewById(R.id.gridView1);

            adapter = new OnlineLazyAdapter(ListOnlineThemeActivity.act, model);
            adapter.isLive = isLive;

            // adapter must exist before this call, because the wrapper built there wraps it. The
            // wrapper is then what the ListView shows.
            initListViewItems();
            initUpdateAdsTimer();
            gv.setAdapter(adapterWrapper);
            gv.setOnItemClickListener(this);

            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                ListOnlineThemeActivity.act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns true only when there is an active network and it is connected. With no active
        // network, getActiveNetworkInfo returns null.
        if (ni != null && ni.isConnected())
            return true;

        return false;
    }

    private void initListViewItems(){
        String testDeviceIds[] = { "99D31121FF4F81205BE2EA055A8B2957",
                "B3EEABB8EE11C2BE770B684D95219ECB" };

        adapterWrapper = new AdmobAdapterWrapper(getActivity(), getString(R.string.native_ad_unit_id));

        adapterWrapper.setAdapter(adapter);
        // At most 10 ads. An ad slot comes after every 4 data items, and the first ad goes at
        // index 2.
        adapterWrapper.setLimitOfAds(10);
        InstallAppAdLayoutContext installContext = new InstallAppAdLayoutContext(R.layout.ad_app_install);
        adapterWrapper.setInstallAdsLayoutContext(installContext);
        ContentAdLayoutContext contentContext = new ContentAdLayoutContext(R.layout.ad_content);
        adapterWrapper.setContentAdsLayoutContext(contentContext);
        adapterWrapper.setNoOfDataBetweenAds(4);
        adapterWrapper.setFirstAdIndex(2);

        adapter.notifyDataSetChanged();
    }

    private void initUpdateAdsTimer() {
        // A recreated view loads the list again; the timer of the earlier one stops.
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        updateAdsTimer = new Timer();
        // Runs first after 60 000 ms and then every 60 000 ms on the timer's own thread. For that
        // reason the ad refresh is posted to the UI thread. If the fragment has no activity, the
        // exception from getActivity() is caught.
        updateAdsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapterWrapper.requestUpdateAd();
                            }catch (Exception e){

                            }
                        }
                    });
                }catch (Exception e){

                }
            }
        }, 60 * 1000,60 * 1000);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields stay null when the list never loaded, for example with no network. So each
        // is checked before it is released.
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        if (adapterWrapper != null) {
            adapterWrapper.destroyAds();
        }
    }
}
