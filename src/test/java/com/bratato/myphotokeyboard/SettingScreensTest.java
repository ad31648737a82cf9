/*
 * Exercises the app's setting screens and the home screen's buttons under Robolectric with a
 * paused main looper. Each test builds an activity, clicks its views and checks saved preferences,
 * files under Utils.rootPath and Utils.backupPath, sent broadcasts and started intents. setUp
 * reloads the static Utils settings from the app and then empties the language and word lists,
 * because the screens and the keyboard share these statics. Background work is awaited by looping
 * on Steps.step until a Steps.deadline. Tests that need the network start a StandInServer on port
 * 8089 over a temporary folder, and tearDown stops it.
 */
package com.bratato.myphotokeyboard;

import static com.bratato.myphotokeyboard.Steps.deadline;
import static com.bratato.myphotokeyboard.Steps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.online.GifFragmentActivity;
import com.online.ListOnlineThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** Setting screens and the home screen's ways to them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreensTest {
    /**
     * Gives each test its own folder for picked images and served files; JUnit deletes it after
     * the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only while a test has a server running; tearDown stops it, and a test that stops it
     * early sets it to null so it is not stopped twice.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Utils.THEME_PREFS, 0);
        // Runs before the clears, so the empty lists and zero indices below override anything it
        // loaded.
        Utils.setStaticVariables(app);
        Utils.langueges.clear();
        // The chained assignment sets both the selected list position and the current language to
        // 0.
        Utils.selectedLang = Utils.CurrentLang = 0;
        Utils.SuggestionWords.clear();
        Utils.backupWord.clear();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void choosePhotoCropsThePickedImageIntoTheKeyboardPhoto() throws Exception {
        // A 400 by 300 all-red image, so any crop of it must still be red in the middle.
        File picked = tmp.newFile("picked.png");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picked);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File saved = new File(Utils.rootPath, "keyboard_image.png");
        // Runs once without and once with NotificationFlg, each from a clean state: no saved
        // photo, cleared prefs, isPhotoSet false and no recorded broadcasts, so get(0) below is
        // this pass's broadcast.
        for (boolean fromNotification : new boolean[]{false, true}) {
            saved.delete();
            prefs.edit().clear().commit();
            Utils.isPhotoSet = false;
            shadowOf(app).clearBroadcastIntents();
            ChoosePhotoActivity a = Robolectric.buildActivity(ChoosePhotoActivity.class, new Intent(app, ChoosePhotoActivity.class)
                    .putExtra("NotificationFlg", fromNotification)).setup().get();
            // The activity asks for an image with ACTION_PICK as it is created; the answer below
            // is sent back against this same intent.
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // No photo yet: nothing saved.
            a.findViewById(R.id.btnSave).performClick();
            assertFalse(saved.exists());
            assertFalse(a.isFinishing());

            // receiveResult delivers the picked file's Uri as if the picker had answered; idling
            // lets the image load before Save.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.btnSave).performClick();
            Bitmap crop = BitmapFactory.decodeStream(new FileInputStream(saved));
            // The crop need not keep the full 400 width, but it must be wider than 100.
            assertTrue(crop.getWidth() > 100 && crop.getWidth() <= 400);
            assertEquals(Color.RED, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
            assertTrue(prefs.getBoolean("isPhotoSet", false));
            assertTrue(Utils.isPhotoSet);
            // Saving sends the theme-changed broadcast with photochange set, so the keyboard
            // reloads its photo, and then finishes the screen.
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("OUT_KEYBOARD_THEME_CHANGED", sent.getAction());
            assertTrue(sent.getBooleanExtra("photochange", false));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void languageTapSelectsSavesAndDoneLoadsItsWords() throws Exception {
        // French words are placed both in the dictionaries folder and in the backup folder; the
        // final wait shows that Done loads both sources.
        write(new File(Utils.rootPath, "dictionaries/French.txt"), "bonjour\nmerci\n");
        write(new File(Utils.backupPath, "French.txt"), "salut\n");
        LangActivity lang = Robolectric.buildActivity(LangActivity.class).setup().get();
        ListView list = (ListView) lang.findViewById(R.id.listlang);
        assertEquals(LangActivity.langs.size(), list.getAdapter().getCount());
        int french = LangActivity.langs.indexOf("French");
        // The row is clicked twice to show that a repeated tap does not add the language a second
        // time.
        list.getAdapter().getView(french, null, list).performClick();
        list.getAdapter().getView(french, null, list).performClick();
        // Added once to the 3 English entries; the row is checked.
        assertEquals(4, Utils.langueges.size());
        // The entry is the language name, a dot and its list index; French at index n is stored as
        // "French.n".
        assertEquals("French." + french, Utils.langueges.get(Utils.selectedLang));
        assertEquals(french, Utils.CurrentLang);
        assertEquals(View.VISIBLE, list.getAdapter().getView(french, null, list).findViewById(R.id.ivLangCheck).getVisibility());
        // Saved: read back.
        Utils.selectedLang = Utils.CurrentLang = 0;
        Utils.setStaticVariables(app);
        assertEquals("French." + french, Utils.langueges.get(Utils.selectedLang));
        assertEquals(french, Utils.CurrentLang);

        lang.findViewById(R.id.button1).performClick();
        assertTrue(lang.isFinishing());
        // The words load in the background after Done, so the loop steps until all three are
        // present.
        long end = deadline();
        while (!Utils.SuggestionWords.containsAll(Arrays.asList("bonjour", "merci", "salut"))) step(end);
    }

    @Test
    public void dictionaryListsTheServerOnesNotOnTheDeviceAndDownloadsOnTap() throws Exception {
        // The server offers French and English, but English is already on the device, so only
        // French should be listed.
        File data = tmp.newFolder("data");
        write(new File(data, "dictionaries/French.txt"), "bonjour\nmerci\n");
        write(new File(data, "dictionaries/English.txt"), "hello\n");
        write(new File(Utils.rootPath, "dictionaries/English.txt"), "hello\n");
        server = StandInServer.start(8089, data);
        DictionaryActivity d = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        ListView list = (ListView) d.findViewById(R.id.listDictionary);
        long end = deadline();
        while (list.getAdapter().getCount() == 0) step(end);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("French", list.getAdapter().getItem(0));

        // Tapping French shows a ProgressDialog; when the download ends, the row is removed, the
        // dialog is dismissed and the file holds exactly the served bytes.
        shadowOf(list).performItemClick(0);
        Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue(pd instanceof ProgressDialog && pd.isShowing());
        while (list.getAdapter().getCount() > 0) step(end);
        assertFalse(pd.isShowing());
        assertEquals("bonjour\nmerci\n", new String(Files.readAllBytes(new File(Utils.rootPath, "dictionaries/French.txt").toPath()), "UTF-8"));

        // Chosen as the language, the boot start loads it.
        Utils.langueges.add("French.11");
        Utils.selectedLang = 0;
        Utils.setLangAdapter(d);
        Robolectric.buildActivity(StartBootActivity.class).setup();
        while (!Utils.SuggestionWords.contains("merci")) step(end);
    }

    @Test
    public void dictionaryScreenOfflineAndFailedDownload() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the screen must report "No internet connection" in tvStatus.
        shadowOf(cm).setActiveNetworkInfo(null);
        DictionaryActivity d = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        TextView status = (TextView) d.findViewById(R.id.tvStatus);
        long end = deadline();
        while (!status.getText().toString().equals("No internet connection")) step(end);

        shadowOf(cm).setActiveNetworkInfo(network);
        File data = tmp.newFolder("data");
        write(new File(data, "dictionaries/French.txt"), "bonjour\n");
        server = StandInServer.start(8089, data);
        d = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        ListView list = (ListView) d.findViewById(R.id.listDictionary);
        while (list.getAdapter().getCount() == 0) step(end);
        // Stopping the server after the list has loaded makes the tap's download fail: a toast
        // shows, the row stays, and no file is left behind.
        server.stop();
        server = null;
        shadowOf(list).performItemClick(0);
        while (!ShadowToast.showedToast("Download failed")) step(end);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(Utils.rootPath, "dictionaries/French.txt").exists());
    }

    @Test
    public void fontsShowEachFontInItsOwnLettersAndTapSavesTheChoice() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The Font button's intent is used to build FontSetActivity, which also checks that the
        // button starts this screen.
        FontSetActivity f = Robolectric.buildActivity(FontSetActivity.class, open(home, R.id.btnFont)).setup().get();
        ListView list = (ListView) f.findViewById(R.id.listFont);
        // One row per FancyFont.stringarr entry.
        assertEquals(FancyFont.stringarr.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Circled", ((TextView) row.findViewById(R.id.tvFontName)).getText().toString());
        // The sample line is compared as escaped code points written in font 2's letters.
        assertEquals("\u24C2\u24E8 \u24C5\u24D7\u24DE\u24E3\u24DE \u24C0\u24D4\u24E8\u24D1\u24DE\u24D0\u24E1\u24D3",
                ((TextView) row.findViewById(R.id.tvFontSample)).getText().toString());
        // Clicking saves the position as fontPosition and moves the check mark to that row.
        shadowOf(list).performItemClick(2);
        assertEquals(2, prefs.getInt("fontPosition", 0));
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.ivFontCheck).getVisibility());
    }

    @Test
    public void keypadSettingsSaveHeightAndKeyTextColour() {
        Intent it = new Intent(app, KeypadSettingActivity.class).putExtra("backflg", false);
        KeypadSettingActivity k = Robolectric.buildActivity(KeypadSettingActivity.class, it).setup().get();
        // A fresh install shows the keyboard's own height.
        assertEquals("216 dp", ((TextView) k.findViewById(R.id.tvHeight)).getText().toString());
        SeekBar height = (SeekBar) k.findViewById(R.id.sbHeight);
        height.setProgress(100);
        // Progress 100 shows 250 dp and is stored in pixels as 250 times the display density,
        // rounded: 250 at density 1.0 and 500 at 2.0.
        assertEquals(Math.round(250 * app.getResources().getDisplayMetrics().density), prefs.getInt("keyboardHeight", 0));
        ((ViewGroup) k.findViewById(R.id.colorBar)).getChildAt(2).performClick();
        assertEquals(Color.RED, prefs.getInt("textColorCode", 0));
        // Reopened, it shows the saved height.
        k = Robolectric.buildActivity(KeypadSettingActivity.class, it).setup().get();
        // The saved pixel height is turned back into progress 100 and the "250 dp" label.
        assertEquals(100, ((SeekBar) k.findViewById(R.id.sbHeight)).getProgress());
        assertEquals("250 dp", ((TextView) k.findViewById(R.id.tvHeight)).getText().toString());
    }

    @Test
    public void homeButtonsDrawerRowsAndMenuSendTheirIntents() throws Exception {
        // No files are served; the server is only needed to count the tell-friend clicks checked
        // at the end.
        server = StandInServer.start(8089, tmp.newFolder("data"));
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // views and screens are parallel arrays: views[i] must start screens[i], and a button and
        // a drawer row that share a target both appear.
        int[] views = {R.id.choose_image, R.id.btnDictionary, R.id.btnLang, R.id.change_style_btn, R.id.change_style_live_btn,
                R.id.btnFont, R.id.btnDownload, R.id.llImages, R.id.llDict, R.id.llLang, R.id.llFonts, R.id.llSetting,
                R.id.llThemes, R.id.llDownload};
        Class<?>[] screens = {ChoosePhotoActivity.class, DictionaryActivity.class, LangActivity.class, ListOnlineThemeActivity.class,
                ListOnlineThemeActivity.class, FontSetActivity.class, GifFragmentActivity.class, ChoosePhotoActivity.class,
                DictionaryActivity.class, LangActivity.class, FontSetActivity.class, KeypadSettingActivity.class,
                ListOnlineThemeActivity.class, GifFragmentActivity.class};
        for (int i = 0; i < views.length; i++) {
            assertEquals(screens[i].getName(), open(home, views[i]).getComponent().getClassName());
        }
        // The live style button adds livepos 3 to its intent.
        assertEquals(3, open(home, R.id.change_style_live_btn).getIntExtra("livepos", 0));

        // Popup menu positions: 0 opens keypad settings, 1 a share chooser whose inner intent
        // carries the tell_frnd_link text, 2 the store page for this package, and 3 Utils.fb_link.
        assertEquals(KeypadSettingActivity.class.getName(), menu(home, 0).getComponent().getClassName());
        Intent share = menu(home, 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(app.getString(R.string.tell_frnd_link),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), menu(home, 2).getDataString());
        assertEquals(Utils.fb_link, menu(home, 3).getDataString());
        // The share from menu position 1 and this drawer row each report a tell-friend click, so
        // the server is polled until it has counted two.
        assertEquals(Intent.ACTION_CHOOSER, open(home, R.id.llTellFrnds).getAction());
        // Both Tell Your Friend counters reach the server.
        long end = deadline();
        while (server.clicks(app.getPackageName() + ".tellfriend") < 2) step(end);
    }

    @Test
    public void rateDialogWhenKeyboardIsReadyAndReminderWhenItIsNotChosen() throws Exception {
        // The keyboard is made both enabled and the default input method, the state in which the
        // home screen shows the rate dialog.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo(app.getPackageName(), SimpleIME.class.getName(), "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, SimpleIME.class).flattenToString());
        // With rateCount at 2, opening home shows the rate dialog and resets the count to 0.
        prefs.edit().putInt("rateCount", 2).commit();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(0, prefs.getInt("rateCount", -1));
        // The rate button opens the store page for this package and dismisses the dialog.
        rate.findViewById(R.id.btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        // Enabled, not chosen: no rate dialog; leaving posts the reminder.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other.ime/.Ime");
        // With another input method as default, the same rateCount opens no new dialog: the latest
        // dialog is still the first one.
        prefs.edit().putInt("rateCount", 2).commit();
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(rate, ShadowDialog.getLatestDialog());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(Utils.NOTIFICATION_ID));
        // Leaving the home screen while the keyboard is not chosen posts the reminder under
        // Utils.NOTIFICATION_ID and finishes.
        home.onBackPressed();
        assertNotNull(shadowOf(nm).getNotification(Utils.NOTIFICATION_ID));
        assertTrue(home.isFinishing());
    }

    private static Intent open(StartActivity home, int id) {
        // Clearing first makes the returned intent come from this click alone, or null if the
        // click started nothing.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private Intent menu(StartActivity home, int pos) {
        // The settings button opens a popup list; clicking an item must also dismiss the popup.
        open(home, R.id.btnkeyboardSetting);
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
        shadowOf(items).performItemClick(pos);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(home).getNextStartedActivity();
    }

    private static void write(File f, String text) throws Exception {
        // Creates missing parent folders, such as dictionaries, before writing the text as UTF-8
        // bytes.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

}
