/*
 * Runs UnzipUtil off the main thread and returns true on success. Any exception is logged and
 * becomes false, so the task does not crash.
 */
package com.bratato.myphotokeyboard;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Extracts a zip file into a folder in the background (see UnzipUtil).
 */
public class UnZipTask extends AsyncTask<Void, Void, Boolean> {
    private String zipPath;
    private String destDir;

    public UnZipTask(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new UnzipUtil(zipPath, destDir).unzip();
            return true;
        } catch (Exception e) {
            Log.e("UnZipTask", "cannot unzip " + zipPath, e);
            return false;
        }
    }
}
