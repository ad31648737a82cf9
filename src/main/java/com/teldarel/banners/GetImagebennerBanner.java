/*
 * Fetches a package list through URLsearchBanner and, when one comes back, stores it in
 * ConstantsBanner together with one image URL per package. The Boolean result tells the caller
 * whether the shared lists were refreshed.
 */
package com.teldarel.banners;

import android.os.AsyncTask;

import com.bratato.myphotokeyboard.MyApplication;

public class GetImagebennerBanner extends AsyncTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... params) {

        URLsearchBanner ourlsearch = new URLsearchBanner();
        String[] packages = ourlsearch
                .get_app_packagename_listbanner();

        // A null list means the lookup failed. The task returns false and leaves both lists as
        // they were.
        if (packages == null) {
            return false;
        } else {
            ConstantsBanner.apppackagtenamelistbenner = packages;
            // Building the image list at the same length keeps it aligned with the packages. For
            // package "x.y", the entry is the MyApplication.GetImagebennerBanner prefix followed
            // by "x.y.png".
            ConstantsBanner.imageListbenner = new String[ConstantsBanner.apppackagtenamelistbenner.length];
            for (int i = 0; i < ConstantsBanner.apppackagtenamelistbenner.length; i++) {
                ConstantsBanner.imageListbenner[i] = MyApplication.GetImagebennerBanner
                        + ConstantsBanner.apppackagtenamelistbenner[i] + ".png";


            }
            return true;
        }
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);

    }

}
