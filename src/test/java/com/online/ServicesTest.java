/*
 * Robolectric tests that call the app's SOAP client classes URLsearch, URLFind and the banner
 * tasks directly against a StandInServer on port 8089, and check what each returns. setUp writes
 * the data folder the server serves: a themes.txt of 12 id|name|zone lines, screenshots,
 * dictionaries, GIF and sticker folders and a banner list. It also registers one theme package as
 * installed so the theme lists can be seen to skip it. The last test stops the server first and
 * expects every call to come back empty, null or false instead of throwing.
 */
package com.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.bratato.myphotokeyboard.MyApplication;
import com.teldarel.banners.ConstantsBanner;
import com.teldarel.banners.GetImagebennerBanner;
import com.teldarel.banners.URLsearchBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The SOAP services (ksoap2 client + stand-in server) as the project's own callers use them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServicesTest {
    /**
     * Theme ids are this prefix followed by an index from 0 to 11.
     */
    private static final String ID = "com.bratato.myphotokeyboard.theme.t";
    private static final String PKG = "com.bratato.myphotokeyboard";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("data");
        // 12 themes; every fourth one is in Asia/Tokyo.
        StringBuilder themes = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Line format id|name|zone; i % 4 == 0 puts themes 0, 4 and 8 in Asia/Tokyo.
            themes.append(ID).append(i).append("|Theme ").append(i).append('|')
                    .append(i % 4 == 0 ? "Asia/Tokyo" : "UTC").append('\n');
        }
        write("themes.txt", themes.toString());
        write("screenshots/" + ID + "0/a.png", "png-a");
        write("screenshots/" + ID + "0/b.png", "png-b");
        write("dictionaries/French.txt", "bonjour\nmerci\n");
        write("dictionaries/German.txt", "hallo\ndanke\n");
        write("gif/Cats/Cats.png", "png");
        // Cats gets a zip and Dogs only a thumbnail, yet both folders are listed as GIF packs.
        write("gif/Cats/Cats.zip", "zip");
        write("gif/Dogs/Dogs.png", "png");
        // Four entries, but the category detail reports a count of 3, leaving readme.txt out.
        zip("sticker/Stars.zip", "stars_1.png", "stars_2.png", "stars_3.png", "readme.txt");
        write("banners.txt", "com.x.one|One|First app\ncom.x.two|Two|Second app\n");
        server = StandInServer.start(8089, data);
        // A plain Activity supplies the Context and PackageManager that the theme calls take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Theme 3 is installed on the device.
        PackageInfo installed = new PackageInfo();
        installed.packageName = ID + 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = ID + 3;
        // Registers theme 3 as installed so the theme lists leave it out.
        shadowOf(activity.getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void themeListPairsNamesAndIdsSkipsInstalledAndDoublesEveryTenthAsAd() {
        ArrayList<OnlineThemeModel> models = new URLsearch().get_url_as_asked(activity);
        // 11 themes not installed, plus ad rows after the 1st and the 11th of them.
        assertEquals(13, models.size());
        // Ad rows copy the row before them, with the same url and therefore the same derived name.
        int adRows = 0;
        for (int i = 0; i < models.size(); i++) {
            OnlineThemeModel m = models.get(i);
            // The id is everything after id= in the row's url; both the expected name and the
            // screenshot address are derived from it.
            String id = m.url.substring(m.url.indexOf("id=") + 3);
            assertEquals("Theme " + id.substring(ID.length()), m.name);
            assertEquals(MyApplication.URLSearchMyPhotoKeyboard + id + ".png", m.screenshot);
            assertFalse(id.equals(ID + 3));
            if (m.isAdd) {
                adRows++;
                assertEquals(models.get(i - 1).url, m.url);
            }
        }
        assertEquals(2, adRows);
        // Index 1 copies Theme 0, and index 12 copies Theme 11, the 11th theme not installed,
        // which sits at index 11.
        assertTrue(models.get(1).isAdd && models.get(12).isAdd);
        assertEquals("Theme 11", models.get(12).name);
    }

    @Test
    public void recommendedKeepsTheThemesOfTheTimeZone() {
        // Tokyo keeps themes 0, 4 and 8, and the first of them gets its ad copy, giving four rows.
        ArrayList<OnlineThemeModel> models = new URLsearch().get_recommanded_as_asked(activity, "Asia/Tokyo");
        String[] names = new String[models.size()];
        for (int i = 0; i < names.length; i++) names[i] = models.get(i).name;
        assertArrayEquals(new String[]{"Theme 0", "Theme 0", "Theme 4", "Theme 8"}, names);
        assertTrue(models.get(1).isAdd);
        // A zone with no themes gives an empty list, not null.
        assertEquals(0, new URLsearch().get_recommanded_as_asked(activity, "Europe/Oslo").size());
    }

    @Test
    public void screenshotsAreDownloadableAddresses() throws IOException {
        // One address per file in the theme's screenshots folder, under the server's /files/ path.
        String[] shots = new URLsearch().get_url_as_asked(ID + 0);
        assertArrayEquals(new String[]{"http://localhost:8089/files/screenshots/" + ID + "0/a.png",
                "http://localhost:8089/files/screenshots/" + ID + "0/b.png"}, shots);
        InputStream in = new URL(shots[1]).openStream();
        byte[] buf = new byte[16];
        // A single read is expected to return the whole 5-byte body.
        assertEquals("png-b", new String(buf, 0, in.read(buf)));
        in.close();
    }

    @Test
    public void dictionariesGifPacksAndStickerCategoriesAreWhatTheDataHolds() {
        String[] dictionaries = {"French", "German"};
        assertArrayEquals(dictionaries, new URLsearch().get_url_as_asked("dictionary", "all"));
        assertArrayEquals(dictionaries, new URLFind().get_url_as_askedDictinary("dictionary", "all"));
        assertArrayEquals(new String[]{"Cats", "Dogs"}, new URLFind().get_url_as_asked("i_gif", "i_gif"));
        // Each entry is a comma-separated detail: category name, sticker count and size.
        String[] stickers = new URLsearch().get_all_detail_by_category(PKG);
        assertEquals(1, stickers.length);
        String[] detail = stickers[0].split(",");
        assertEquals("Stars", detail[0]);
        assertEquals("3", detail[1]);
        // The Stars zip is a few hundred bytes long, yet its size is reported as 1 KB.
        assertEquals("1 KB", detail[2]);
    }

    @Test
    public void bannerImagesOnePerListedPackage() throws Exception {
        // These are static fields: PACKAGE_NAME is set before the run, and the two result lists
        // are read after it.
        ConstantsBanner.PACKAGE_NAME = PKG;
        // get blocks the test thread for up to 10 seconds for the background result; true comes
        // with both lists filled.
        assertTrue(new GetImagebennerBanner().execute().get(10, TimeUnit.SECONDS));
        assertArrayEquals(new String[]{"com.x.one", "com.x.two"}, ConstantsBanner.apppackagtenamelistbenner);
        assertArrayEquals(new String[]{"http://localhost:8089/files/banners/com.x.one.png",
                "http://localhost:8089/files/banners/com.x.two.png"}, ConstantsBanner.imageListbenner);
        // A later failed lookup leaves both lists as they were.
        server.stop();
        server = null;
        // With the server stopped the task returns false and leaves the static lists from the
        // earlier run untouched.
        assertFalse(new GetImagebennerBanner().execute().get(10, TimeUnit.SECONDS));
        assertArrayEquals(new String[]{"com.x.one", "com.x.two"}, ConstantsBanner.apppackagtenamelistbenner);
    }

    @Test
    public void withTheServerDownEveryCallEndsEmptyOrNull() throws Exception {
        server.stop();
        server = null;
        // Each list call gives an empty collection, and the banner package lookup gives null.
        assertEquals(0, new URLsearch().get_url_as_asked(activity).size());
        assertEquals(0, new URLsearch().get_recommanded_as_asked(activity, "Asia/Tokyo").size());
        assertEquals(0, new URLsearch().get_url_as_asked(ID + 0).length);
        assertEquals(0, new URLsearch().get_url_as_asked("dictionary", "all").length);
        assertEquals(0, new URLFind().get_url_as_askedDictinary("dictionary", "all").length);
        assertEquals(0, new URLFind().get_url_as_asked("i_gif", "i_gif").length);
        assertEquals(0, new URLsearch().get_all_detail_by_category(PKG).length);
        assertNull(new URLsearchBanner().get_app_packagename_listbanner());
        assertFalse(new GetImagebennerBanner().execute().get(10, TimeUnit.SECONDS));
        // The click counter tasks run last, also with no server.
        runClickCounters();
    }

    /** Both package-private Request_clickcounter tasks, with the arguments "Tell your friend" gives. */
    @SuppressWarnings("unchecked")
    private void runClickCounters() throws Exception {
        for (String cls : new String[]{"com.zalnevan.Request_clickcounter",
                "com.bratato.myphotokeyboard.Request_clickcounter"}) {
            // Both classes are package-private, so they are loaded by name and their three-String
            // constructor is opened with setAccessible.
            Constructor<?> c = Class.forName(cls).getDeclaredConstructor(String.class, String.class, String.class);
            c.setAccessible(true);
            AsyncTask<Void, Void, String> task =
                    (AsyncTask<Void, Void, String>) c.newInstance(PKG + ".tellfriend", PKG, "banner");
            // The task's result is expected to be null when the server cannot be reached.
            assertNull(task.execute().get(10, TimeUnit.SECONDS));
        }
    }

    private void write(String path, String text) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Text is written as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private void zip(String path, String... entries) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (String e : entries) {
            out.putNextEntry(new ZipEntry(e));
            // Each entry's content is its own name, so every entry is non-empty.
            out.write(e.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }
}
