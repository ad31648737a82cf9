// Stand-in for Firebase messaging: a message read from the Bundle it arrived in, kept in the field
// "bM", where MyFirebaseMessagingService reads it ("from", "gcm.notification.body", the rest is the data payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bM;

    public RemoteMessage(Bundle bundle) {
        bM = bundle;
    }

    public String getFrom() {
        return bM.getString("from");
    }

    /**
     * The notification payload, or null for a data-only message.
     */
    public Notification getNotification() {
        return bM.containsKey("gcm.notification.body") ? new Notification(bM.getString("gcm.notification.body")) : null;
    }

    /**
     * The data payload: every entry but Google's own keys and "from".
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bM.keySet()) {
            Object value = bM.get(key);
            // Firebase also leaves "message_type" and "collapse_key" out of the data map; this
            // stub keeps them as data entries.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from"))
                data.put(key, (String) value);
        }
        return data;
    }

    public static class Notification {
        String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
