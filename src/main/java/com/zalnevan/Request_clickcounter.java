/*
 * Reports one click to the SOAP operation clickcount_bypackagename at
 * MyApplication.requestClickCounter. The constructor stores three strings, and doInBackground
 * sends them as packagefrom, packageto and type in a SOAP 1.1 request. The first property of the
 * reply is only written to the debug log under the tag "code". Every path returns null, so the
 * task is fire-and-forget and callers get no outcome.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.bratato.myphotokeyboard.MyApplication;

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
class Request_clickcounter extends AsyncTask<Void, Void, String> {
    @SuppressLint("NewApi")
    final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    String package_name, AppPackgeName, checkAppOrIcon;

    /**
     * Argument order matters: packagename becomes packageto and appPkgName becomes packagefrom.
     * FragmentDrawer passes the app's package plus ".tellfriend" first and the plain package
     * second.
     */
    public Request_clickcounter(String packagename, String appPkgName, String type) {
        this.package_name = packagename;
        AppPackgeName = appPkgName;
        checkAppOrIcon = type;


    }

    @Override
    protected String doInBackground(Void... params) {


        // Lifts StrictMode checks on the background thread so the blocking call is allowed.
        StrictMode.setThreadPolicy(policy);

        final String SOAP_ACTIONname = "ns_allclickcounter/clickcount_bypackagename";
        final String METHOD_NAMEname = "clickcount_bypackagename";
        final String NAMESPACE = "ns_allclickcounter";
        String URL = MyApplication.requestClickCounter;
        SoapObject request = new SoapObject(NAMESPACE,
                METHOD_NAMEname);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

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
        // Selects ksoap2's .NET-compatible serialization for the three parameters.
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTIONname, envelope);

        } catch (SocketTimeoutException exception) {
            // Transport errors end the task with null, as every other path does.
            return null;
        } catch (IOException | XmlPullParserException exception) {
            return null;
        }
        try {
            SoapObject result = (SoapObject) envelope
                    .getResponse();

            // The first call's value is discarded. An empty or non-object reply throws here or in
            // the cast above, and the empty catch swallows it.
            result.getProperty(0).toString();
            Log.d("code", result.getProperty(0).toString());

        } catch (Exception e) {

        }

        // The result is null whether or not the report succeeded.
        return null;
    }

}
