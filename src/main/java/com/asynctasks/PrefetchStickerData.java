/*
 * Fetches the store's category list for a package in the background and reports either the list or
 * a connection error to the listener on the main thread.
 */
package com.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bratato.myphotokeyboard.MyApplication;
import com.online.URLsearch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the store's sticker categories ("name,count,size" each) for packageName.
 */
public class PrefetchStickerData extends AsyncTask<Void, Void, String[]> {

    public interface StickerListListener {
        void onlistLoaded(String[] allCategoryData);

        void onConnectionError();
    }

    Context context;
    String packageName;
    StickerListListener listener;

    public PrefetchStickerData(Context context, String packageName, StickerListListener listener) {
        this.context = context;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        String[] data = new URLsearch().get_all_detail_by_category(packageName);
        // URLsearch answers an empty array on any failure: it is a connection error only when the
        // service cannot be reached, otherwise the store is simply empty.
        if (data.length == 0 && !isServiceReachable())
            return null;
        return data;
    }

    /**
     * Any HTTP answer, error codes included, counts as reachable; only an IOException means the
     * service is out of reach.
     */
    private boolean isServiceReachable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MyApplication.URLSearchSticker).openConnection();
            // Asking for the response code forces the request to be made.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(String[] data) {
        // A null result means a connection error; an empty array is reported as an empty list.
        if (data == null)
            listener.onConnectionError();
        else
            listener.onlistLoaded(data);
    }
}
