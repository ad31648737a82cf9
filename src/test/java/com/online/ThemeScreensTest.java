/*
 * Robolectric tests of the theme screens: the tabbed theme list (static themes, online list,
 * recommended, live store and installed live themes), the details page and the push-message entry
 * points, with themes served by a StandInServer on port 8089. setUp writes three themes to
 * themes.txt, one of them live, plus thumbnails and two screenshots, and retries the server start
 * while another suite still holds the port. installPack turns theme packs into real apk files
 * registered with the package manager, so the app reads their assets from disk. The screens'
 * choices are read back from the THEME_PREFS preferences and from the OUT_KEYBOARD_THEME_CHANGED
 * broadcast.
 */
package com.online;

import static com.bratato.myphotokeyboard.Steps.deadline;
import static com.bratato.myphotokeyboard.Steps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.AdmobAdapterWrapper;
import com.bratato.myphotokeyboard.LiveFragment;
import com.bratato.myphotokeyboard.MyFirebaseMessagingService;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.SplashScreenActivity;
import com.bratato.myphotokeyboard.StartActivity;
import com.bratato.myphotokeyboard.Utils;
import com.onlineViewPager.OnlineViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The theme screens against the stand-in server, with theme packs installed as real apks. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {
    /**
     * These same bytes serve as every thumbnail, screenshot and apk asset in this class.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
    /**
     * Package prefix shared by the app and every theme id used here.
     */
    private static final String P = "com.bratato.myphotokeyboard.";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        write(new File(data, "themes.txt"), (P + "theme.blue|Blue Sky|Asia/Kolkata\n" + P + "theme.red|Red Fire|America/New_York\n"
                + P + "live.rain|Rain Live|Asia/Kolkata\n").getBytes());
        for (String id : new String[]{"theme.blue", "theme.red", "live.rain"}) write(new File(data, "themes/" + P + id + ".png"), PNG);
        for (int i = 1; i <= 2; i++) write(new File(data, "screenshots/" + P + "theme.blue/" + i + ".png"), PNG);
        long end = deadline();
        // StandInServer.start throws a RuntimeException while port 8089 is taken; stepping the
        // looper between tries lets time pass until the 20 s deadline.
        while (server == null) {
            try {
                server = StandInServer.start(8089, data);
            } catch (RuntimeException portBusy) { // another suite's server: wait for it to stop
                step(end);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // The screens store the chosen theme in this preferences file, which the tests read back.
        prefs = app.getSharedPreferences(Utils.THEME_PREFS, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeChangeStyleOpensStaticTabWhoseTapAppliesTheme() throws Exception {
        // The change-style button opens tab 0.
        ListOnlineThemeActivity themes = openFromHome(R.id.change_style_btn, 0);
        AbsListView grid = (AbsListView) fragment(themes, ListOnlineThemeActivity.StaticThemeFragment.class).getView();
        assertEquals(3, grid.getAdapter().getCount());
        // Row 0 is already checked before any tap.
        assertEquals(View.VISIBLE, checkbox(grid, 0));
        assertEquals(View.GONE, checkbox(grid, 1));

        shadowOf(grid).performItemClick(1);
        // Row 1 maps to the asset path staticTheme/static 2.png.
        assertEquals("staticTheme/static 2.png", prefs.getString("selectedTheme", null));
        assertEquals("staticTheme", prefs.getString("folderName", null));
        assertTrue(prefs.getBoolean("staticTheme", false));
        // A tap both writes the preferences and sends OUT_KEYBOARD_THEME_CHANGED.
        assertTrue(broadcastSent());
        // The check mark moves from row 0 to row 1.
        assertEquals(View.GONE, checkbox(grid, 0));
        assertEquals(View.VISIBLE, checkbox(grid, 1));
    }

    @Test
    public void onlineTabListsServerThemesWithoutAdsAndOpensDetails() throws Exception {
        ListOnlineThemeActivity themes = open();
        // Blue Sky, its hidden ad-slot copy (row 1) and Red Fire; the live theme is not here.
        AbsListView list = loadedList(OnlineFragment.of, 3);
        // Inner and wrapper counts are equal, so the wrapper adds no rows; the ad slot is the
        // copied data row 1.
        AdmobAdapterWrapper wrapper = (AdmobAdapterWrapper) list.getAdapter();
        assertEquals(3, wrapper.getAdapter().getCount());
        assertEquals("Red Fire", name(list, 2));
        // Row 1's content view is GONE, hiding the copy.
        assertEquals(View.GONE, wrapper.getView(1, null, list).findViewById(R.id.ll_contentview).getVisibility());

        shadowOf(list).performItemClick(2);
        // Tapping row 2 opens the details page with that theme's name and package as extras.
        assertDetails(shadowOf(themes).getNextStartedActivity(), "Red Fire", P + "theme.red");
    }

    @Test
    public void recommendedTabListsThemesOfTheDeviceTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The recommended tab follows the default zone, so the JVM-wide default is switched here
        // and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ListOnlineThemeActivity themes = open();
            // Tab 2 holds RecommandedFragment; its list has Red Fire and its ad copy.
            pager(themes).setCurrentItem(2);
            AbsListView list = loadedList(fragment(themes, RecommandedFragment.class), 2);
            assertEquals("Red Fire", name(list, 0));
            shadowOf(list).performItemClick(0);
            assertDetails(shadowOf(themes).getNextStartedActivity(), "Red Fire", P + "theme.red");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void liveButtonOpensLiveStoreTabAndInstalledLiveThemeApplies() throws Exception {
        // Two live packs, each with a livetheme image among its apk assets.
        installPack(P + "live.snow", "livetheme/snow.png");
        installPack(P + "live.sun", "livetheme/sun.png");
        // The live button opens tab 3, the online list of live themes, which holds only Rain Live
        // and no ad copy.
        ListOnlineThemeActivity themes = openFromHome(R.id.change_style_live_btn, 3);
        AbsListView list = loadedList(OnlineFragment.of, 1);
        assertEquals("Rain Live", name(list, 0));
        shadowOf(list).performItemClick(0);
        // A live theme from the server opens its store page address rather than the details page.
        assertStore(shadowOf(themes).getNextStartedActivity(), "https://play.google.com/store/apps/details?id=" + P + "live.rain");

        // Tab 4 lists the installed live packs.
        pager(themes).setCurrentItem(4);
        AbsListView installed = (AbsListView) fragment(themes, LiveFragment.class).getView().findViewById(R.id.list_live_themes);
        assertEquals(2, installed.getAdapter().getCount());
        shadowOf(installed).performItemClick(0);
        // For snow.png the video preference is snow.
        assertTrue(prefs.getBoolean("isLive", false));
        assertEquals(P + "live.snow", prefs.getString("package", null));
        assertEquals("snow", prefs.getString("video", null));
        assertTrue(broadcastSent());
        // live.bare has apk assets but none under livetheme/.
        installPack(P + "live.bare", "themes/other.png");
        // Reopened, each row still shows its own pack's thumbnail.
        themes = openFromHome(R.id.change_style_live_btn, 3);
        pager(themes).setCurrentItem(4);
        installed = (AbsListView) fragment(themes, LiveFragment.class).getView().findViewById(R.id.list_live_themes);
        // On the reopened screen, getView builds rows 0 and 1 again and each must carry a decoded
        // bitmap.
        for (int i = 0; i < 2; i++)
            assertNotNull(((BitmapDrawable) ((ImageView) installed.getAdapter().getView(i, null, installed).findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        // A pack with no livetheme image changes nothing.
        shadowOf(installed).performItemClick(2);
        // Tapping the bare pack's row leaves the package preference at live.snow.
        assertEquals(P + "live.snow", prefs.getString("package", null));
    }

    @Test
    public void detailsPageScreenshotsAndInstalledPackThemesApplyOneOrAll() throws Exception {
        // Installed with two theme images, so the details page can list and apply them.
        installPack(P + "theme.blue", "themes/a.png", "themes/b.png");
        OnlineViewPagerActivity details = details("Blue Sky", P + "theme.blue");
        ViewPager shots = (ViewPager) details.findViewById(R.id.vp_screenshots);
        // The screenshot pager gets its adapter once both screenshot addresses have been fetched.
        long end = deadline();
        while (shots.getAdapter() == null) step(end);
        assertEquals(2, shots.getAdapter().getCount());
        AbsListView grid = (AbsListView) details.findViewById(R.id.gv_sub_themes);
        // The grid lists the pack's two themes/ assets.
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1)).getDrawable());

        shadowOf(grid).performItemClick(1);
        // The default here is true, so false shows the pack-theme path wrote the flag.
        assertFalse(prefs.getBoolean("staticTheme", true));
        assertEquals(P + "theme.blue", prefs.getString("packName", null));
        assertEquals("themes", prefs.getString("folderName", null));
        // Row 1 applies only themes/b.png, with isSelectedAll off.
        assertEquals("themes/b.png", prefs.getString("selectedTheme", null));
        assertFalse(prefs.getBoolean("isSelectedAll", true));
        assertTrue(broadcastSent());
        assertEquals(View.GONE, checkbox(grid, 0));
        assertEquals(View.VISIBLE, checkbox(grid, 1));

        // Select all turns isSelectedAll on, restarts at position 0 and schedules an alarm.
        details.findViewById(R.id.btn_select_all).performClick();
        assertTrue(prefs.getBoolean("isSelectedAll", false));
        assertEquals(0, prefs.getInt("tmpPos", -1));
        assertEquals(View.VISIBLE, checkbox(grid, 0));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent carries the theme-change action with nextTheme
        // set.
        Intent next = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("OUT_KEYBOARD_THEME_CHANGED", next.getAction());
        assertTrue(next.getBooleanExtra("nextTheme", false));
    }

    @Test
    public void detailsOfPackNotInstalledOfferOnlyTheStorePage() throws Exception {
        OnlineViewPagerActivity details = details("Red Fire", P + "theme.red");
        // Without the pack installed, the get-theme button is the only action left.
        assertEquals(View.GONE, details.findViewById(R.id.gv_sub_themes).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_select_all).getVisibility());
        details.findViewById(R.id.btn_get_theme).performClick();
        // This store address uses http, unlike the https one the live list opens.
        assertStore(shadowOf(details).getNextStartedActivity(), "http://play.google.com/store/apps/details?id=" + P + "theme.red");
    }

    @Test
    public void pushMessageOpensThemeListOrSplashWhichPassesStartTheme() throws Exception {
        // A data-only message posts nothing.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "stand-in").putExtra("theme", "new")).create().startCommand(0, 1);
        // The service posts under notification id 100; a message without a body leaves nothing
        // there.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
        // A Home click action opens the splash screen.
        assertOpens(SplashScreenActivity.class, notificationIntent("Home"));

        Intent theme = notificationIntent("Theme");
        assertOpens(ListOnlineThemeActivity.class, theme);
        assertTrue(theme.getBooleanExtra("startTheme", false));
        // the flag left in the default prefs opens the online list once
        assertEquals(1, pager(open()).getCurrentItem());
        assertEquals(0, pager(open()).getCurrentItem());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(app, SplashScreenActivity.class).putExtra("startTheme", true)).setup().get();
        // The splash screen gets its own 15-second limit to ask for permissions.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(splash).getLastRequestedPermission() == null) step(end);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is granted.
        splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
        // With everything granted, the splash opens the theme list.
        assertOpens(ListOnlineThemeActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** The intent of the notification posted for a message with this click action. */
    private Intent notificationIntent(String clickAction) {
        // The service is handed the message extras directly; gcm.notification.body makes it a
        // notification message and google.c.a.c_l carries the click action.
        Intent it = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "stand-in");
        it.putExtra("gcm.notification.body", "New themes are out").putExtra("google.c.a.c_l", clickAction);
        Robolectric.buildService(MyFirebaseMessagingService.class, it).create().startCommand(0, 1);
        // Reads back the notification posted with id 100 and returns the intent inside its content
        // PendingIntent.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("New themes are out", shadowOf(n).getContentText());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private ListOnlineThemeActivity openFromHome(int button, int tab) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The click only records an intent; open builds the activity from it, then the tab it
        // starts on is asserted.
        home.findViewById(button).performClick();
        ListOnlineThemeActivity themes = open(shadowOf(home).getNextStartedActivity());
        assertEquals(tab, pager(themes).getCurrentItem());
        return themes;
    }

    private ListOnlineThemeActivity open() {
        return open(new Intent(app, ListOnlineThemeActivity.class));
    }

    private ListOnlineThemeActivity open(Intent it) {
        assertOpens(ListOnlineThemeActivity.class, it);
        ListOnlineThemeActivity a = Robolectric.buildActivity(ListOnlineThemeActivity.class, it).setup().get();
        // Runs tasks posted during setup before the test looks at the pager.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private OnlineViewPagerActivity details(String name, String pack) {
        Intent it = new Intent(app, OnlineViewPagerActivity.class).putExtra("themeName", name).putExtra("packName", pack);
        return Robolectric.buildActivity(OnlineViewPagerActivity.class, it).setup().get();
    }

    private static void assertOpens(Class<?> activity, Intent it) {
        assertEquals(activity.getName(), it.getComponent().getClassName());
    }

    private static ViewPager pager(ListOnlineThemeActivity a) {
        return (ViewPager) a.findViewById(R.id.vp_themes);
    }

    private static void assertStore(Intent it, String url) {
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(url, it.getDataString());
    }

    private static void assertDetails(Intent it, String name, String pack) {
        assertOpens(OnlineViewPagerActivity.class, it);
        assertEquals(name, it.getStringExtra("themeName"));
        assertEquals(pack, it.getStringExtra("packName"));
    }

    private static <T extends Fragment> T fragment(ListOnlineThemeActivity a, Class<T> type) {
        // Idling first lets posted work finish; the first fragment of the wanted type in the
        // manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static AbsListView loadedList(Fragment f, int rows) throws InterruptedException {
        // Online, live store and recommended tabs all use gridView1; the adapter stays null until
        // the list has been fetched.
        AbsListView list = (AbsListView) f.getView().findViewById(R.id.gridView1);
        long end = deadline();
        while (list.getAdapter() == null) step(end);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String name(AbsListView list, int row) {
        // getView with no convertView builds a new row, so the text reflects the adapter's current
        // data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    private static int checkbox(AbsListView grid, int row) {
        // Visibility of the row's check mark, read from a freshly built row view.
        return grid.getAdapter().getView(row, null, grid).findViewById(R.id.iv_checkbox).getVisibility();
    }

    private boolean broadcastSent() {
        // Broadcasts pile up for the whole test, so this is true from the first theme-change
        // broadcast on.
        for (Intent it : shadowOf(app).getBroadcastIntents()) if ("OUT_KEYBOARD_THEME_CHANGED".equals(it.getAction())) return true;
        return false;
    }

    /** Installs a package whose apk holds these assets, with a launcher entry. */
    private void installPack(String pack, String... assets) throws IOException {
        // The apk is a plain zip whose entries sit under assets/, each holding the PNG bytes.
        File apk = tmp.newFile(pack + ".apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        for (String a : assets) {
            out.putNextEntry(new ZipEntry("assets/" + a));
            out.write(PNG);
            out.closeEntry();
        }
        out.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pack;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pack;
        // sourceDir and publicSourceDir point at the apk so the package's assets are opened from
        // that file.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pack;
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        // A launcher ResolveInfo makes the pack appear in queries for MAIN/LAUNCHER activities.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }


    private static void write(File f, byte[] bytes) throws IOException {
        // Missing parent folders are created first.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }
}
