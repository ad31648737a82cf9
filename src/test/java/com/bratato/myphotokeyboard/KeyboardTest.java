/*
 * Drives the SimpleIME service under Robolectric the way an editor would see it. setUp resets the
 * static Utils state, creates the service and its input view, and binds an EditText. Each test
 * then presses layout keys through tap and reads back the editor text, the suggestion views, the
 * view background or the measured keyboard. Keyboard state lives in the static SimpleIME.kv and
 * SimpleIME.caps, so assertions read those from the class. Every tap and broadcast idles the main
 * looper, so work the IME posts has finished before anything is checked.
 */
package com.bratato.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The keyboard started the way Android starts an input method: the service created, its input
 * view made, an editor's InputConnection bound, then the keys of its layout pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
    Activity activity;
    EditText editText;
    /**
     * Created fresh in every setUp; kv and caps are static on SimpleIME, so shift and layout state
     * are read from the class rather than from this instance.
     */
    SimpleIME ime;
    /**
     * The service's InputMethod interface, which bind uses to start input the way the system
     * would.
     */
    InputMethod im;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host the editor
        // and send broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        activity.setContentView(editText);
        prefs = activity.getSharedPreferences(Utils.THEME_PREFS, 0);
        // Starts each test with no suggestion words and the search screen marked closed, whatever
        // an earlier test left in these static fields.
        Utils.SuggestionWords.clear();
        Utils.isSearchOpen = false;
        ime = Robolectric.buildService(SimpleIME.class).create().get();
        im = (InputMethod) ime.onCreateInputMethodInterface();
        // The input view is set before the first bind, matching the system's order of
        // onCreateInputView before onStartInputView.
        ime.setInputView(ime.onCreateInputView());
        bind(editText);
    }

    // What Android does when an editor takes focus: binds its connection and shows the keys.
    void bind(EditText editor) {
        EditorInfo info = new EditorInfo();
        // startInput hands the IME this editor's InputConnection, so later key presses land in it;
        // binding a different editor redirects all typing there, as the search tests do.
        im.startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
    }

    // What the KeyboardView hands its listener, the IME, when a key of the layout is tapped.
    void tap(String label) {
        // Compares the string form of each key's label and presses the first match with codes[0]
        // as the primary code, as KeyboardView would report it.
        for (Keyboard.Key key : SimpleIME.kv.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                ime.onKey(key.codes[0], key.codes);
                // Idling runs anything onKey posted to the main looper, so text and suggestions
                // are settled when tap returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A label missing from the current layout fails the test instead of silently typing
        // nothing.
        fail("no key " + label);
    }

    void type(String letters) {
        // Each character is tapped as its own key label, so only characters that label keys in the
        // current layout can be typed; type("hel") taps h, then e, then l.
        for (char c : letters.toCharArray())
            tap(String.valueOf(c));
    }

    String text() {
        return editText.getText().toString();
    }

    Bitmap background() {
        // The cast holds only while the keyboard sets its background as a BitmapDrawable; any
        // other drawable throws ClassCastException here.
        return ((BitmapDrawable) ime.inputView.getBackground()).getBitmap();
    }

    Bitmap asset(String path) throws Exception {
        InputStream in = activity.getAssets().open(path);
        Bitmap b = BitmapFactory.decodeStream(in);
        in.close();
        return b;
    }

    void themeChanged() {
        // Idling delivers the broadcast on the main looper, so the new background is in place
        // before background() reads it.
        activity.sendBroadcast(new Intent("OUT_KEYBOARD_THEME_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keysTypeDeleteAndEnter() {
        type("hello");
        assertEquals("hello", text());
        // With the cursor at the end, Del removes one character: hello becomes hell.
        tap("Del");
        assertEquals("hell", text());
        // Over a selection, delete removes just the selected text.
        editText.setSelection(1, 3);
        tap("Del");
        assertEquals("hl", text());
        // A collapsed cursor after "hl" makes the following Enter insert rather than replace a
        // selection.
        editText.setSelection(2);
        // A plain (multi-line) editor gets a new line from enter...
        tap("Enter");
        assertEquals("hl\n", text());

        // ...an editor with an action gets the action instead.
        final int[] action = {0};
        EditText search = new EditText(activity);
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                action[0] = actionId;
                return true;
            }
        });
        // Rebinding points the IME at the single-line search editor, whose EditorInfo now carries
        // IME_ACTION_SEARCH.
        bind(search);
        type("go");
        tap("Enter");
        assertEquals("go", search.getText().toString());
        // Enter inserted no newline, and the listener received the search action id.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void shiftGivesOneCapital() {
        // English layouts switch shift off directly; the others send shift again through onKey.
        for (int lang : new int[]{0, 5}) {
            // Runs the same check with CurrentLang 0 and 5 so both shift paths are exercised;
            // setText clears what the previous pass typed.
            Utils.CurrentLang = lang;
            editText.setText("");
            tap("Shift");
            assertTrue(SimpleIME.kv.isShifted());
            type("ab");
            assertEquals("Ab", text());
            // After one letter, both the static caps flag and the view's shift state are off, so b
            // stays lower case: Ab, not AB.
            assertFalse(SimpleIME.caps);
            assertFalse(SimpleIME.kv.isShifted());
        }
    }

    @Test
    public void dictionaryWordIsOfferedAndPicked() {
        // Only words that start with the current prefix are offered, in list order: "hel" matches
        // hello and help but not hero or world, which leaves the third slot empty.
        Utils.SuggestionWords.addAll(Arrays.asList("world", "hello", "help", "hero"));
        TextView first = (TextView) ime.inputView.findViewById(R.id.suggestion1);
        type("say");
        tap("Space");
        type("hel");
        assertEquals("hello", first.getText().toString());
        assertEquals("help", ((TextView) ime.inputView.findViewById(R.id.suggestion2)).getText().toString());
        assertEquals("", ((TextView) ime.inputView.findViewById(R.id.suggestion3)).getText().toString());
        first.performClick();
        // Picking replaces only the word being typed, keeps "say " before it and adds a trailing
        // space; the suggestion views are then cleared.
        assertEquals("say hello ", text());
        assertEquals("", first.getText().toString());
    }

    @Test
    public void backgroundFollowsPhotoThemeAndAlarm() throws Exception {
        // The default theme before anything is chosen.
        assertTrue(background().sameAs(asset("staticTheme/static 1.png")));

        // Every pixel of this 8 by 8 image is red, so (4, 4) is red whatever scaling the keyboard
        // applies.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(Utils.rootPath + "/keyboard_image.png");
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // commit writes synchronously, so the flag is saved before the broadcast is handled.
        prefs.edit().putBoolean("isPhotoSet", true).commit();
        themeChanged();
        assertEquals(Color.RED, background().getPixel(4, 4));

        // With isPhotoSet false, the selectedTheme asset is shown instead of the photo.
        prefs.edit().putBoolean("isPhotoSet", false).putString("selectedTheme", "staticTheme/static 2.png").commit();
        themeChanged();
        assertTrue(background().sameAs(asset("staticTheme/static 2.png")));

        // All themes selected: each alarm moves on to the next file of the folder, then wraps.
        String[] files = activity.getAssets().list("staticTheme");
        // tmpPos starts at the second-to-last index: with n files, the first alarm moves it to n-1
        // and shows the last file, and the second wraps it to 0 and shows the first.
        prefs.edit().putBoolean("isSelectedAll", true).putInt("tmpPos", files.length - 2).commit();
        Utils.startAlarm(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is peeked again before each firing, so the second firing uses
        // whatever alarm is scheduled at that point.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(files.length - 1, prefs.getInt("tmpPos", -1));
        assertTrue(background().sameAs(asset("staticTheme/" + files[files.length - 1])));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("tmpPos", -1));
        assertTrue(background().sameAs(asset("staticTheme/" + files[0])));
    }

    @Test
    public void rowsStackWithinTheKeyboardHeight() {
        // Built with the four-argument constructor and then given 800 through setkeyBoardHeight,
        // its rows must stack to exactly 800; the layout built from XML alone must fill its own
        // height.
        MyKeyBoard sized = new MyKeyBoard(activity, R.xml.qwerty, 400, 0);
        sized.setkeyBoardHeight(800);
        assertRowsFill(sized, 800);
        MyKeyBoard fromXml = new MyKeyBoard(activity, R.xml.qwerty);
        assertRowsFill(fromXml, fromXml.getHeight());
    }

    // Every key has a height and the last row ends at the keyboard's bottom.
    static void assertRowsFill(Keyboard keyboard, int height) {
        // bottom is the largest key.y + key.height over all keys; if the last row starts at 600
        // and is 200 high, bottom is 800.
        int bottom = 0;
        for (Keyboard.Key key : keyboard.getKeys()) {
            assertTrue(key.height > 0);
            bottom = Math.max(bottom, key.y + key.height);
        }
        assertEquals(height, bottom);
    }

    @Test
    public void searchKeyOpensSearchAndQueryReachesWebView() {
        // The search key starts SearchActivity from the service rather than an activity, and a
        // start from such a context needs FLAG_ACTIVITY_NEW_TASK.
        tap("Search");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building the activity from the intent the key started runs its create path, which sets
        // Utils.isSearchOpen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertTrue(Utils.isSearchOpen);
        // While it is open the search key does not open another.
        tap("Search");
        // No next started activity means the second tap launched nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        EditText query = (EditText) search.findViewById(R.id.editText1);
        // Binding the query box sends the keyboard's letters into the search screen.
        bind(query);
        type("cat");
        search.findViewById(R.id.button1).performClick();
        WebView web = (WebView) search.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&q=cat"));
        query.setText("café");
        search.findViewById(R.id.button1).performClick();
        // The query is URL-encoded as UTF-8, where é is the two bytes C3 A9, which gives
        // caf%C3%A9.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("ie=UTF-8&q=caf%C3%A9"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.navigationLay).getVisibility());

        search.findViewById(R.id.DoneBtn).performClick();
        // Done finishes the screen and clears isSearchOpen, so the search key can open it again.
        assertTrue(search.isFinishing());
        assertFalse(Utils.isSearchOpen);
    }

    @Test
    public void heightColourAndFontApplyOnNextInputView() throws Exception {
        // addFont fills FancyFont.FancyFontList, which is saved as JSON so the keyboard can read
        // entry 2 back through fontPosition.
        FancyFont.addFont();
        prefs.edit().putInt("keyboardHeight", 600).putInt("textColorCode", Color.RED)
                .putString("FancyFontList", new JSONArray(FancyFont.FancyFontList).toString())
                .putInt("fontPosition", 2).commit();
        // The input view is already configured here, so this a comes out plain; the saved height,
        // colour and font apply only from the next bind.
        type("a");
        assertEquals("a", text());

        bind(editText);
        type("a");
        // After rebinding, the expected character is the first char of FancyFontList entry 2.
        assertEquals("a" + FancyFont.FancyFontList.get(2).charAt(0), text());
        SimpleIME.kv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured height is the saved 600, whatever the 320 width.
        assertEquals(600, SimpleIME.kv.getMeasuredHeight());
        // Four rows share the height; MyKeyBoard gives five-row languages fifths.
        assertEquals(150, SimpleIME.kv.getKeyboard().getKeys().get(0).height);
        // 450 = 600 - 150: the last row begins one row height above the bottom.
        assertEquals(450, SimpleIME.kv.getKeyboard().getKeys().get(SimpleIME.kv.getKeyboard().getKeys().size() - 1).y);

        SimpleIME.kv.layout(0, 0, 320, 600);
        Bitmap drawn = Bitmap.createBitmap(320, 600, Bitmap.Config.ARGB_8888);
        SimpleIME.kv.draw(new Canvas(drawn));
        int red = 0;
        // Counts the pixels that are exactly red in the drawn keyboard; more than 100 shows the
        // labels were painted in the saved colour, not a few stray pixels.
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 600; y++)
                if (drawn.getPixel(x, y) == Color.RED)
                    red++;
        assertTrue("key labels drawn in the saved colour", red > 100);

        Utils.CurrentLang = 21;
        bind(editText);
        // Language 21 uses five rows, so the same 600 splits into 120 per row.
        assertEquals(120, SimpleIME.kv.getKeyboard().getKeys().get(0).height);
    }
}
