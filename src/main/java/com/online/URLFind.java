/*
 * Sends SOAP 1.1 requests that carry a category and a subcategory to one of two endpoints, each
 * with its own namespace. Each property of the response object becomes one entry of a string
 * array. If the call fails or the response cannot be read, the result is an empty array. The
 * thread policy is relaxed first, so the request may run on whichever thread calls it. A private
 * helper looks for a folder under the app data path by matching the first three letters of its
 * name.
 */
package com.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import com.bratato.myphotokeyboard.MyApplication;
import com.bratato.myphotokeyboard.Utils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class URLFind {
	PackageManager pm;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] get_url_as_askedDictinary(String category, String subCategory) {

		// Lifts StrictMode limits for the calling thread on Honeycomb and later, so network access
		// there is not rejected.
		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String SOAP_ACTIONname = "ns_keyboarddictionary/get_url_as_asked";
		String METHOD_NAMEname = "get_url_as_asked";
		String NAMESPACE = "ns_keyboarddictionary";
		String URL = MyApplication.URLFindkeyboard;

		// Create request
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		PropertyInfo picategory = new PropertyInfo();
		picategory.setName("category");
		picategory.setValue(category);
		request.addProperty(picategory);

		PropertyInfo pisubcategory = new PropertyInfo();
		pisubcategory.setName("subcategory");
		pisubcategory.setValue(subCategory);
		request.addProperty(pisubcategory);
		envelope.setOutputSoapObject(request);
		// Tells ksoap2 to encode the request in the form a .NET-style service expects.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {

			// A failed call is only printed. The response read below then throws, and the method
			// returns an empty array.
			androidHttpTransport.call(SOAP_ACTIONname, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		}
		String[] mStringsmyurls;
		try {
			SoapObject result = (SoapObject) envelope.getResponse();
			// Properties keep the server's order. A response with 3 properties gives a 3-element
			// array.
			mStringsmyurls = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mStringsmyurls[i] = result.getProperty(i).toString();

			}

		} catch (SoapFault ee) {
			mStringsmyurls = new String[0];
		} catch (Exception e) {
			mStringsmyurls = new String[0];
		}

		return mStringsmyurls;

	}

	
	
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] get_url_as_asked(String category, String subCategory) {

		if (Utils.isUpHoneycomb) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Same flow as the method above, but with its own namespace, action and endpoint.
		String SOAP_ACTIONname = "ns_pipcameraeffect/get_url_as_asked";
		String METHOD_NAMEname = "get_url_as_asked";
		String NAMESPACE = "ns_pipcameraeffect";
		String URL = MyApplication.URLFindPipCameraEffect;

		// Create request
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		PropertyInfo picategory = new PropertyInfo();
		picategory.setName("category");
		picategory.setValue(category);
		request.addProperty(picategory);

		PropertyInfo pisubcategory = new PropertyInfo();
		pisubcategory.setName("subcategory");
		pisubcategory.setValue(subCategory);
		request.addProperty(pisubcategory);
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
		String[] mStringsmyurls;
		try {
			SoapObject result = (SoapObject) envelope.getResponse();
			mStringsmyurls = new String[result.getPropertyCount()];
			for (int i = 0; i < result.getPropertyCount(); i++) {
				mStringsmyurls[i] = result.getProperty(i).toString();

			}

		} catch (SoapFault ee) {
			mStringsmyurls = new String[0];
		} catch (Exception e) {
			mStringsmyurls = new String[0];
		}

		return mStringsmyurls;

	}

	@SuppressLint("DefaultLocale")
	private boolean isFolderExist(String folderName) {
		String dir = folderName;
		// Only the first three lowercased characters are used below. They are compared
		// case-sensitively with the names of entries on disk.
		dir = dir.toLowerCase();
		File Folder = new File(Utils.appDataPath);
		try {
			// Every entry that shares the prefix replaces dir, so the last match in list order
			// wins. Any entry with a name shorter than 3 characters also replaces dir. For "Birds"
			// with entries "bir_pack" and then "xy", dir ends as "xy". If the name is under 3
			// characters, substring throws and the current entry's name is taken. If listFiles
			// returns null, dir falls back to folderName.
			for (File f : Folder.listFiles()) {
				try {
					if (f.getName().length() >= 3) {
						if (f.getName().startsWith(dir.substring(0, 3))) {
							dir = f.getName();
						}
					} else {
						dir = f.getName();
					}

				} catch (Exception e) {
					dir = f.getName();
				}

			}
		} catch (Exception e) {
			dir = folderName;
		}

		// The path is joined by plain string concatenation, so appDataPath has to end with a
		// separator.
		File folder = new File(Utils.appDataPath + dir);

		return folder.isDirectory() && folder.exists();
	}

}
