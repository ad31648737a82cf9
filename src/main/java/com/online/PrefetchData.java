/*
 * Background loader that fetches URL lists through URLsearch and hands them to an onDataLoad
 * listener. Connectivity is sampled once in the constructor. Given folder names, it asks for a
 * String array; given none, it asks for theme models. The Boolean result selects which
 * onlistLoaded overload runs, and isInternetAvailable(false) is called when there was no network.
 */
package com.online;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;

public class PrefetchData extends AsyncTask<Void, Void, Boolean> {
	Activity activity;
	String [] imageUrls;
	ArrayList<OnlineThemeModel> imageUrlsOnline;
	boolean available;
	onDataLoad loadInterface;
	String folderName;
	String subFolderName;

	  	public PrefetchData(Activity activity){
		
		this.activity=activity;
		// Checked only here, so a connection lost before execute() is not noticed.
		available=isNetworkAvailable();
		// The listener is read from OnlineFragment.of at construction, so that field must already
		// be set.
		loadInterface=OnlineFragment.of;
	}
	public PrefetchData(Activity activity, String folderName, String subFolderName){
		
		this.activity=activity;
		available=isNetworkAvailable();
		// The activity must implement onDataLoad, or this cast throws a ClassCastException.
		loadInterface=(onDataLoad) activity;
		this.folderName = folderName;
		this.subFolderName = subFolderName;
	}
	@Override
	protected void onPreExecute() {
		// before making http calls		
		super.onPreExecute();
	}
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Prepares a Looper on the worker thread if it has none, for code that needs one.
		if (Looper.myLooper() == null)
			Looper.prepare();

		// This false is never delivered as a list, because onPostExecute checks available first.
		if(!available)
			return false;
		URLsearch ourlsearch;
		// Both folder forms return false so that onPostExecute picks the String[] overload; only
		// the no-folder form returns true for the theme list.
		if(folderName!=null && subFolderName!=null){
			ourlsearch = new URLsearch();
			imageUrls=ourlsearch.get_url_as_asked(folderName,subFolderName);
			return false;
		}else if(folderName!=null){
			ourlsearch = new URLsearch();
			imageUrls=ourlsearch.get_url_as_asked(folderName);
			return false;
		}else{
			ourlsearch = new URLsearch();
			imageUrlsOnline=ourlsearch.get_url_as_asked(activity);
			return true;
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(available){

			if(!result)
				loadInterface.onlistLoaded(imageUrls);
			else
			loadInterface.onlistLoaded(imageUrlsOnline);
		}
		else
		{
			loadInterface.isInternetAvailable(available);
		}

	}
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

}
