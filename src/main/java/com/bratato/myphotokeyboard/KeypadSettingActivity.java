/*
 * Lets the user pick the keyboard's height with a SeekBar and the key text colour from a row of
 * swatch buttons, and writes each change to THEME_PREFS at once through save. Heights are shown in
 * dp but stored in px, converted with the screen density read in onCreate. onBackPressed opens
 * StartActivity first when the intent carried backflg.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Keyboard settings: its height ("keyboardHeight", px) and the key text colour ("textColorCode"),
 * saved to THEME_PREFS; the keyboard reads them each time it shows.
 */
public class KeypadSettingActivity extends Activity {
    // Height range offered, in dp: MIN_HEIGHT + the SeekBar's progress.
    static final int MIN_HEIGHT = 150;
    /**
     * One swatch button is created per entry, so adding a colour here adds a button.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
    SharedPreferences prefs;
    TextView tvHeight, tvColorSample;
    boolean backflg;
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_setting);
        backflg = getIntent().getBooleanExtra("backflg", false);
        prefs = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE);
        density = getResources().getDisplayMetrics().density;
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvColorSample = (TextView) findViewById(R.id.tvColorSample);
        tvColorSample.setTextColor(prefs.getInt("textColorCode", Color.WHITE));

        // 0 or absent means the keyboard's natural height.
        int heightPx = prefs.getInt("keyboardHeight", 0);
        if (heightPx <= 0)
            heightPx = getResources().getDimensionPixelSize(R.dimen.keyboard_height);
        // Example: 480 px at density 2.0 gives 240 dp, shown as "240 dp" with a SeekBar progress
        // of 240 - 150 = 90.
        int heightDp = Math.round(heightPx / density);
        tvHeight.setText(heightDp + " dp");
        SeekBar sbHeight = (SeekBar) findViewById(R.id.sbHeight);
        // A saved height below MIN_HEIGHT gives a negative value, which SeekBar clamps to its
        // range.
        sbHeight.setProgress(heightDp - MIN_HEIGHT);
        sbHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, even in the middle of a drag, is saved at once; for example,
                // progress 90 at density 2.0 saves round(240 × 2.0) = 480 px.
                int dp = MIN_HEIGHT + progress;
                tvHeight.setText(dp + " dp");
                save("keyboardHeight", Math.round(dp * density));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout colorBar = (LinearLayout) findViewById(R.id.colorBar);
        for (final int color : COLORS) {
            Button b = new Button(this);
            b.setBackgroundColor(color);
            // Width 0 with weight 1 shares the bar equally among the swatches, each 48 dp tall in
            // px.
            b.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvColorSample.setTextColor(color);
                    save("textColorCode", color);
                }
            });
            colorBar.addView(b);
        }
    }

    void save(String key, int value) {
        // commit writes synchronously, so the value is stored before the keyboard next reads it.
        prefs.edit().putInt(key, value).commit();
    }

    @Override
    public void onBackPressed() {
        // Opened from outside the app (backflg): go to the home screen.
        if (backflg) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
