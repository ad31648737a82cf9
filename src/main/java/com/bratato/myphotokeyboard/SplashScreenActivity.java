/*
 * Shows a splash screen with a slowly scrolling background image while an interstitial ad loads,
 * then moves on after a six-second timer. On API 22 and lower it navigates at once. On newer
 * versions it first asks for four runtime permissions and navigates only if
 * onRequestPermissionsResult finds them all granted. The backPressed flag is set by onBackPressed
 * and read in the timer's UI-thread callback, and it stops navigation once the user has left.
 * startMainActivity picks the next screen from the "startTheme" intent extra.
 */
package com.bratato.myphotokeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.online.ListOnlineThemeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {
    /**
     * Written by onBackPressed and read in the delayed runOnUiThread callback, so both accesses
     * happen on the main thread.
     */
    boolean backPressed;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Loading starts here so the ad has the whole splash delay to load before
        // startMainActivity checks isLoaded.
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.photokeyboardinterestial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        FrameLayout flFlies = findViewById(R.id.flFlies);
        flFlies.addView(new MovingView(getApplicationContext()));
        Timer timer = new Timer();
        // Timer runs its task on a background thread, so runOnUiThread moves the navigation back
        // onto the main thread for the activity launch or permission request.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing opens once the user has pressed back.
                        if (backPressed) {
                            return;
                        }
                        // LOLLIPOP_MR1 is API 22, and runtime permissions start at API 23, so
                        // older devices skip the request.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            startMainActivity();
                        } else {
                            // Request code 100 is matched in onRequestPermissionsResult, and the
                            // order of this array is the order in which grantResults is checked
                            // there.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , 100);
                        }
                    }
                });
            }
        }, 6000);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }
    /**
     * With no "startTheme" extra (default false) StartActivity opens, and the interstitial is
     * shown if it has loaded; with the extra true the online theme list opens and no ad is shown.
     */
    private void startMainActivity() {
        if (!getIntent().getBooleanExtra("startTheme", false)) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
            finish();
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }

        } else {
            startActivity(new Intent(getApplicationContext(), ListOnlineThemeActivity.class));
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads four results, matching the four permissions requested with code 100, in the same
        // order. Any single denial, or an interrupted request with no results, closes the app
        // instead of continuing.
        if (requestCode == 100 && grantResults != null) {
                for (int i = 0; i < 4; ++i) {
                    if (i >= grantResults.length || grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(getApplicationContext(), "You need to give all permission to access app",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                startMainActivity();
            }

        }
    /**
     * Draws the bg drawable at an offset that moves one pixel up and left per timer tick, giving a
     * slow diagonal scroll.
     */
    public class MovingView extends View {

        Bitmap fullImage = BitmapFactory.decodeResource(
                getResources(), R.drawable.bg);
        int x = 0,y=0;
        Timer mTimer = new Timer();
        public MovingView(Context context) {
            super(context);

            // The dimension value, cast to int, serves as both the first delay and the period in
            // milliseconds.
            int time=(int) getResources().getDimension(R.dimen.splash_time);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // The offsets change on the timer thread and are read by onDraw on the UI thread;
                // after 100 ticks the bitmap's corner sits at (-100, -100).
                x--;y--;
                runOnUiThread(new Runnable() {
                    public void run() {
                        invalidate();
                    }
                });
            }
        }, time, time);}

        // The view leaves its window when the splash screen is destroyed.
        @Override
        protected void onDetachedFromWindow() {
            // Stops the timer thread so that it no longer changes the offsets or posts redraws
            // after the view is gone.
            mTimer.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(fullImage, x, y, null);
            super.onDraw(canvas);

    }}
    }
