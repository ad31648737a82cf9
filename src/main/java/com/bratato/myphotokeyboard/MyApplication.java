/*
 * Application class that sets up multidex, stores itself as a singleton and fills a set of public
 * static strings from NativeLib calls when the app process starts. Each static field stays null
 * until onCreate runs, so code reading them or calling getInstance must run after the application
 * is created. Parse push setup is registered last, after all the strings are filled.
 */
package com.bratato.myphotokeyboard;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.example.reciepe.NativeLib;
import com.parse.notif.ParseUtils;

public class MyApplication extends Application {
	public static String URLSearchSticker;
	public static String URLSearchMyPhotoKeyboard;
	public static String URLSearchWSMyPhotoKeyboard;
	public static String URLSearchwsKeyboard;
	public static String URLSearchMyPhotoKeyboardSc;
	public static String URLFindkeyboard;
	public static String URLFindPipCameraEffect;
	public static String AllAsyncTaskExporterpapplist;
	public static String DownloadingTaskGif;
	public static String DownloadingTaskVideo;
	public static String addUrl;
	public static String getUrlPackageNameParam;
	public static String getUrlPackageName;

	public static String gifOnlineAdapterUrl;
	public static String requestClickCounter;
	public static String AllASynctaskBannerAppList;
	public static String AllASynctaskBannerVideoAppList;
	public static String GetImagebennerBanner;
	public static String DictionaryActivity;
	public static String FancyFontDownloadActivity;
	public static String FontsSetActivity;
	NativeLib nativeLib;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed in attachBaseContext, before any class from a secondary dex
		// is loaded, which is earlier than onCreate.
		MultiDex.install(this);
	}


	/**
	 * MyApplication singleton instance
	 */
	private static MyApplication mInstance;


	@Override
	public void onCreate() {
		super.onCreate();

		// Set before anything else in onCreate, so getInstance returns null only before this
		// point.
		mInstance = this;
		// Each static string below takes the return value of the NativeLib method of the same or
		// similar name; no value is checked here.
		nativeLib = new NativeLib();
		gifOnlineAdapterUrl = nativeLib.keyboardGif();
		requestClickCounter = nativeLib.requestClickCounter();
		AllASynctaskBannerAppList = nativeLib.AllASynctaskBannerAppList();
		AllASynctaskBannerVideoAppList = nativeLib.AllASynctaskBannerVideoAppList();
		GetImagebennerBanner=nativeLib.GetImagebennerBanner();
		DictionaryActivity=nativeLib.DictionaryActivity();
		FancyFontDownloadActivity=nativeLib.FancyFontDownloadActivity();
		FontsSetActivity=nativeLib.FontsSetActivity();
		URLFindkeyboard=nativeLib.URLFindkeyboard();
		URLFindPipCameraEffect=nativeLib.URLFindPipCameraEffect();
		URLSearchwsKeyboard=nativeLib.URLSearchwsKeyboard();
		URLSearchWSMyPhotoKeyboard=nativeLib.URLSearchWSMyPhotoKeyboard();
		URLSearchMyPhotoKeyboardSc=nativeLib.URLSearchMyPhotoKeyboardSc();
		URLSearchMyPhotoKeyboard=nativeLib.URLSearchMyPhotoKeyboard();
		URLSearchSticker=nativeLib.URLSearchSticker();
		AllAsyncTaskExporterpapplist=nativeLib.AllAsyncTaskExporterpapplist();
		DownloadingTaskGif=nativeLib.DownloadingTaskGif();
		DownloadingTaskVideo=nativeLib.DownloadingTaskVideo();
		addUrl=nativeLib.addUrl();
		getUrlPackageNameParam=nativeLib.getUrlPackageNameParam();
		getUrlPackageName=nativeLib.getUrlPackageName();

		// Registered after the strings are set, so anything it starts can already read them.
		ParseUtils.registerParse(MyApplication.this);

	}

	/**
	 * Returns the instance set in onCreate; synchronized only guards this read, not the
	 * assignment.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}
}
