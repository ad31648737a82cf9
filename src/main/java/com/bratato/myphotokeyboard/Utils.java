/*
 * Holds app-wide static state and small helpers. setStaticVariables fills paths, flags and the
 * language list from THEME_PREFS and must run before code reads them; SimpleIME calls it in
 * onCreate. setLangAdapter writes the language list back in the same encoding. The other helpers
 * convert units, check the network, copy a bundled theme into the photo file SimpleIME shows,
 * schedule the hourly theme broadcast and find a foreground process.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Static state shared by the screens, the keyboard and the tasks. setStaticVariables reloads it
 * from THEME_PREFS, where the screens save it.
 */
public class Utils {
    public static final String THEME_PREFS = "THEME_PREFS";
    public static boolean isUpHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static String storePath, rootPath, backupPath, appDataPath;
    /**
     * SimpleIME.showSuggestions searches this list in order and shows the first three longer words
     * that share the typed prefix.
     */
    public static ArrayList<String> SuggestionWords = new ArrayList<String>();
    public static ArrayList<String> backupWord = new ArrayList<String>();
    // Entries are "Name.N" or "Name(Variant).N"; N is the layout index stored in CurrentLang.
    public static ArrayList<String> langueges = new ArrayList<String>();
    /**
     * Index into langueges; selectLangName keeps its old value when the index is out of range.
     */
    public static int selectedLang = 0;
    public static String selectLangName = "English.0";
    public static int CurrentLang = 0;
    public static ArrayList<Integer> addViewPosition = new ArrayList<Integer>();
    public static boolean isSearchOpen, isPhotoSet, isLandScapePhotoSet, fiveminNofication;
    public static boolean isComeFromBootingActivity, isFromBoot, dictionaryisLoad, packageisLoad;
    /**
     * isCapsOn mirrors SimpleIME.caps so ShiftOff can test it.
     */
    public static boolean emojisupport, onlineThemeSelected, isCapsOn, tmpdeletefalg;
    public static Timer timer = new Timer();
    public static int w, h;
    public static int NOTIFICATION_ID = 1, Noti_ID = 2;
    public static String fb_link = "https://www.facebook.com/";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in a day, kept as long so the seven-day product is long
     * too.
     */
    public static long onDayMilisecond = 24L * 60 * 60 * 1000;
    public static long sevendayMillisecond = 7 * onDayMilisecond;
    public static long iferaseNoficationThenCallMilliSecond;
    /**
     * Set when the class loads, not read from the preferences.
     */
    public static long afterthisdayShowNotificationForPotrait = System.currentTimeMillis();
    public static int HourNotification = 10, MinuteNotification = 0, SecondNotification = 0;

    @SuppressWarnings("unchecked")
    public static void setStaticVariables(Context context) {
        // MODE_MULTI_PROCESS makes the preferences reload, so values committed elsewhere since the
        // last read are seen.
        SharedPreferences prefs = context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        isPhotoSet = prefs.getBoolean("isPhotoSet", false);
        isLandScapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
        fiveminNofication = prefs.getBoolean("fiveMinNoti", false);
        // Without a saved value, this defaults to one day from now.
        iferaseNoficationThenCallMilliSecond = prefs.getLong("tomorrowMili", System.currentTimeMillis() + onDayMilisecond);
        emojisupport = prefs.getBoolean("emojisupport", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        packageisLoad = prefs.getBoolean("pkgload", false);
        rootPath = context.getFilesDir().getAbsolutePath();
        File ext = context.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null, giving "<files
        // dir>/gifdata".
        storePath = prefs.getString("storePath", (ext != null ? ext : context.getFilesDir()).getAbsolutePath() + "/gifdata");
        // Both sub-paths come from storePath, so a saved storePath moves them too.
        backupPath = storePath + "/Dictionary/";
        appDataPath = storePath + "/gif_data/";
        try {
            String saved = prefs.getString("langueges", null);
            if (saved != null) {
                // A missing or unreadable value, or one that is not a list (ClassCastException),
                // leaves langueges as it was.
                langueges = (ArrayList<String>) ObjectSerializer.deserialize(saved);
            }
        } catch (Exception e) {
        }
        selectedLang = prefs.getInt("selectedLang", 0);
        CurrentLang = prefs.getInt("CurrentLang", 0);
        // Guards get against an index saved for a longer list.
        if (selectedLang < langueges.size()) {
            selectLangName = langueges.get(selectedLang);
        }
    }

    /** Saves the language list and the selection so that setStaticVariables reads them back. */
    public static void setLangAdapter(Activity activity) {
        SharedPreferences.Editor edit = activity.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE).edit();
        try {
            // If encoding fails, the list is skipped but the indices below are still saved.
            edit.putString("langueges", ObjectSerializer.serialize(langueges));
        } catch (Exception e) {
        }
        edit.putInt("selectedLang", selectedLang);
        edit.putInt("CurrentLang", CurrentLang);
        // commit writes synchronously, so setStaticVariables can read the values back at once.
        edit.commit();
        if (selectedLang < langueges.size()) {
            selectLangName = langueges.get(selectedLang);
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }

    public static int pxToDp(float px) {
        // Truncates toward zero; for example, 75 px at density 2.0 gives 37 dp. Uses the system
        // display metrics, not an activity's.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Example: 48 dp at density 1.5 gives 72 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // LangActivity's English layouts: QWERTY, AZERTY and QWERTZ.
    public static boolean isEnglishCharacter() {
        // ShiftOff uses this to choose whether to release shift directly or through onKey.
        return CurrentLang >= 0 && CurrentLang <= 2;
    }

    /** Writes the bundled theme "staticTheme/static (index+1).png" as the keyboard photo. */
    public static void setPhoto(Context context, int index) {
        try {
            // Example: index 0 reads "staticTheme/static 1.png". The bitmap is re-encoded as PNG
            // under rootPath, so setStaticVariables must have run first, and
            // SimpleIME.setBackground loads it when isPhotoSet is true.
            InputStream in = context.getAssets().open("staticTheme/static " + (index + 1) + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            FileOutputStream out = new FileOutputStream(new File(rootPath, "keyboard_image.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** While every theme is selected, the keyboard moves to the next one each hour. */
    public static void startAlarm(Context context) {
        Intent intent = new Intent("OUT_KEYBOARD_THEME_CHANGED");
        intent.putExtra("nextTheme", true);
        // The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so cancel
        // followed by setRepeating replaces the alarm and does not add a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
        // First fires one hour from now. RTC does not wake the device, so an alarm due while it
        // sleeps is delivered when it next wakes.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pending);
    }

    public static String getCurrentProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null. The first foreground process found is returned,
        // or null if there is none.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
