/*
 * Presents a content adapter's rows to a ListView with delivered AdMob banners placed into the
 * slots that AdmobAdapterCalculator maps positions to. setAdapter attaches the content adapter,
 * forwards its change events through the observer and starts ad requests. Each ad that loads is
 * appended to fetchedAds and triggers a redraw, so the row count grows as ads arrive. Every
 * position lookup asks the calculator with the current ad count and content count, so both must be
 * current before the list is drawn.
 */
package com.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.clockbyte.admobadapter.AdmobAdapterCalculator;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Shows the rows of a content adapter with ad rows mixed in. An ad row exists only for an ad the
 * SDK has delivered; until then the list is the content alone.
 */
public class AdmobAdapterWrapper extends BaseAdapter {
    Context context;
    String adUnitId;
    BaseAdapter adapter;
    int limitOfAds = 3;
    InstallAppAdLayoutContext installAdsLayoutContext;
    ContentAdLayoutContext contentAdsLayoutContext;
    /**
     * Calculator settings changed through getAdapterCalculator take effect on the next redraw
     * only, because the setters below are the ones that call notifyDataSetChanged.
     */
    AdmobAdapterCalculator adapterCalculator = new AdmobAdapterCalculator();
    /**
     * Delivered ads in arrival order; the ad index the calculator gives a position is an index
     * into this list, so the first ad delivered fills the first ad slot.
     */
    ArrayList<AdView> fetchedAds = new ArrayList<AdView>();

    // The content adapter's changes are passed on as our own.
    DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public AdmobAdapterWrapper(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * The old adapter is unregistered first so that its later changes no longer redraw this list.
     * Ads are requested only after the new adapter is attached, because each loaded ad redraws and
     * getCount needs the adapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        requestUpdateAd();
        notifyDataSetChanged();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Read by requestUpdateAd and by loads still pending when they finish; this setter neither
     * requests ads nor redraws.
     */
    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setInstallAdsLayoutContext(InstallAppAdLayoutContext installAdsLayoutContext) {
        this.installAdsLayoutContext = installAdsLayoutContext;
    }

    public void setContentAdsLayoutContext(ContentAdLayoutContext contentAdsLayoutContext) {
        this.contentAdsLayoutContext = contentAdsLayoutContext;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        adapterCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
        notifyDataSetChanged();
    }

    public void setFirstAdIndex(int firstAdIndex) {
        adapterCalculator.setFirstAdIndex(firstAdIndex);
        notifyDataSetChanged();
    }

    public AdmobAdapterCalculator getAdapterCalculator() {
        return adapterCalculator;
    }

    public int getFetchedAdsCount() {
        return fetchedAds.size();
    }

    /**
     * Asks the SDK for an ad for every free slot up to the limit; each ad delivered becomes a row.
     */
    public void requestUpdateAd() {
        AdRequest request = new AdRequest.Builder().build();
        // The loop starts at the number already delivered and ignores loads still in flight, so
        // two quick calls can start more loads than there are free slots; the check in onAdLoaded
        // keeps the list at limitOfAds.
        for (int i = fetchedAds.size(); i < limitOfAds; i++) {
            final AdView ad = new AdView(context);
            ad.setAdUnitId(adUnitId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The contains check stops a second onAdLoaded for the same AdView from adding
                    // it twice.
                    if (fetchedAds.size() < limitOfAds && !fetchedAds.contains(ad)) {
                        fetchedAds.add(ad);
                        notifyDataSetChanged();
                    }
                }
            });
            ad.loadAd(request);
        }
    }

    /**
     * The rows vanish at the next redraw, and a later requestUpdateAd fills the list up to
     * limitOfAds again.
     */
    public void destroyAds() {
        fetchedAds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns -1 for content rows and for ad slots the calculator does not publish for the current
     * counts. For example, if it publishes 2 ads, a slot with ad index 2 is treated as content.
     */
    private int getAdIndex(int position) {
        int adIndex = adapterCalculator.getAdIndex(position);
        return adIndex < adapterCalculator.getAdsCountToPublish(fetchedAds.size(), adapter.getCount()) ? adIndex : -1;
    }

    private int getContentPosition(int position) {
        return adapterCalculator.getOriginalContentPosition(position, fetchedAds.size(), adapter.getCount());
    }

    @Override
    public int getCount() {
        if (adapter == null)
            return 0;
        // Grows by one each time an ad is delivered, up to what the calculator allows for the
        // content's size.
        return adapter.getCount() + adapterCalculator.getAdsCountToPublish(fetchedAds.size(), adapter.getCount());
    }

    @Override
    public Object getItem(int position) {
        int adIndex = getAdIndex(position);
        return adIndex >= 0 ? fetchedAds.get(adIndex) : adapter.getItem(getContentPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The extra type is for ad rows. With 2 content types, content uses 0 and 1 and ads use 2,
        // so the count is 3.
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (getAdIndex(position) >= 0)
            return adapter.getViewTypeCount();
        return adapter.getItemViewType(getContentPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int adIndex = getAdIndex(position);
        if (adIndex < 0)
            return adapter.getView(getContentPosition(position), convertView, parent);
        // install and content layouts take turns
        int layout = adIndex % 2 == 0 ? installAdsLayoutContext.getAdLayoutId() : contentAdsLayoutContext.getAdLayoutId();
        // Ad indexes 0, 2 and 4 use the install layout; 1 and 3 use the content layout. Ad rows
        // ignore convertView and are inflated each time.
        ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(layout, parent, false);
        AdView ad = fetchedAds.get(adIndex);
        // A View can have only one parent, and addView throws if the AdView is still in a row
        // built earlier, so it is detached first.
        if (ad.getParent() != null)
            ((ViewGroup) ad.getParent()).removeView(ad);
        row.addView(ad);
        return row;
    }
}
