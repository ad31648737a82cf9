/*
 * Starts StartBootActivity when the boot broadcast arrives.
 */
package com.bratato.myphotokeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After the phone boots, StartBootActivity reloads the keyboard's words and sets its alarms again.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, StartBootActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
