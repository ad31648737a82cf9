package com.online;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.bratato.myphotokeyboard.MyApplication;
import com.bratato.myphotokeyboard.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Thin client for several SOAP services. Every public method blocks on the network and returns an
 * empty result instead of throwing when a call fails.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD) public class URLsearch {


	PackageManager pm;

	/**
	 * Sends the category and subcategory to the keyboard dictionary service and returns each
	 * response entry as text. Returns an empty array if the call or the parse fails.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public String[] get_url_as_asked(String category,String subCategory) {
		if (Utils.isUpHoneycomb) {
			// Lifts the thread policy so the blocking HTTP call below is allowed on whatever
			// thread calls this, including the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String SOAP_ACTIONname = "ns_keyboarddictionary/get_url_as_asked";

		String METHOD_NAMEname = "get_url_as_asked";
		String NAMESPACE = "ns_keyboarddictionary";
		String URL = MyApplication.URLSearchwsKeyboard;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		PropertyInfo picategory = new PropertyInfo();

		picategory.setName("category");
		picategory.setValue(category);
		request.addProperty(picategory);

		PropertyInfo pisubcategory = new PropertyInfo();

		pisubcategory.setName("subcategory");
		pisubcategory.setValue(subCategory);
		request.addProperty(pisubcategory);

		envelope.setOutputSoapObject(request);
		// Serializes the request in the form .NET web services expect. Without it, the service may
		// not bind the named parameters.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		// Transport and parse errors are only printed. The envelope then carries no response, so
		// getResponse below fails and the method falls back to an empty array.
		try {
			androidHttpTransport
					.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		String mStringsmyurls[];
		try {
			result = (SoapObject) envelope.getResponse();
			mStringsmyurls = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mStringsmyurls[i] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mStringsmyurls = new String[0];
		} catch (Exception et) {
			mStringsmyurls = new String[0];
		}
		return (mStringsmyurls);

	}

	/**
	 * Same call pattern, but the single argument is sent under the name
	 * MyApplication.getUrlPackageNameParam rather than "category". Each returned entry is prefixed
	 * with MyApplication.URLSearchMyPhotoKeyboardSc.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public String[] get_url_as_asked(String category) {
		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String SOAP_ACTIONname = "ns_myphotokeyboard/get_sc_as_asked";
		String METHOD_NAMEname = "get_sc_as_asked";
		String NAMESPACE = "ns_myphotokeyboard";
		String URL = MyApplication.URLSearchWSMyPhotoKeyboard;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		PropertyInfo picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(category);
		request.addProperty(picategory);

		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		String mStringsmyurls[];
		try {
			result = (SoapObject) envelope.getResponse();
			mStringsmyurls = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mStringsmyurls[i] = MyApplication.URLSearchMyPhotoKeyboardSc
						+ (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mStringsmyurls = new String[0];
		} catch (Exception et) {
			mStringsmyurls = new String[0];
		}
		return (mStringsmyurls);

	}

	/**
	 * Builds the theme list from two separate calls, one for names and one for ids. Entries are
	 * paired by index, so both responses must list the same items in the same order.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public ArrayList<OnlineThemeModel> get_url_as_asked(Activity a) {

		
		// isAppInsatlled reads this field, so it must be set before the list is built.
		pm = a.getPackageManager();
		ArrayList<OnlineThemeModel> models = new ArrayList<OnlineThemeModel>();
		
		
		String SOAP_ACTIONname = "";
		String METHOD_NAMEname = "";
		String NAMESPACE = "";
		String URL = "";
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		PropertyInfo picategory = null;
		HttpTransportSE androidHttpTransport = null;
		SoapObject result = null;
		
		
		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		SOAP_ACTIONname = "ns_myphotokeyboard/get_name_as_asked";

		METHOD_NAMEname = "get_name_as_asked";
		NAMESPACE = "ns_myphotokeyboard";
		URL = MyApplication.URLSearchWSMyPhotoKeyboard;
		request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(MyApplication.getUrlPackageName);
		request.addProperty(picategory);


		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		String mProjectNameArray[];
		try {
			// A SoapFault, a null response or one that is not an object falls back to an empty
			// array here.
			result = (SoapObject) envelope.getResponse();
			mProjectNameArray = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mProjectNameArray[i] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mProjectNameArray = new String[0];
		} catch (NullPointerException | ClassCastException ne) {
			Log.e("main","null pointer " + ne);
			mProjectNameArray = new String[0];
		}

		
		SOAP_ACTIONname = "ns_myphotokeyboard/get_url_as_asked";

		METHOD_NAMEname = "get_url_as_asked";
		NAMESPACE = "ns_myphotokeyboard";
		URL = MyApplication.URLSearchWSMyPhotoKeyboard;
		request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(MyApplication.getUrlPackageName);
		request.addProperty(picategory);


		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		String mProjectIdArray[];
		try {
			result = (SoapObject) envelope.getResponse();
			mProjectIdArray = new String[result.getPropertyCount() ];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mProjectIdArray[i ] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mProjectIdArray = new String[0];
		} catch (NullPointerException | ClassCastException ne) {
			Log.e("main","null pointer " + ne);
			mProjectIdArray = new String[0];
		}
		
		
		// Mark every tenth list position for the extra entries
		Utils.addViewPosition.clear();
		// With 25 ids this adds 0, 10, 20 and 30, then stops once k exceeds the id count.
		int k=0;
		for(int i=0 ; i < mProjectIdArray.length;i++){
			Utils.addViewPosition.add(k);
			if(k <=  mProjectIdArray.length  ) k+=10;
			else break;
		}
		
		// m counts only apps that are not installed. The marked positions therefore refer to the
		// filtered list, not to indexes in the id array or in models.
		int m=0;
		// If the names array is shorter than the ids array, the index error lands in the empty
		// catch below. The list built so far is returned unchanged.
		try{
			for (int j = 0; j < mProjectIdArray.length; j++) {
				if(!isAppInsatlled(mProjectIdArray[j])){
					// The id is used as the image file name, the store listing id and the
					// installed-package name.
					models.add(new OnlineThemeModel(mProjectNameArray[j], MyApplication.URLSearchMyPhotoKeyboard+mProjectIdArray[j]+".png", "http://play.google.com/store/apps/details?id="+ mProjectIdArray[j] ,false));
					// Connectivity is checked again for every entry, not once per call.
					if(Utils.isInternetConnected(a)){
						if(Utils.addViewPosition.contains(m)){
							// The same app is added a second time with the last flag set to true,
							// right after its normal entry.
							models.add(new OnlineThemeModel(mProjectNameArray[j], MyApplication.URLSearchMyPhotoKeyboard+mProjectIdArray[j]+".png", "http://play.google.com/store/apps/details?id="+ mProjectIdArray[j] ,true));
							
						}
					}
					m++;
				}
			}
		}catch(Exception e){
			
		}

		
		return models;

	}
	
	/**
	 * Same flow as the list above, but both calls also send time under the name "timezone". Both
	 * responses must stay index-aligned.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public ArrayList<OnlineThemeModel> get_recommanded_as_asked(Activity a,String time) {


		pm = a.getPackageManager();
		ArrayList<OnlineThemeModel> models = new ArrayList<OnlineThemeModel>();
		
		String SOAP_ACTIONname = "";
		String METHOD_NAMEname = "";
		String NAMESPACE = "";
		String URL = "";
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		PropertyInfo picategory = null;
		PropertyInfo pisubcategory = null;
		HttpTransportSE androidHttpTransport = null;
		SoapObject result = null;

		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		SOAP_ACTIONname = "ns_myphotokeyboard/get_name_by_timezone";

		METHOD_NAMEname = "get_name_by_timezone";
		NAMESPACE = "ns_myphotokeyboard";
		URL = MyApplication.URLSearchWSMyPhotoKeyboard;
		request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(MyApplication.getUrlPackageName);
		request.addProperty(picategory);

		pisubcategory = new PropertyInfo();

		pisubcategory.setName("timezone");
		pisubcategory.setValue(time);
		request.addProperty(pisubcategory);


		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		String mProjectNameArray[];
		try {
			result = (SoapObject) envelope.getResponse();
			mProjectNameArray = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mProjectNameArray[i] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mProjectNameArray = new String[0];
		} catch (NullPointerException | ClassCastException ne) {
			Log.e("main","null pointer " + ne);
			mProjectNameArray = new String[0];
		}

		
		SOAP_ACTIONname = "ns_myphotokeyboard/get_url_by_timezone";

		METHOD_NAMEname = "get_url_by_timezone";
		NAMESPACE = "ns_myphotokeyboard";
		URL = MyApplication.URLSearchWSMyPhotoKeyboard;
		request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(MyApplication.getUrlPackageName);
		request.addProperty(picategory);
		
		

		pisubcategory = new PropertyInfo();

		pisubcategory.setName("timezone");
		pisubcategory.setValue(time);
		request.addProperty(pisubcategory);

		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTIONname, envelope); 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		String mProjectIdArray[];
		try {
			result = (SoapObject) envelope.getResponse();
			mProjectIdArray = new String[result.getPropertyCount() ];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mProjectIdArray[i ] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mProjectIdArray = new String[0];
		} catch (NullPointerException | ClassCastException ne) {
			Log.e("main","null pointer " + ne);
			mProjectIdArray = new String[0];
		}
		
		// Mark every tenth list position for the extra entries
		Utils.addViewPosition.clear();
		int k=0;
		for(int i=0 ; i < mProjectIdArray.length;i++){
			Utils.addViewPosition.add(k);
			if(k <=  mProjectIdArray.length  ) k+=10;
			else break;
		}
		int m=0;
		try{
			for (int j = 0; j < mProjectIdArray.length; j++) {
				if(!isAppInsatlled(mProjectIdArray[j])){
					models.add(new OnlineThemeModel(mProjectNameArray[j], MyApplication.URLSearchMyPhotoKeyboard+mProjectIdArray[j]+".png", "http://play.google.com/store/apps/details?id="+ mProjectIdArray[j] ,false));
					if(Utils.isInternetConnected(a)){
						if(Utils.addViewPosition.contains(m)){
							models.add(new OnlineThemeModel(mProjectNameArray[j], MyApplication.URLSearchMyPhotoKeyboard+mProjectIdArray[j]+".png", "http://play.google.com/store/apps/details?id="+ mProjectIdArray[j] ,true));
							
						}
					}
					m++;
				}
			}
		}catch(Exception e){}
		
		return models;
	}
	
	/**
	 * Treats the string as a package name. Any package info lookup that succeeds counts as
	 * installed, and only NameNotFoundException counts as absent. pm must already be assigned.
	 */
	private boolean isAppInsatlled(String uri) {
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri,
			PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Uses the sticker service. The category is sent under the name
	 * MyApplication.getUrlPackageNameParam, and an empty array is returned on any failure.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public String[] get_all_detail_by_category(String category) {

		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String SOAP_ACTIONname = "ns_getsticker/get_all_detail_by_category";
		String METHOD_NAMEname = "get_all_detail_by_category";
		String NAMESPACE = "ns_getsticker";
		String URL = MyApplication.URLSearchSticker;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		PropertyInfo picategory = new PropertyInfo();

		picategory.setName(MyApplication.getUrlPackageNameParam);
		picategory.setValue(category);
		request.addProperty(picategory);


		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport
					.call(SOAP_ACTIONname, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		String mStringsmyurls[];
		try {
			result = (SoapObject) envelope.getResponse();
			mStringsmyurls = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mStringsmyurls[i] = (result.getProperty(i).toString());
			}
		} catch (SoapFault p) {
			mStringsmyurls = new String[0];
		} catch (Exception et) {
			mStringsmyurls = new String[0];
		}
		return (mStringsmyurls);

	}
	
}
