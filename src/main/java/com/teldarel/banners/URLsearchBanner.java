/*
 * Exposes getAppPackagename_listbanner's background step as an ordinary blocking method that
 * returns its result directly.
 */
package com.teldarel.banners;

/**
 * Blocking lookup of the banner package list for callers that already run off the main thread.
 */
public class URLsearchBanner {

    /**
     * Runs the package list request on the calling thread and returns its packages, or null when
     * the request fails.
     */
    public String[] get_app_packagename_listbanner() {
        // A new task object is created on every call, so calls share no state through it.
        return new getAppPackagename_listbanner().doInBackground();
    }
}
