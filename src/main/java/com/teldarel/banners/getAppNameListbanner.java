/*
 * Asks the SOAP operation get_app_name_listbanner at MyApplication.AllASynctaskBannerVideoAppList
 * for a list of strings keyed by ConstantsBanner.PACKAGE_NAME, and returns it as the task result.
 * doInBackground sends a SOAP 1.1 request with one apppackagename parameter, then copies each
 * property of the response object, in order, into a String array. Transport, parsing and response
 * failures all give null, while a response with no properties gives an empty array, so callers can
 * tell a failure from an empty list.
 */
package com.teldarel.banners;

import android.os.AsyncTask;
import android.os.StrictMode;

import com.bratato.myphotokeyboard.MyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

class getAppNameListbanner extends AsyncTask<Void, Void, String[]> {
    /**
     * Built once and shared by every instance of this task.
     */
    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    @Override
    protected String[] doInBackground(Void... params) {
        String[] mStringsmyurls = null;
        // Applies to the worker thread running doInBackground, lifting StrictMode checks on that
        // thread for the blocking network call.
        StrictMode.setThreadPolicy(policy);

        final String SOAP_ACTIONname = "ns_applistby_apppackagename/get_app_name_listbanner";
        final String METHOD_NAMEname = "get_app_name_listbanner";
        final String NAMESPACE = "ns_applistby_apppackagename";
        String URL = MyApplication.AllASynctaskBannerVideoAppList;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        PropertyInfo picategory = new PropertyInfo();
        picategory.setName("apppackagename");
        // Read when the task runs, not when it is created.
        picategory.setValue(ConstantsBanner.PACKAGE_NAME);
        request.addProperty(picategory);

        envelope.setOutputSoapObject(request);
        // Makes ksoap2 serialize the request in the style .NET services expect.
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


        try {
            androidHttpTransport.call(SOAP_ACTIONname, envelope);

        } catch (SocketTimeoutException exception) {
            // A timeout is caught separately but ends the same way as other I/O failures, with a
            // null result.
            return mStringsmyurls;
        } catch (IOException | XmlPullParserException exception) {
            return mStringsmyurls;
        }
        try {
            // If the response is not a SoapObject, the cast throws, and the generic catch turns
            // that into null.
            SoapObject result = (SoapObject) envelope.getResponse();

            // A response with three properties yields an array of length 3, holding the toString
            // of each property in response order.
            mStringsmyurls = new String[result.getPropertyCount()];
            for (int i = 0; i < result.getPropertyCount(); i++) {
                mStringsmyurls[i] = result.getProperty(i).toString();
            }

        } catch (SoapFault e) {
            mStringsmyurls = null;
        } catch (Exception e) {
            mStringsmyurls = null;
        }

        return mStringsmyurls;
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

}
