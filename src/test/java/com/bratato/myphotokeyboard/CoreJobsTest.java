/*
 * Robolectric tests of the app's background jobs and helpers. The code under test writes files,
 * saved prefs and static Utils fields, and much of it finishes off the main thread. So setUp
 * resets the statics before each test, and waitFor idles the main looper until a condition holds.
 * The prefs field opens the same THEME_PREFS file that the app writes to, which lets each test
 * read back what the code saved.
 */
package com.bratato.myphotokeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.example.reciepe.NativeLib;
import com.parse.Parse;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    Application app;
    SharedPreferences prefs;

    /**
     * A condition for waitFor; done may throw so that checks can read files.
     */
    abstract static class Until {
        abstract boolean done() throws Exception;
    }

    // Runs the main looper until the background work shows its result.
    static void waitFor(Until until) throws Exception {
        // Up to 200 rounds of idling and a 50 ms sleep, about 10 s; each idle runs results posted
        // back to the main thread. The final assertion turns a timeout into a test failure.
        for (int i = 0; i < 200 && !until.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(until.done());
    }

    @Before
    public void setUp() {
        // Static Utils lists and flags persist across tests in one JVM, so they are emptied here
        // to keep each test's words, languages and flags separate.
        app = RuntimeEnvironment.getApplication();
        // Mode 0 opens the same file the app uses with MODE_MULTI_PROCESS.
        prefs = app.getSharedPreferences(Utils.THEME_PREFS, 0);
        Utils.SuggestionWords.clear();
        Utils.backupWord.clear();
        Utils.langueges = new ArrayList<String>();
        Utils.selectedLang = Utils.CurrentLang = 0;
        Utils.dictionaryisLoad = Utils.fiveminNofication = false;
    }

    /**
     * Creates missing parent folders and writes the text as UTF-8, to match read below.
     */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    void enableKeyboard() {
        // Lists SimpleIME as an enabled input method, so any code that checks the enabled list
        // treats the keyboard as on.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo(app.getPackageName(), SimpleIME.class.getName(), "keyboard", null)));
    }

    @Test
    public void firstStartPreparesFoldersWordsDefaultsGifsAndStickers() throws Exception {
        // Runs the app's first start; the wait below covers the parts that finish in the
        // background.
        Robolectric.buildActivity(StartActivity.class).setup();
        final File store = new File(Utils.storePath);
        final File english = new File(app.getFilesDir(), "dictionaries/English.txt");
        waitFor(new Until() {
            boolean done() {
                // Every result waited for comes from a different job: the word list, the English
                // dictionary file, two sticker packs and a default GIF.
                return Utils.SuggestionWords.contains("already") && english.length() > 0
                        && new File(store, "sticker/smiley_1.png").exists()
                        && new File(store, "sticker/hearts_2.png").exists()
                        && new File(store, "gif_data/default/star.gif").exists();
            }
        });
        assertTrue(new File(app.getFilesDir(), "fontFiles").isDirectory());
        assertTrue(new File(store, "artFiles").isDirectory());
        assertTrue(new File(store, "Dictionary").isDirectory());
        assertTrue(new File(app.getFilesDir(), "keyboard_image.png").length() > 0);
        // The dictionary holds one word per line, beginning the, of, and.
        assertTrue(read(english).startsWith("the\nof\nand\n"));
        assertTrue(Utils.SuggestionWords.contains("the"));
        assertTrue(new File(store, "gif_data/default/wave.gif").exists());
        assertTrue(new File(store, "sticker/Hearts.zip").exists());
        assertTrue(new File(store, "category/Smiley.png").exists());

        // isFirst is cleared so that a later start skips this setup.
        assertFalse(prefs.getBoolean("isFirst", true));
        assertEquals("staticTheme/static 1.png", prefs.getString("selectedTheme", null));
        assertEquals(Color.WHITE, prefs.getInt("textColorCode", 0));
        assertEquals(Utils.storePath, prefs.getString("storePath", null));
        assertEquals(FancyFont.stringarr, ObjectSerializer.deserialize(prefs.getString("FancyList", null)));
        JSONArray fonts = new JSONArray(prefs.getString("FancyFontList", "[]"));
        assertEquals(FancyFont.stringarr.size(), fonts.length());
        // The first font entry is the plain 52-letter alphabet; every entry has 52 characters, one
        // for each letter a to z and A to Z.
        assertEquals("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", fonts.getString(0));
        for (int i = 0; i < fonts.length(); i++) assertEquals(52, fonts.getString(i).length());
        // addFont builds FancyFontList from the saved list, and the counts must match.
        FancyFont.addFont();
        assertEquals(fonts.length(), FancyFont.FancyFontList.size());
    }

    @Test
    public void enableKeyboardOpensSettingsAndComesBackOnceEnabled() throws Exception {
        // setup may start activities; the empty loop below drains them so the next read shows only
        // what the click started.
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        a.findViewById(R.id.btnEnableKeyboard).performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // For 700 ms after settings opens, nothing else is started while the keyboard remains
        // disabled.
        Thread.sleep(700);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Enabling the keyboard must bring StartActivity back exactly once, which the 1.2 s wait
        // with nothing further started confirms.
        enableKeyboard();
        final Intent[] back = new Intent[1];
        waitFor(new Until() {
            boolean done() {
                if (back[0] == null) back[0] = shadowOf(app).getNextStartedActivity();
                return back[0] != null;
            }
        });
        assertEquals(StartActivity.class.getName(), back[0].getComponent().getClassName());
        Thread.sleep(1200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Answers queries for both contacts and the user dictionary with fixed rows, and names its
     * column after the queried authority so the reader finds the right one.
     */
    public static class RowsProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            boolean contacts = uri.getAuthority().equals(ContactsContract.AUTHORITY);
            MatrixCursor c = new MatrixCursor(new String[]{contacts ? ContactsContract.Contacts.DISPLAY_NAME : UserDictionary.Words.WORD});
            // "Anna Maria" together with "Maria" checks that names are split into words and that a
            // repeated word is stored once.
            for (String row : contacts ? new String[]{"Anna Maria", "Maria"} : new String[]{"hello world"}) c.addRow(new Object[]{row});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void bootStartLoadsContactsUserWordsDictionaryBackupAndSetsPhotoAlarm() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new RowsProvider());
        ShadowContentResolver.registerProviderInternal(UserDictionary.AUTHORITY, new RowsProvider());
        // With two languages saved and selectedLang set to 1, the French entry becomes the current
        // one; isPhotoSet asks boot to schedule the photo reminder.
        prefs.edit().putString("langueges", ObjectSerializer.serialize(new ArrayList<String>(Arrays.asList("English.0", "French(AZERTY).4"))))
                .putInt("selectedLang", 1).putBoolean("isPhotoSet", true).commit();
        // The word "selfie" exists only in the external backup, so waiting for it proves that the
        // backup file was read.
        write(new File(app.getFilesDir(), "dictionaries/French.txt"), "bonjour\nmerci\n");
        write(new File(app.getExternalFilesDir(null), "gifdata/Dictionary/French.txt"), "selfie\n");

        StartBootActivity a = Robolectric.buildActivity(StartBootActivity.class).create().get();
        // StartBootActivity finishes itself during create; the rest of its work continues after
        // that.
        assertTrue(a.isFinishing());
        Until loaded = new Until() {
            boolean done() {
                return Utils.dictionaryisLoad && Utils.SuggestionWords.contains("selfie");
            }
        };
        waitFor(loaded);
        // Contact and user dictionary rows arrive as separate words next to the French dictionary
        // words.
        assertTrue(Utils.SuggestionWords.containsAll(Arrays.asList("Anna", "Maria", "hello", "world", "bonjour", "merci")));
        assertEquals(1, Collections.frequency(Utils.SuggestionWords, "Maria"));
        assertEquals("French(AZERTY).4", Utils.selectLangName);

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // One repeating daily alarm is set, and it targets the ShowNotification service.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        assertEquals(ShowNotification.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        // Once the reminder has shown, boot keeps it daily from its saved next time.
        prefs.edit().putBoolean("fiveMinNoti", true).putLong("tomorrowMili", 5000L).commit();
        // A second boot still leaves one alarm, so the new schedule replaces the old one, and it
        // fires at the saved 5000 ms.
        Robolectric.buildActivity(StartBootActivity.class).create();
        waitFor(loaded);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(5000L, alarms.get(0).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
    }

    @Test
    public void showNotificationPostsPhotoReminderSetsDailyAlarmAndStops() throws Exception {
        enableKeyboard();
        // The default input method is stored as the flattened "package/class" name of SimpleIME.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, SimpleIME.class).flattenToString());
        Robolectric.buildService(ShowNotification.class).create();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Until() {
            boolean done() {
                // Waits for both the notification and the static flag that the service sets.
                return shadowOf(nm).getAllNotifications().size() == 1 && Utils.fiveminNofication;
            }
        });
        Notification n = shadowOf(nm).getNotification(Utils.Noti_ID);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChoosePhotoActivity.class.getName(), open.getComponent().getClassName());
        // A tap opens ChoosePhotoActivity with NotificationFlg set.
        assertTrue(open.getBooleanExtra("NotificationFlg", false));
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The static value must equal the next time the service saved to prefs.
        assertEquals(prefs.getLong("tomorrowMili", 0), Utils.iferaseNoficationThenCallMilliSecond);
        // The service stops itself when its work is done.
        assertEquals(ShowNotification.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void applicationTakesEndpointsFromOneSettingAndInitialisesParse() throws Exception {
        assertTrue(app instanceof MyApplication);
        String base = app.getString(R.string.service_url);
        // Test resources set the base, and each static address in MyApplication must be built from
        // it.
        assertEquals("http://localhost:8089/", base);
        assertEquals(base + "ws/sticker.asmx", MyApplication.URLSearchSticker);
        assertEquals(base + "ws/myphotokeyboard.asmx", MyApplication.URLSearchWSMyPhotoKeyboard);
        assertEquals(base + "files/themes/", MyApplication.URLSearchMyPhotoKeyboard);
        assertEquals(base + "files/dictionaries/", MyApplication.DictionaryActivity);
        assertEquals(base + "files/gif/", new NativeLib().onlineGifFragment());
        // Every static String field whose name does not start with getUrl must begin with the
        // base; the two getUrl fields hold a parameter name and the package name.
        for (Field f : MyApplication.class.getDeclaredFields()) {
            if (f.getType() == String.class && !f.getName().startsWith("getUrl")) {
                assertTrue(f.getName(), ((String) f.get(null)).startsWith(base));
            }
        }
        assertEquals("packagename", MyApplication.getUrlPackageNameParam);
        assertEquals(app.getPackageName(), MyApplication.getUrlPackageName);

        // isInitialized is not public, so reflection is used to confirm that Parse was set up.
        Method initialised = Parse.class.getDeclaredMethod("isInitialized");
        initialised.setAccessible(true);
        assertTrue((Boolean) initialised.invoke(null));
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        // Parse's stored server must equal the parse_server_url resource.
        assertEquals(app.getString(R.string.parse_server_url), server.get(null).toString());
    }

    @Test
    public void playStoreLinkResetsCountClearsBadgeOpensStoreAndFinishes() throws Exception {
        // A launcher that takes badge broadcasts.
        ResolveInfo home = new ResolveInfo();
        // A home activity that also resolves the badge broadcast, so the badge code finds a
        // launcher that accepts it.
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.test.launcher";
        home.activityInfo.name = "com.test.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The saved values are 5 and 104 before the screen opens; afterwards they must be 0 and
        // 100.
        sp.edit().putInt("nCount", 5).putInt("mNotifId", 104).commit();

        Intent start = new Intent(app, PlayStroreActivity.class).putExtra("packName", "com.bratato.myphotokeyboard.theme.x");
        PlayStroreActivity a = Robolectric.buildActivity(PlayStroreActivity.class, start).create().get();
        assertEquals(0, sp.getInt("nCount", -1));
        assertEquals(100, sp.getInt("mNotifId", -1));
        boolean badgeCleared = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // The badge counts as cleared only when a badge broadcast carries badge_count 0.
            badgeCleared |= "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction()) && b.getIntExtra("badge_count", -1) == 0;
        }
        assertTrue(badgeCleared);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.bratato.myphotokeyboard.theme.x", store.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void languageSelectionAlarmAndUnzipRules() throws Exception {
        // Index 2 is "Hindi.3", so after the statics are wiped and reloaded, selectLangName must
        // come back as "Hindi.3" among three languages.
        Utils.langueges.addAll(Arrays.asList("English.0", "English(QWERTZ).2", "Hindi.3"));
        Utils.selectedLang = 2;
        Utils.CurrentLang = 3;
        Utils.setLangAdapter(Robolectric.buildActivity(android.app.Activity.class).get());
        Utils.langueges = new ArrayList<String>();
        Utils.selectedLang = Utils.CurrentLang = 0;
        Utils.setStaticVariables(app);
        assertEquals(3, Utils.langueges.size());
        assertEquals("Hindi.3", Utils.selectLangName);
        // CurrentLang 3 counts as non-English, and 2 counts as English.
        assertFalse(Utils.isEnglishCharacter());
        Utils.CurrentLang = 2;
        assertTrue(Utils.isEnglishCharacter());

        // Every-theme mode: a repeating broadcast asks the keyboard for the next theme.
        Utils.startAlarm(app);
        // startAlarm must schedule a repeating broadcast of OUT_KEYBOARD_THEME_CHANGED with
        // nextTheme set.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(alarm.interval > 0 && shadowOf(alarm.operation).isBroadcast());
        assertEquals("OUT_KEYBOARD_THEME_CHANGED", next.getAction());
        assertTrue(next.getBooleanExtra("nextTheme", false));

        // Entries in sub-folders get their folders made.
        File zip = new File(app.getCacheDir(), "pack.zip");
        // A three-byte entry nested two folders deep; a length of 3 after unzip shows the folders
        // were created and the bytes copied.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("pack/inner/a.png"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        File dest = new File(app.getCacheDir(), "out");
        new UnzipUtil(zip.getPath(), dest.getPath()).unzip();
        assertEquals(3, new File(dest, "pack/inner/a.png").length());
    }
}
