/*
 * Lists online sticker categories that are not yet on the device and downloads them one at a time.
 * onCreate reads the local category folder and, when online, starts PrefetchStickerData, whose
 * listener fills the gifs list behind the adapter. onItemClick treats the visibility of the
 * downloading overlay as the single in-progress flag. downloadStickerBunch then runs
 * DownloadingStickerTask and hides the overlay again on success or on error. Back is ignored while
 * the overlay is visible, and the static act field holds the latest instance.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.StickerModel;
import com.adapter.StickerOnlineAdapter;
import com.asynctasks.DownloadingStickerTask;
import com.asynctasks.PrefetchStickerData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StickerDownloadActivity extends Activity {
    ListView gvGif;
    /**
     * Handed to gifAdapter at creation; every change to it here is followed by
     * notifyDataSetChanged.
     */
    ArrayList<StickerModel> gifs = new ArrayList<>();
    StickerOnlineAdapter gifAdapter = null;
    /**
     * Its visibility is the download-in-progress state checked by onItemClick and onBackPressed.
     */
    View vDownloading;
    TextView tvLoading, downloadPercent;
    public static StickerDownloadActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while a download may be running; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sticker_download);
        act = this;
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        gvGif = findViewById(R.id.stickerList);
        vDownloading = findViewById(R.id.flDownloading);
        downloadPercent = vDownloading.findViewById(R.id.tvTotalItems);
        tvLoading = findViewById(R.id.tvLoading);

        File dir = new File(Utils.storePath
                + "/category");
        if (!dir.exists())
            dir.mkdirs();
        // Snapshot of the local file names, taken once before the fetch and not refreshed when a
        // download completes.
        final String[] offlineFiles = dir.list();
        gifAdapter = new StickerOnlineAdapter(getApplicationContext(), gifs, 0);
        gvGif.setAdapter(gifAdapter);
        PrefetchStickerData prefetchData = new PrefetchStickerData(getApplicationContext(), getApplicationContext().getPackageName(),
                new PrefetchStickerData.StickerListListener() {
                    @Override
                    public void onlistLoaded(String[] allCategoryData) {
                        // Each entry is a comma-separated record; "Animals, 24, 1.2MB" gives name
                        // "Animals", count "24" and size "1.2MB" after trimming. An entry with
                        // fewer than three fields throws ArrayIndexOutOfBoundsException.
                        if (allCategoryData.length >= 1) {
                            ArrayList<String> availPaths = new ArrayList<String>(Arrays.asList(offlineFiles));
                            String[] allCategoryNames = new String[allCategoryData.length];
                            String[] noOfStickers = new String[allCategoryData.length];
                            String[] categorySize = new String[allCategoryData.length];
                            int j = 0;
                            String[] finalData;
                            for (String oneCat : allCategoryData) {
                                finalData = oneCat.split(",");
                                allCategoryNames[j] = finalData[0].trim();
                                noOfStickers[j] = finalData[1].trim();
                                categorySize[j++] = finalData[2].trim();
                            }
                            int i = 0;
                            // A category counts as installed when "<name>.png" exists in the local
                            // category folder. Only the others are added, with type 2, the type
                            // onItemClick accepts for download. i keeps the parallel arrays
                            // aligned with the names.
                            for (String model : allCategoryNames) {
                                if (!availPaths.contains(model + ".png")) {
                                    gifs.add(new StickerModel(model, false, 2,
                                            noOfStickers[i], categorySize[i]));
                                }
                                i++;
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Stickers Available On Store!", Toast.LENGTH_LONG).show();
                        }
                        // Runs in both branches, so the loading text is hidden even when the store
                        // returns no categories.
                        gifAdapter.notifyDataSetChanged();
                        tvLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onConnectionError() {
                        // Reuses the loading text view for the error and hides the list.
                        tvLoading.setVisibility(View.VISIBLE);
                        tvLoading.setText("Connection error...");
                        gvGif.setVisibility(View.GONE);
                    }
                });
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

            if (Utils.isUpHoneycomb)
                prefetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            else
                prefetchData.execute(new Void[]{});
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a download only when the device is online, the overlay is hidden and the item has
     * type 2. The overlay is shown before the task starts, so a second tap gets "Please Wait..."
     * instead of starting another download.
     */
    public void onItemClick(final int position) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            if (vDownloading.getVisibility() == View.GONE) {
                StickerModel model = gifs.get(position);
                if (model.type == 2) {
                    vDownloading.setVisibility(View.VISIBLE);
                    model.isSelected = true;
                    gifAdapter.notifyDataSetChanged();
                    downloadStickerBunch(position);
                } else {
                    Toast.makeText(getApplicationContext(), "use gif from your keyboard", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG).show();
        }
    }

    public void showDownloadProgress(String percent) {
        // The caller passes the number as text; "42" is shown as "42% Download".
        downloadPercent.setText(percent + "% Download");
    }

    /**
     * position is captured when the task is created and is used to remove the row once the
     * download finishes. On success the row is dropped because the category is now local. On error
     * only the overlay and the selection mark are cleared, so the row can be tried again.
     */
    public void downloadStickerBunch(final int position) {
        final StickerModel model = gifs.get(position);
        DownloadingStickerTask download = new DownloadingStickerTask(getApplicationContext(), model.path,
                new DownloadingStickerTask.DownloadStickerListener() {
                    @Override
                    public void onErrorDownloading() {
                        vDownloading.setVisibility(View.GONE);
                        model.isSelected = false;
                        gifAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDownloadCompleted() {
                        vDownloading.setVisibility(View.GONE);
                        downloadPercent.setText("Downloading...");
                        model.isSelected = false;
                        model.isAvailable = true;
                        model.type = 1;
                        gifs.remove(position);
                        gifAdapter.notifyDataSetChanged();
                    }
                });
        if (Utils.isUpHoneycomb)
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        else
            download.execute(new Void[]{});
    }

    @Override
    public void onBackPressed() {
        // Also covers the on-screen back button, which calls this method.
        if (vDownloading.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
