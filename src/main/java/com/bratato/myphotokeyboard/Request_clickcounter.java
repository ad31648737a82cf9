/*
 * Background task that reports a click to the SOAP service at MyApplication.requestClickCounter.
 * It sends the sending app's package as packagefrom, the clicked package as packageto, and a type
 * string, then logs the first property of the response. Every path returns null, so callers get no
 * result back. Network, parse and response errors are all swallowed.
 */
package com.bratato.myphotokeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class Request_clickcounter  extends AsyncTask<Void, Void, String> {
	String package_name,AppPackgeName,checkAppOrIcon;
	/**
	 * This permitAll policy is set on the worker thread in doInBackground and lifts StrictMode
	 * checks there.
	 */
	@SuppressLint("NewApi")
	final
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	/**
	 * Argument order matters: the clicked package comes first, then the sending app's package,
	 * then the type.
	 */
	public Request_clickcounter (String packagename, String appPkgName, String type) {
		package_name = packagename;
		AppPackgeName = appPkgName;
		checkAppOrIcon=type;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		StrictMode.setThreadPolicy(policy);
		String SOAP_ACTIONname = "ns_allclickcounter/clickcount_bypackagename";
		String METHOD_NAMEname = "clickcount_bypackagename";
		String NAMESPACE="ns_allclickcounter";
		String URL = MyApplication.requestClickCounter;

		// Adding method name
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
		//SoapSerializationEnvelope class selects SOAP version and implements serialization and Deserialization according to the specifications of the version.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		PropertyInfo picategory = new PropertyInfo();
		picategory.setName("packagefrom");

		picategory.setValue(AppPackgeName);
		request.addProperty(picategory);
		PropertyInfo packageto = new PropertyInfo();
		packageto.setName("packageto");
		packageto.setValue(package_name);
		request.addProperty(packageto);
		PropertyInfo type = new PropertyInfo();
		type.setName("type");
		type.setValue(checkAppOrIcon);
		request.addProperty(type);

		envelope.setOutputSoapObject(request);
		// dotNet true switches ksoap2 to the encoding that .NET-hosted SOAP services expect.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			// call blocks until the response arrives or the transport fails. A timeout, I/O error
			// or XML parse error ends the task with null before any response is read.
			androidHttpTransport.call(SOAP_ACTIONname, envelope);

		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException | XmlPullParserException e) {
			return null;
		}
		try {
			// Get the SoapResult from the envelope body.
			SoapObject result = null;
			// getResponse throws on a SOAP fault, the cast throws if the response is a primitive,
			// and getProperty(0) throws on an empty response. The catch ignores all of these.
			result = (SoapObject) envelope.getResponse();
			result.getProperty(0).toString();
			Log.d("code", result.getProperty(0).toString());
		} catch (Exception e) {

		}
		return null;
	}

}
