/*
 * Robolectric tests of the GIF-pack download screen and the sticker store, served from a temporary
 * folder by a StandInServer on port 8089. setUp builds that folder with two GIF packs and two
 * sticker categories, each a thumbnail plus a zip whose entries all hold the IMAGE bytes. Because
 * the main looper is paused, every wait is a loop of Steps.step until a view, file or started
 * intent reaches the expected state. openDownloads and openStore walk from a freshly built home
 * screen through the real button clicks, and started picks the wanted intent out of those each
 * screen launches.
 */
package com.online;

import static com.bratato.myphotokeyboard.Steps.deadline;
import static com.bratato.myphotokeyboard.Steps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.StartActivity;
import com.bratato.myphotokeyboard.StickerDownloadActivity;
import com.bratato.myphotokeyboard.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** Home Download -> GIF packs and the sticker store, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadScreensTest {
    /**
     * Every served file and zip entry holds exactly these bytes, so a downloaded file whose length
     * equals IMAGE.length came through intact.
     */
    private static final byte[] IMAGE = "GIF89a-stand-in-image".getBytes();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("data");
        // Pack zips put their entries under a folder named after the pack, e.g. funny/a.gif, which
        // the GIF test expects to land at gif_data/funny/a.gif.
        for (String pack : new String[]{"funny", "cats"}) {
            write(new File(data, "gif/" + pack + "/" + pack + ".png"));
            zip(new File(data, "gif/" + pack + "/" + pack + ".zip"), pack + "/a.gif", pack + "/b.gif");
        }
        // Sticker zips hold flat entries, e.g. Cats_1.png, which the store test expects under
        // sticker/ in storePath.
        for (String cat : new String[]{"Cats", "Dogs"}) {
            write(new File(data, "sticker/" + cat + ".png"));
            zip(new File(data, "sticker/" + cat + ".zip"), cat + "_1.png", cat + "_2.png");
        }
        server = StandInServer.start(8089, data);
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it.
        if (server != null) server.stop();
    }

    @Test
    public void gifPackDownloadsIntoGifDataAndReturnsHome() throws Exception {
        StartActivity home = home();
        // Making gif_data/cats marks that pack as present, so the list offers only funny.
        new File(Utils.storePath, "gif_data/cats").mkdirs();
        GifFragmentActivity gifs = openDownloads(home);
        ListView list = (ListView) gifs.findViewById(R.id.ListDownload);
        // One deadline covers every wait in this test; the list adapter stays null until the pack
        // list has arrived.
        long end = deadline();
        while (list.getAdapter() == null) step(end);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("funny", ((OnlineGifModel) list.getAdapter().getItem(0)).name);

        shadowOf(list).performItemClick(0);
        // The zip is downloaded into storePath and deleted once extracted.
        File zip = new File(Utils.storePath, "funny.zip");
        // The zip is deleted again before the screen finishes, so its existence is sampled after
        // every step rather than checked only at the end.
        boolean zipInStore = false;
        while (!gifs.isFinishing()) {
            step(end);
            zipInStore |= zip.exists();
        }
        assertTrue(zipInStore);
        assertFalse(zip.exists());
        // The screen finishes by starting the home screen again.
        started(gifs, StartActivity.class);
        assertEquals(IMAGE.length, new File(Utils.storePath, "gif_data/funny/a.gif").length());
        assertEquals(IMAGE.length, new File(Utils.storePath, "gif_data/funny/b.gif").length());
    }

    @Test
    public void stickerStoreDownloadsCategoryAndRemovesRow() throws Exception {
        StickerDownloadActivity store = openStore(home());
        ListView list = (ListView) store.findViewById(R.id.stickerList);
        // The loading text stays visible until the category list has been fetched.
        long end = deadline();
        while (store.findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE) step(end);
        // Dogs is on the device already: only Cats is offered.
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a fresh row from the adapter; its label starts with the name and the
        // entry count 2 of Cats.zip.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvStickerName)).getText().toString().startsWith("Cats, 2, "));

        // Clicking the row starts the download and shows the overlay at once.
        row.performClick();
        View overlay = store.findViewById(R.id.flDownloading);
        TextView percent = (TextView) store.findViewById(R.id.tvTotalItems);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Back is ignored while the overlay is up; the second press at the end, with the overlay
        // gone, does finish the activity.
        store.onBackPressed();
        assertFalse(store.isFinishing());
        // Keeps the last percentage label seen, so the final one before the overlay hides must
        // read 100% Download.
        String seen = "";
        while (overlay.getVisibility() == View.VISIBLE) {
            step(end);
            if (percent.getText().toString().endsWith("% Download")) seen = percent.getText().toString();
        }
        assertEquals("100% Download", seen);
        assertEquals(IMAGE.length, new File(Utils.storePath, "sticker/Cats_1.png").length());
        assertEquals(IMAGE.length, new File(Utils.storePath, "sticker/Cats_2.png").length());
        // The category thumbnail ends up in category/ after a successful download, the zip is
        // removed and the row is dropped from the list.
        assertEquals(IMAGE.length, new File(Utils.storePath, "category/Cats.png").length());
        assertFalse(new File(Utils.storePath, "sticker/Cats.zip").exists());
        assertEquals(0, list.getAdapter().getCount());
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    @Test
    public void failedStickerDownloadHidesOverlayAndKeepsRow() throws Exception {
        StickerDownloadActivity store = openStore(home());
        ListView list = (ListView) store.findViewById(R.id.stickerList);
        long end = deadline();
        while (store.findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE) step(end);
        // Deleting the zip after the list has loaded makes the download request fail on the server
        // side.
        assertTrue(new File(data, "sticker/Cats.zip").delete());

        list.getAdapter().getView(0, null, list).performClick();
        View overlay = store.findViewById(R.id.flDownloading);
        while (overlay.getVisibility() == View.VISIBLE) step(end);
        // After the failure the row remains and neither the thumbnail nor a partial zip is left in
        // storePath.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(Utils.storePath, "category/Cats.png").exists());
        assertFalse(new File(Utils.storePath, "sticker/Cats.zip").exists());
    }

    @Test
    public void offlineScreensSaySoAndFetchNothing() throws Exception {
        StartActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored later in this test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GifFragmentActivity gifs = openDownloads(home);
        long end = deadline();
        while (!ShadowToast.showedToast("Please connect to Internet...")) step(end);
        // Offline, the download screen never sets an adapter.
        assertNull(((ListView) gifs.findViewById(R.id.ListDownload)).getAdapter());

        StickerDownloadActivity store = openStore(home);
        // Idling runs every queued main-thread task, so the toast has been shown by the time of
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Please Connect to Interner!"));
        assertEquals(0, ((ListView) store.findViewById(R.id.stickerList)).getAdapter().getCount());

        // Network up but the server is gone: the store says "Connection error...".
        shadowOf(cm).setActiveNetworkInfo(network);
        // Setting server to null keeps tearDown from stopping it a second time.
        server.stop();
        server = null;
        store = openStore(home);
        TextView loading = (TextView) store.findViewById(R.id.tvLoading);
        while (!loading.getText().toString().equals("Connection error...")) step(end);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.stickerList).getVisibility());
    }

    private StartActivity home() {
        // setup drives create, start and resume, so the buttons are laid out and clickable.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private GifFragmentActivity openDownloads(StartActivity home) throws InterruptedException {
        // The click only records a started intent; the next screen is built from that intent by
        // hand.
        home.findViewById(R.id.btnDownload).performClick();
        return Robolectric.buildActivity(GifFragmentActivity.class, started(home, GifFragmentActivity.class)).setup().get();
    }

    /** Opens the sticker store from the download screen, with category Dogs already on the device. */
    private StickerDownloadActivity openStore(StartActivity home) throws IOException, InterruptedException {
        GifFragmentActivity gifs = openDownloads(home);
        // Written before the button click, so the file is in place whenever the store loads its
        // list.
        write(new File(Utils.storePath, "category/Dogs.png"));
        gifs.findViewById(R.id.btnStickerStore).performClick();
        return Robolectric.buildActivity(StickerDownloadActivity.class, started(gifs, StickerDownloadActivity.class)).setup().get();
    }

    /** Waits for from to start cls, passing over other intents (home asks for the overlay permission). */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        long end = deadline();
        Intent it;
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone for
        // good; intents without a component are skipped too, and the loop steps the looper until
        // the wanted class appears or the 20 s deadline fails the test.
        while ((it = shadowOf(from).getNextStartedActivity()) == null || it.getComponent() == null
                || !it.getComponent().getClassName().equals(cls.getName())) step(end);
        return it;
    }


    private static void write(File f) throws IOException {
        // Parent folders are created first because the data tree starts empty.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(IMAGE);
        out.close();
    }

    private static void zip(File f, String... entries) throws IOException {
        f.getParentFile().mkdirs();
        // Each named entry gets the same IMAGE bytes.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (String e : entries) {
            out.putNextEntry(new ZipEntry(e));
            out.write(IMAGE);
            out.closeEntry();
        }
        out.close();
    }
}
