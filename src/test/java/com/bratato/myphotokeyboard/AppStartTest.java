/*
 * Robolectric test that drives the launch path end to end against a local server serving
 * stubs/data. It creates the splash screen, answers its permission request, and follows it to the
 * home screen. It also checks that a back press during the delay leaves nothing started and that
 * the splash animation stops with the activity. Native graphics mode and fixed screen qualifiers
 * make the saved screenshots real pixels at a known size.
 */
package com.bratato.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app the way a phone does (the host's part only): the stand-in server of stubs/ is
 * started, the launcher activity is created, its timer runs, its permission request is answered
 * and the screen it opens is created. Each screen is saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherLeadsToHomeScreen() throws Exception {
        // Port 8089 must match the service_url resource the app reads; the finally block stops the
        // server even when an assertion fails.
        StandInServer server = StandInServer.start(8089, new File("stubs/data"));
        try {
            // setup runs create, start and resume, so the splash timer is already running when
            // polling begins.
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            screenshot(splash, "1-splash");
            // The splash timer asks for the runtime permissions after 6 s; a user allows them all.
            long end = System.currentTimeMillis() + 15000;
            // Each pass sleeps and then runs whatever the main looper has queued, so work posted
            // from other threads is picked up; polling stops after about 15 s.
            while (shadowOf(splash).getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
            // permission is answered as allowed.
            splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

            // The captured intent is reused so the home screen receives the same extras the splash
            // screen sent.
            StartActivity home = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)));
            screenshot(home, "2-home");
            ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
            // openDrawer with false skips the animation, and idling lets the drawer settle before
            // the third screenshot.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(home, "3-home-drawer");
        } finally {
            server.stop();
        }
    }

    @Test
    public void backDuringTheDelayOpensNothingAndTheDriftStopsWithTheScreen() throws Exception {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        FrameLayout flies = (FrameLayout) splash.findViewById(R.id.flFlies);
        // The last child of the flies layout is the moving view, whose x is later compared to
        // detect motion.
        SplashScreenActivity.MovingView drift = (SplashScreenActivity.MovingView) flies.getChildAt(flies.getChildCount() - 1);
        // Back is pressed before the 6 s delay ends; the empty arrays that follow model a
        // permission result with no answers.
        splash.onBackPressed();
        // An interrupted permission request comes back with no results.
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        // Waiting 6.5 s passes the splash delay, so any request or launch it would make has had
        // its chance to appear.
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Full teardown; x must then stay the same across 300 ms, showing that the movement
        // stopped with the screen.
        controller.pause().stop().destroy();
        int x = drift.x;
        Thread.sleep(300);
        assertEquals(x, drift.x);
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap needs a non-zero size; the qualifiers give a 360 by 640 dp screen at xhdpi,
        // which is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; mkdirs does nothing if the folder
        // already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
