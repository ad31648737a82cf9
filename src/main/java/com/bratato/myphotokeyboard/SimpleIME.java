/*
 * An input method that draws the QWERTY keys over a background image and types letters into the
 * current editor, swapping them for a fancy font's glyphs when one is chosen. onCreateInputView
 * builds the views once. onStartInputView rebuilds the keyboard from THEME_PREFS and resets shift,
 * the font and the background each time input starts. onKey handles every key and then refreshes
 * the three-word suggestion strip. The theme receiver, registered in onCreate and unregistered in
 * onDestroy, advances or reloads the background, and caps and kv are static so ShiftOff can reach
 * them.
 */
package com.bratato.myphotokeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The keyboard. Shows the QWERTY MyKeyBoard over the photo or theme chosen in the app, commits the
 * keys to the current editor, offers dictionary words for the word being typed and opens
 * SearchActivity from its search key. THEME_PREFS is read again each time the keys are shown and on
 * the "OUT_KEYBOARD_THEME_CHANGED" broadcast.
 */
public class SimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	/**
	 * Negative, like the platform's special key codes, so no typed character lands in the search
	 * branch.
	 */
	static final int KEYCODE_SEARCH = -100;
	// The plain letters, in the order of each FancyFontList entry.
	static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Static so ShiftOff can clear it when it runs later on the handler; reset to false each time
	 * input starts.
	 */
	static boolean caps = false;
	static KeyboardView kv;
	MyKeyBoard keyboard;
	View inputView;
	TextView[] suggestions = new TextView[3];
	// Glyphs of the chosen fancy font, null for plain letters.
	String fancyLetters;
	SharedPreferences prefs;
	Handler handler = new Handler();

	BroadcastReceiver themeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// MODE_MULTI_PROCESS makes the preferences reload, so values committed by the app's
			// screens since the last read are seen.
			prefs = getSharedPreferences(Utils.THEME_PREFS, Context.MODE_MULTI_PROCESS);
			// Sent by Utils.startAlarm's alarm: with all themes selected, move to the next file of
			// the theme folder.
			if (intent.getBooleanExtra("nextTheme", false) && prefs.getBoolean("isSelectedAll", false)) {
				try {
					int count = themeContext().getAssets().list(prefs.getString("folderName", "staticTheme")).length;
					// Example: with 5 files and tmpPos 4, tmpPos becomes (4 + 1) % 5 = 0, wrapping
					// to the first file. Any failure leaves tmpPos as it was, and the background
					// is reloaded anyway.
					prefs.edit().putInt("tmpPos", (prefs.getInt("tmpPos", 0) + 1) % count).commit();
				} catch (Exception e) {
				}
			}
			setBackground();
		}
	};

	View.OnClickListener suggestionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence word = ((TextView) v).getText();
			InputConnection ic = getCurrentInputConnection();
			if (ic == null || word.length() == 0)
				return;
			// The picked word replaces the one being typed.
			ic.deleteSurroundingText(currentWord().length(), 0);
			ic.commitText(word + " ", 1);
			showSuggestions();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the shared static state (paths, languages) before any key is handled.
		Utils.setStaticVariables(this);
		registerReceiver(themeReceiver, new IntentFilter("OUT_KEYBOARD_THEME_CHANGED"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(themeReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		inputView = getLayoutInflater().inflate(R.layout.keyboard_input, null);
		kv = (KeyboardView) inputView.findViewById(R.id.keyboard);
		kv.setPreviewEnabled(false);
		kv.setOnKeyboardActionListener(this);
		suggestions[0] = (TextView) inputView.findViewById(R.id.suggestion1);
		suggestions[1] = (TextView) inputView.findViewById(R.id.suggestion2);
		suggestions[2] = (TextView) inputView.findViewById(R.id.suggestion3);
		// One listener serves all three slots and reads the clicked TextView's text.
		for (TextView tv : suggestions)
			tv.setOnClickListener(suggestionClick);
		return inputView;
	}

	/**
	 * The height, key text colour, fancy font and theme saved in the app take effect here, each
	 * time the keys are shown.
	 */
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		prefs = getSharedPreferences(Utils.THEME_PREFS, Context.MODE_MULTI_PROCESS);
		// 0 or absent falls back to the dimension resource, as KeypadSettingActivity does.
		int height = prefs.getInt("keyboardHeight", 0);
		if (height <= 0)
			height = getResources().getDimensionPixelSize(R.dimen.keyboard_height);
		// A new MyKeyBoard is built each time, so a height changed in the settings takes effect on
		// the next start.
		keyboard = new MyKeyBoard(this, R.xml.qwerty, height, 0);
		caps = false;
		Utils.isCapsOn = false;
		// The cast on the next line needs the layout's keyboard view to be a KeysView; the colour
		// takes effect on its next draw.
		kv.setKeyboard(keyboard);
		((KeysView) kv).textColor = prefs.getInt("textColorCode", Color.WHITE);
		fancyLetters = null;
		int font = prefs.getInt("fontPosition", 0);
		// Index 0 means plain letters, so fancyLetters stays null. A missing list or an index past
		// its end throws JSONException, which also leaves it null.
		if (font > 0) {
			try {
				fancyLetters = new JSONArray(prefs.getString("FancyFontList", "[]")).getString(font);
			} catch (JSONException e) {
			}
		}
		setBackground();
		showSuggestions();
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Shift only toggles caps and the view; it commits nothing and skips the suggestion
		// refresh.
		if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			caps = !caps;
			Utils.isCapsOn = caps;
			kv.setShifted(caps);
			return;
		}
		if (primaryCode == KEYCODE_SEARCH) {
			// isSearchOpen keeps a second SearchActivity from starting while one is open. NEW_TASK
			// is needed because a service starts it.
			if (!Utils.isSearchOpen)
				startActivity(new Intent(this, SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// A selection is deleted whole; else the character before the cursor.
			if (TextUtils.isEmpty(ic.getSelectedText(0)))
				ic.deleteSurroundingText(1, 0);
			else
				ic.commitText("", 1);
		} else if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == 10) {
			// Editors with an action (search, send, ...) get it, the others a new line.
			if (!sendDefaultEditorAction(true))
				ic.commitText("\n", 1);
		} else {
			// Example: 'q' with caps on becomes "Q", and LETTERS.indexOf gives 26 + 16 = 42, so
			// with a fancy font its glyph at index 42 is committed instead.
			String text = String.valueOf((char) primaryCode);
			if (caps)
				text = text.toUpperCase();
			// Digits and symbols give -1, so they are committed unchanged even with a fancy font.
			int letter = LETTERS.indexOf(text);
			if (fancyLetters != null && letter >= 0)
				text = String.valueOf(fancyLetters.charAt(letter));
			ic.commitText(text, 1);
			// One shift press gives one capital: ShiftOff takes the layout out of shift.
			if (caps)
				handler.post(new ShiftOff(this));
		}
		// Runs after every commit or delete so the strip follows the current word.
		showSuggestions();
	}

	/**
	 * Takes the QWERTY layout out of shift.
	 */
	public void SelectQuertyShiftOff() {
		// Clears only the keyboard model's shift; the caller updates SimpleIME.caps and the view.
		Utils.isCapsOn = false;
		keyboard.setShifted(false);
	}

	/**
	 * Fills the strip with up to three words of Utils.SuggestionWords that start with the word
	 * being typed.
	 */
	void showSuggestions() {
		// Example: with "th" before the cursor, "the" and "This" match case-insensitively, but
		// "th" does not because a match must be longer than the prefix. The first three matches in
		// list order fill the strip.
		String word = currentWord();
		int n = 0;
		if (word.length() > 0) {
			for (String w : Utils.SuggestionWords) {
				if (n == suggestions.length)
					break;
				if (w.length() > word.length() && w.regionMatches(true, 0, word, 0, word.length()))
					suggestions[n++].setText(w);
			}
		}
		// Blanks the slots left unfilled, all three when there is no current word.
		for (; n < suggestions.length; n++)
			suggestions[n].setText("");
	}

	// The letters just before the cursor, back to the last non-letter.
	String currentWord() {
		InputConnection ic = getCurrentInputConnection();
		// Only the last 48 characters are examined. No connection or no text gives "".
		CharSequence before = ic == null ? null : ic.getTextBeforeCursor(48, 0);
		if (before == null)
			return "";
		int start = before.length();
		// Example: "say hel" steps back over l, e and h, stops at the space and returns "hel".
		while (start > 0 && Character.isLetter(before.charAt(start - 1)))
			start--;
		return before.subSequence(start, before.length()).toString();
	}

	/**
	 * The photo once one is set, else the live theme, else the selected theme (with "isSelectedAll"
	 * the tmpPos-th file of its folder).
	 */
	void setBackground() {
		// There is nothing to paint before onCreateInputView has built the view, for example when
		// a broadcast arrives first.
		if (inputView == null)
			return;
		Bitmap bitmap = null;
		try {
			if (prefs.getBoolean("isPhotoSet", false)) {
				bitmap = decode(new FileInputStream(Utils.rootPath + "/keyboard_image.png"));
			} else if (prefs.getBoolean("isLive", false)) {
				bitmap = decode(createPackageContext(prefs.getString("package", ""), 0).getAssets()
						.open("livetheme/" + prefs.getString("video", "") + ".png"));
			} else {
				Context source = themeContext();
				String path = prefs.getString("selectedTheme", "staticTheme/static 1.png");
				if (prefs.getBoolean("isSelectedAll", false)) {
					String folder = prefs.getString("folderName", "staticTheme");
					String[] files = source.getAssets().list(folder);
					// Example: tmpPos 7 with 5 files picks files[2]; the modulo keeps an index
					// saved for a larger folder in range.
					path = folder + "/" + files[prefs.getInt("tmpPos", 0) % files.length];
				}
				bitmap = decode(source.getAssets().open(path));
			}
		} catch (Exception e) {
		}
		// Any failure (missing file, package or asset, undecodable image) leaves bitmap null, so
		// the current background stays.
		if (bitmap != null)
			inputView.setBackground(new BitmapDrawable(getResources(), bitmap));
	}

	// The app's own assets, or those of the installed theme pack.
	Context themeContext() throws PackageManager.NameNotFoundException {
		// Defaults to the app itself. Otherwise the pack named by packName is opened, and a
		// missing package throws NameNotFoundException to the caller.
		if (prefs.getBoolean("staticTheme", true))
			return this;
		return createPackageContext(prefs.getString("packName", getPackageName()), 0);
	}

	Bitmap decode(InputStream in) throws IOException {
		try {
			// The stream is closed whether or not decoding succeeds. decodeStream returns null for
			// data it cannot decode, and setBackground skips null.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		// Keys that send text are committed as given, with no fancy-font mapping and no suggestion
		// refresh.
		if (ic != null)
			ic.commitText(text, 1);
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	/**
	 * KeyboardView that draws the keys itself, so the labels take the colour saved as
	 * "textColorCode".
	 */
	public static class KeysView extends KeyboardView {
		/**
		 * Set by onStartInputView before the keys are shown; white until then.
		 */
		int textColor = Color.WHITE;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Drawable keyBackground;

		public KeysView(Context context, AttributeSet attrs) {
			super(context, attrs);
			keyBackground = context.getResources().getDrawable(R.drawable.keyboard_key);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void onDraw(Canvas canvas) {
			Keyboard keyboard = getKeyboard();
			if (keyboard == null)
				return;
			paint.setColor(textColor);
			// Key coordinates are relative to the padded area, so the canvas is shifted once
			// before the loop.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			for (Keyboard.Key key : keyboard.getKeys()) {
				// The one shared drawable takes each key's pressed or normal state and bounds
				// before it is drawn.
				keyBackground.setState(key.getCurrentDrawableState());
				keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				keyBackground.draw(canvas);
				// Letters follow shift; longer labels (Shift, Del, ...) are drawn smaller.
				String label = String.valueOf(key.label);
				if (label.length() == 1 && keyboard.isShifted())
					label = label.toUpperCase();
				// Example: a key 60 px tall gets 27 px text for a letter and 16.8 px for a longer
				// label.
				paint.setTextSize(key.height * (label.length() == 1 ? 0.45f : 0.28f));
				// Subtracting ascent and descent centres the text vertically; for example, ascent
				// -20 and descent 5 in a 60 px key put the baseline at y + 37.5.
				canvas.drawText(label, key.x + key.width / 2f,
						key.y + (key.height - paint.ascent() - paint.descent()) / 2f, paint);
			}
		}
	}

	/**
	 * When caps is on, English text switches the QWERTY layout out of shift and redraws. Otherwise it
	 * sends Keyboard.KEYCODE_SHIFT through onKey.
	 */
	static class ShiftOff implements Runnable {
		/**
		 * Holds the service so run can call its instance methods; caps and kv are reached
		 * statically.
		 */
		final SimpleIME simpleIME;

		ShiftOff(SimpleIME simpleIME) {
			this.simpleIME = simpleIME;
		}

		@Override
		public void run() {
			// Does nothing if shift was already released before this posted task ran.
			if(Utils.isCapsOn)
			{
				if(Utils.isEnglishCharacter())
				{
					simpleIME.SelectQuertyShiftOff();
					// Shift state is cleared in the model, the static flag and the view together,
					// so the next letter comes out lower case.
					SimpleIME.caps = false;
					Utils.tmpdeletefalg = false;
					SimpleIME.kv.setShifted(false);
					SimpleIME.kv.invalidate();
				} else
				{
					// Sends a shift press back through onKey, which flips caps and the view's
					// shift; onKey's shift branch does not read this array.
					simpleIME.onKey(Keyboard.KEYCODE_SHIFT, new int[] {
						-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
						-1, -1
					});
				}
			}
		}
	}
}
