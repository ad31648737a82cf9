/*
 * Fetches the list of dictionaries from the service through PrefetchData and shows only those with
 * no file yet in rootPath/dictionaries. A tap downloads one under a modal progress dialog, and
 * when the download succeeds it is removed from the list.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.online.OnlineThemeModel;
import com.online.PrefetchData;
import com.online.onDataLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the dictionaries the service offers that are not yet in rootPath/dictionaries; a tap
 * downloads one there as <Name>.txt, where LangActivity loads it from.
 */
public class DictionaryActivity extends Activity implements onDataLoad {
    ListView listDictionary;
    TextView tvStatus;
    /**
     * Backs the ArrayAdapter directly, so changes here appear after notifyDataSetChanged.
     */
    ArrayList<String> dictionaries = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        listDictionary = (ListView) findViewById(R.id.listDictionary);
        adapter = new ArrayAdapter<String>(this, R.layout.dictionary_row, R.id.tvDictName, dictionaries);
        listDictionary.setAdapter(adapter);
        listDictionary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The progress dialog cannot be dismissed, so no other row can be tapped while a
                // download runs.
                new DownloadDictionary(dictionaries.get(position)).execute();
            }
        });
        // The service answers the same list whatever category is asked.
        new PrefetchData(this, "keyboard", "dictionary").execute();
    }

    @Override
    public void onlistLoaded(String[] names) {
        File dir = new File(Utils.rootPath + "/dictionaries");
        for (String name : names) {
            // For example, for ["English", "French"] with English.txt already present, only French
            // is listed.
            if (!new File(dir, name + ".txt").exists()) {
                dictionaries.add(name);
            }
        }
        adapter.notifyDataSetChanged();
        tvStatus.setText(dictionaries.isEmpty() ? "No new dictionaries" : "Tap a dictionary to download it");
    }

    @Override
    public void onlistLoaded(ArrayList<OnlineThemeModel> list) {
        // PrefetchData asked with a category answers through onlistLoaded(String[]) only.
        onlistLoaded(new String[0]);
    }

    @Override
    public void isInternetAvailable(boolean available) {
        // When the network is available the status is left as it is until the list arrives.
        if (!available) {
            tvStatus.setText("No internet connection");
        }
    }

    /**
     * Downloads MyApplication.DictionaryActivity + Name + ".txt" to dictionaries/<Name>.txt. A
     * failed download leaves no file behind, so the dictionary stays on the list.
     */
    class DownloadDictionary extends AsyncTask<Void, Integer, Boolean> {
        String name;
        File file;
        ProgressDialog pd;

        DownloadDictionary(String name) {
            this.name = name;
            // The file is named after the dictionary, so a finished download makes onlistLoaded
            // skip it the next time.
            file = new File(Utils.rootPath + "/dictionaries", name + ".txt");
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(DictionaryActivity.this);
            pd.setMessage("Downloading " + name + "...");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The dictionaries folder may not exist yet before the first download.
                file.getParentFile().mkdirs();
                // Uri.encode escapes the name, so "Old English" is requested as
                // "Old%20English.txt".
                HttpURLConnection con = (HttpURLConnection) new URL(MyApplication.DictionaryActivity
                        + Uri.encode(name) + ".txt").openConnection();
                // The check comes before any file is opened, so a refused request leaves nothing
                // on disk.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // The length is -1 when it is unknown, and then the bar stays at 0 until the
                // dialog closes.
                int length = con.getContentLength();
                InputStream in = con.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read, total = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // For example, 8192 of 16384 bytes gives 50 on the dialog's default scale
                        // of 0 to 100.
                        publishProgress(total * 100 / length);
                    }
                }
                out.close();
                in.close();
                return true;
            } catch (IOException e) {
                // A partial file would mark the dictionary as present, so it is deleted and the
                // dictionary stays on the list.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            pd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            pd.dismiss();
            if (ok) {
                // Dropped by name, so the list matches what a fresh onlistLoaded would show.
                dictionaries.remove(name);
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), name + " dictionary downloaded", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
