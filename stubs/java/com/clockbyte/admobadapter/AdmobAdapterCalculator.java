// Stand-in for the admobadapter library: where ad rows sit among the content rows.
// Ads go at firstAdIndex, then after every noOfDataBetweenAds content rows.
package com.clockbyte.admobadapter;

public class AdmobAdapterCalculator {
    int noOfDataBetweenAds = 10;
    int firstAdIndex = 0;

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    /**
     * How many of the fetched ads fit among sourceItemCount content rows.
     */
    public int getAdsCountToPublish(int fetchedAdsCount, int sourceItemCount) {
        if (fetchedAdsCount <= 0 || sourceItemCount < firstAdIndex)
            return 0;
        return Math.min(fetchedAdsCount, (sourceItemCount - firstAdIndex) / noOfDataBetweenAds + 1);
    }

    /**
     * Index of the ad slot at this list position, or -1 for a content position.
     */
    public int getAdIndex(int position) {
        int offset = position - firstAdIndex;
        if (offset < 0 || offset % (noOfDataBetweenAds + 1) != 0)
            return -1;
        return offset / (noOfDataBetweenAds + 1);
    }

    /**
     * The content index of a list position: the position less the ads shown up to it.
     */
    public int getOriginalContentPosition(int position, int fetchedAdsCount, int sourceItemCount) {
        int adsUpTo = position < firstAdIndex ? 0 : (position - firstAdIndex) / (noOfDataBetweenAds + 1) + 1;
        return position - Math.min(adsUpTo, getAdsCountToPublish(fetchedAdsCount, sourceItemCount));
    }
}
