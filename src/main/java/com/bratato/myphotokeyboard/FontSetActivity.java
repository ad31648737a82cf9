/*
 * Shows each font's name with a sample written in it, and stores the tapped index as
 * "fontPosition" in THEME_PREFS. onCreate loads the names and alphabets from the preferences,
 * falling back to FancyFont's static lists when they are missing or unreadable. The adapter draws
 * each row's sample with inFont and puts a check on the saved position. A tap commits the new
 * index and redraws the rows, and onBackPressed opens StartActivity first when the intent carried
 * fontflg.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lists FancyFont's fonts, each with a sample written in its own letters. A tap saves
 * "fontPosition", the index the keyboard maps typed letters with.
 */
public class FontSetActivity extends Activity {
    static final String SAMPLE = "My Photo Keyboard";
    ListView fontList;
    ArrayList<String> fontNames;
    ArrayList<String> alphabets = new ArrayList<String>();
    SharedPreferences prefs;
    boolean fontflg;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_set);
        fontflg = getIntent().getBooleanExtra("fontflg", false);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE);
        // StartActivity saves both lists on the first run; FancyFont gives them otherwise.
        try {
            // Any exception while reading either list clears fontNames, so the check below
            // switches both lists to FancyFont's.
            fontNames = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("FancyList", null));
            JSONArray arr = new JSONArray(prefs.getString("FancyFontList", null));
            for (int i = 0; i < arr.length(); i++) {
                alphabets.add(arr.getString(i));
            }
        } catch (Exception e) {
            fontNames = null;
        }
        // With fewer alphabets than names, alphabets.get(position) in getView would fail, so both
        // lists are replaced together; for example, 6 names but 4 alphabets triggers the fallback.
        if (fontNames == null || alphabets.size() < fontNames.size()) {
            FancyFont.addFont();
            fontNames = FancyFont.stringarr;
            alphabets = FancyFont.FancyFontList;
        }
        fontList = (ListView) findViewById(R.id.listFont);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_row, R.id.tvFontName, fontNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter puts the name in tvFontName; the sample and the check are set
                // every time because rows are recycled.
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(R.id.tvFontSample)).setText(inFont(SAMPLE, alphabets.get(position)));
                v.findViewById(R.id.ivFontCheck).setVisibility(
                        position == prefs.getInt("fontPosition", 0) ? View.VISIBLE : View.INVISIBLE);
                return v;
            }
        };
        fontList.setAdapter(adapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so SimpleIME picks up the new index the next time
                // it shows its keys.
                prefs.edit().putInt("fontPosition", position).commit();
                // Redraws every row so the check moves to the new position.
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), fontNames.get(position) + " set", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes text with the font's alphabet: its glyphs for a..z then A..Z; other characters stay.
     */
    static String inFont(String text, String alphabet) {
        StringBuilder sb = new StringBuilder();
        // Example: 'M' maps to alphabet.charAt(26 + 12) = charAt(38), and ' ' is copied unchanged.
        // The alphabet must hold at least 52 chars or charAt throws.
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sb.append(alphabet.charAt(c - 'a'));
            } else if (c >= 'A' && c <= 'Z') {
                sb.append(alphabet.charAt(26 + c - 'A'));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Opened from outside the app (fontflg): go to the home screen.
        if (fontflg) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
