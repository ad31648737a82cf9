/*
 * Initialises the Parse SDK once per process, reading the application id and server address from
 * string resources.
 */
package com.parse.notif;

import android.content.Context;

import com.bratato.myphotokeyboard.R;
import com.parse.Parse;

/**
 * Sets up the Parse SDK with the application id and server of res/values/settings.xml.
 */
public class ParseUtils {
    // Parse can be initialised once per process.
    private static boolean registered;

    public static void registerParse(Context context) {
        // Repeat calls return at once, so callers may invoke this from any start-up path.
        if (registered) return;
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_application_id))
                .server(context.getString(R.string.parse_server_url))
                .build());
        // Set only after initialize returns, so if initialisation throws, a later call tries
        // again.
        registered = true;
    }
}
