/*
 * Turns an incoming FCM notification message into a local notification whose tap action depends on
 * the message. By default a tap opens SplashScreenActivity. When the message's bundle, read by
 * reflection, carries the label Theme under google.c.a.c_l, a tap opens ListOnlineThemeActivity
 * with a startTheme extra, and startTheme=true is also stored in the default shared preferences.
 * If reading that bundle fails, the error is printed and the default tap action is kept.
 */
package com.bratato.myphotokeyboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.online.ListOnlineThemeActivity;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Posts every incoming FCM message that has a notification payload as one notification with id
 * 100, so a newer message replaces any that is still showing.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext())
                .setContentText(remoteMessage.getNotification().getBody()).setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.app_name));
        remoteMessage.getData().values();
        // This is the default tap action, with request code 100. It is replaced below only when
        // the theme label is found.
        PendingIntent contentIntent=PendingIntent.getActivity(this.getApplicationContext(), 100, new Intent(this, SplashScreenActivity.class),  PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            // we have remoteMessage object on which we can access the notification payload itself
            Object bundleField= FieldUtils.readDeclaredField(remoteMessage,"bM", true);
            Log.d(TAG, "Object: " + bundleField);
            if(bundleField!=null){
                // readDeclaredField with forceAccess true reads the non-public field bM. If that
                // field holds anything other than a Bundle, this cast throws, and the catch keeps
                // the splash intent.
                Bundle bundle= (Bundle)bundleField;
                Object campaignLabel=bundle.get("google.c.a.c_l");
                // The label is compared ignoring case, so theme or THEME also select the theme
                // screen. Any other label, or none at all, keeps the splash intent.
                if(campaignLabel!=null && campaignLabel.toString().equalsIgnoreCase("Theme")){
                    Intent intent = new Intent(this, ListOnlineThemeActivity.class);
                    SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit=sp.edit();
                    edit.putBoolean("startTheme",true);
                    // commit() writes synchronously, so the flag is already stored when the log
                    // line below reads it back.
                    edit.commit();
                    Log.d("startTheme",String.valueOf(sp.getBoolean("startTheme",false)));
                    intent.putExtra("startTheme", true);
                    // This uses the same request code 100 as the default and replaces
                    // contentIntent before the intent is attached to the builder.
                    contentIntent=PendingIntent.getActivity(this.getApplicationContext(), 100, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
                }
            }
        } catch (Exception  e ) {

            e.printStackTrace();
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setContentIntent(contentIntent);
        // A tap fires contentIntent and, through auto-cancel, also removes the notification.
        builder.setAutoCancel(true);
        notificationManager.notify(100, builder.build());
    }
}
