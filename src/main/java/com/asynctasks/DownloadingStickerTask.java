/*
 * Fetches a sticker category's zip and png in the background, reports the zip's progress to
 * StickerDownloadActivity and ends by calling the listener on the main thread. The zip comes first
 * and is unpacked; the png is written last, after the zip is unpacked.
 */
package com.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bratato.myphotokeyboard.MyApplication;
import com.bratato.myphotokeyboard.StickerDownloadActivity;
import com.bratato.myphotokeyboard.UnzipUtil;
import com.bratato.myphotokeyboard.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the sticker category "name": its zip is unzipped into storePath/sticker and deleted,
 * its png goes to storePath/category. The zip's progress is shown in StickerDownloadActivity.
 */
public class DownloadingStickerTask extends AsyncTask<Void, String, Boolean> {

    public interface DownloadStickerListener {
        void onErrorDownloading();

        void onDownloadCompleted();
    }

    Context context;
    String name;
    DownloadStickerListener listener;

    public DownloadingStickerTask(Context context, String name, DownloadStickerListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File stickerDir = new File(Utils.storePath + "/sticker");
        File categoryDir = new File(Utils.storePath + "/category");
        // Both folders are created up front so the FileOutputStreams in download can open their
        // targets.
        stickerDir.mkdirs();
        categoryDir.mkdirs();
        File zip = new File(stickerDir, name + ".zip");
        File png = new File(categoryDir, name + ".png");
        try {
            download(MyApplication.DownloadingTaskGif + name + ".zip", zip, true);
            new UnzipUtil(zip.getAbsolutePath(), stickerDir.getAbsolutePath() + "/").unzip();
            // The png is fetched last because its presence marks the category as on the device, so
            // it must not appear before the stickers are unpacked.
            download(MyApplication.DownloadingTaskGif + name + ".png", png, false);
            return true;
        } catch (Exception e) {
            // A half-written png would mark the category as on the device.
            png.delete();
            return false;
        } finally {
            // Runs on success and on failure, so the zip never stays behind.
            zip.delete();
        }
    }

    private void download(String address, File target, boolean showProgress) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        // The length is -1 when the server does not send it, and then no progress is published.
        int length = connection.getContentLength();
        InputStream input = connection.getInputStream();
        OutputStream output = new FileOutputStream(target);
        try {
            byte[] data = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                if (showProgress && length > 0)
                    publishProgress("" + (int) (total * 100 / length));
            }
        } finally {
            output.close();
            input.close();
        }
    }

    @Override
    protected void onProgressUpdate(String... percent) {
        // Runs on the main thread and reaches the activity through its static act field.
        StickerDownloadActivity.act.showDownloadProgress(percent[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done)
            listener.onDownloadCompleted();
        else
            listener.onErrorDownloading();
    }
}
