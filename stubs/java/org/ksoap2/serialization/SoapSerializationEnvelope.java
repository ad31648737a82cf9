// Stand-in for the ksoap2 library (not served by any registry here): writes the request SoapObject
// as a SOAP 1.1 body and reads the reply body back into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are written in the service namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's response element (the method's Result). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String paramNs = dotNet ? request.namespace : "";
        writer.startDocument("UTF-8", null);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writer.setPrefix(dotNet ? "" : "n0", request.namespace);
        writer.startTag(request.namespace, request.name);
        for (PropertyInfo p : request.properties) {
            writer.startTag(paramNs, p.name);
            if (p.value != null) {
                writer.text(p.value.toString());
            }
            writer.endTag(paramNs, p.name);
        }
        writer.endTag(request.namespace, request.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        // ksoap2 first reads an optional soap:Header; here a reply that carries a Header fails
        // this require, because Body must follow Envelope directly.
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        Object body = read(parser);
        if (fault) {
            SoapFault f = new SoapFault();
            for (PropertyInfo p : ((SoapObject) body).properties) {
                if ("faultcode".equals(p.name)) f.faultcode = String.valueOf(p.value);
                if ("faultstring".equals(p.name)) f.faultstring = String.valueOf(p.value);
            }
            bodyIn = f;
        } else {
            bodyIn = body;
        }
    }

    /**
     * Reads the element at the parser's start tag: a String when it holds only text, else a
     * SoapObject of its child elements (an empty element gives an empty SoapObject).
     */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.setName(parser.getName());
                child.setValue(read(parser));
                object.addProperty(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Text-only elements come back as plain Strings, where ksoap2 gives SoapPrimitive objects;
        // toString() yields the text for both, but a cast to SoapPrimitive fails here.
        if (object.getPropertyCount() == 0 && text.toString().trim().length() > 0) {
            return text.toString();
        }
        return object;
    }
}
