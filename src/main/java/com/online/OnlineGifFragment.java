/*
 * Lists downloadable GIF packs and installs the one the user taps. A background thread checks
 * connectivity and fetches pack names, and onlistLoaded shows only the names not already present
 * in storePath/gif_data. Each row carries a preview URL and a zip URL built from the base url. A
 * tap starts DownloadMapAsync, which writes the zip to storePath/<name>.zip, then calls unzip(),
 * whose UnZipTask extracts into gif_data, deletes the zip and restarts StartActivity. The tasks
 * share the zipFile, unzipLocation and mProgressDialog fields rather than taking arguments, so
 * onItemClick must set the paths before the download starts.
 */
package com.online;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bratato.myphotokeyboard.AppStatus;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.StartActivity;
import com.bratato.myphotokeyboard.UnzipUtil;
import com.bratato.myphotokeyboard.Utils;
import com.example.reciepe.NativeLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OnlineGifFragment extends Fragment implements onDataLoad, AdapterView.OnItemClickListener{
	/**
	 * Base URL for all packs, joined directly with the pack name, so name "abc" gives
	 * url+"abc/abc.png" and url+"abc/abc.zip"; any separator must already be part of it.
	 */
	public static String url;
	/**
	 * Both paths are overwritten in onItemClick before any task reads them.
	 */
	String unzipLocation = Utils.storePath;
	String zipFile = Utils.storePath;
	ListView lv;
	int pos=0;
	OnlineGIFAdapter adapter;
	ArrayList<OnlineGifModel> model = new ArrayList<OnlineGifModel>();
	/**
	 * Shared by the download and unzip steps; each one replaces it with a new dialog, and that
	 * step's onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Connection dialog; it is shown while the pack names load and dismissed in onlistLoaded or on
	 * failure.
	 */
	ProgressDialog pd = null;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The base URL is read each time the view is created, before the list thread can use it.
		this.url = new NativeLib().onlineGifFragment();
		View v = inflater.inflate(R.layout.fragmet_online_gif, container, false);
		lv = (ListView)v.findViewById(R.id.ListDownload);
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Connection to Internet...");

		// Network calls must stay off the UI thread, so every dialog and list update from here is
		// posted back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the fragment has detached, getActivity() returns null; the resulting
				// exception is swallowed by the outer catch and the thread just ends.
				try {
					if (isNetworkAvailable()) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (pd != null)
									pd.show();
							}
						});
						// Blocking fetch of pack names; a null result is reported by onlistLoaded
						// as a load error.
						final String[] imageUrlsOnline =new URLFind().get_url_as_asked("i_gif", "i_gif");

						try {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									onlistLoaded(imageUrlsOnline);
								}
							});
						} catch (Exception e) {
							// If posting the result fails, at least the connection dialog is
							// closed.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (pd != null)
										pd.dismiss();
								}
							});
						}
					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (pd != null)
									pd.dismiss();
								Toast.makeText(getActivity(), "Please connect to Internet...", Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (Exception e) {
				}
			}
		}).start();

		return v;
	}

	//Check Internet Connection
	private boolean isNetworkAvailable() {
		// True only when an active network exists and reports connected; it does not prove the
		// server is reachable.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	@Override
	public void onlistLoaded(String[] paths) {
		// The connection dialog is closed on both the error path and the success path.
		if (pd != null)
			pd.dismiss();
		if(paths==null)
			Toast.makeText(getActivity(), "Error on loading network data ...", Toast.LENGTH_SHORT).show();
		else {

			// The folder is created first because File.list() returns null for a missing
			// directory, which Arrays.asList could not take.
			File lsit = new File(Utils.storePath + "/gif_data");
			if (!lsit.exists()) {
				lsit.mkdirs();
			}
			String[] filelist = lsit.list();
			ArrayList<String> availPaths = new ArrayList<>(Arrays.asList(filelist));

			model.clear();
			// Packs already extracted are skipped: with paths {"a","b"} and gif_data holding "a",
			// only "b" is listed.
			for (int i = 0; i < paths.length; i++) {
				if (!availPaths.contains(paths[i]))
					model.add(new OnlineGifModel(paths[i], url + paths[i] + "/" + paths[i] + ".png", url + paths[i] + "/" + paths[i] + ".zip"));
			}
			// A fresh adapter is built on each load, and the item click listener is attached only
			// once a list exists.
			adapter = new OnlineGIFAdapter(getActivity(), model);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}
	}

	/**
	 * This fragment consumes only the String[] result; this callback and isInternetAvailable do
	 * nothing here.
	 */
	@Override
	public void onlistLoaded(ArrayList<OnlineThemeModel> urls) {


	}


	@Override
	public void isInternetAvailable(boolean isOk) {
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// zipFile is rebuilt from storePath on every click so names from earlier clicks do not
		// pile up. It becomes storePath+"/"+name+".zip".
		zipFile = Utils.storePath + "/";


		// Extraction target shared with UnZipTask; the trailing slash is harmless to File(parent,
		// child).
		unzipLocation=Utils.storePath+"/gif_data/";
		String Filename = model.get(position).name;
		String url = model.get(position).url;
		// Example: name "abc" gives storePath+"/abc.zip", the file DownloadMapAsync writes and
		// UnZipTask reads.
		zipFile=zipFile+Filename+".zip";
		pos=position;
		// The local url is the item's zip URL, which shadows the static base url.
		DownloadMapAsync task = new DownloadMapAsync(url);
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool keeps
		// this download from queuing behind other AsyncTasks.
		if(Utils.isUpHoneycomb)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();

	}
	/**
	 * Called on the UI thread from DownloadMapAsync.onPostExecute. The non-cancelable spinner
	 * stays until UnZipTask.onPostExecute dismisses it.
	 */
	public void unzip() throws IOException {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("Please Wait...Extracting zip file ... ");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// Only the second branch passes paths, but doInBackground reads the fields, so both
		// branches extract the same archive.
		if(Utils.isUpHoneycomb)
			new UnZipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new UnZipTask().execute(zipFile, unzipLocation);
	}


	/**
	 * Yields true only if every step of extraction finished without an exception.
	 */
	private class UnZipTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String filePath = zipFile;
			String destinationPath =unzipLocation;
			File archive = new File(filePath);
			try {
				// Each entry path passes through resolveEntry, so an entry that escapes the target
				// makes the whole task return false.
				ZipFile zipfile = new ZipFile(archive);
				for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, destinationPath);
				}
				zipfile.close();

				// The same archive is then handed to UnzipUtil with the same paths; an exception
				// from either pass is caught below.
				new UnzipUtil(zipFile, unzipLocation).unzip();
			} catch (Exception e) {
				return false;
			}

			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			// Only on success is the downloaded zip deleted and the app restarted; a failure
			// leaves the archive and shows an error.
			if(result){
				try {
					File f = new File(zipFile);
					if (f.exists()) {
						f.delete();
					}
					
				} catch (Exception e) {
				}
				Toast.makeText(getActivity(), "Successfully Download", Toast.LENGTH_LONG).show();
				Intent startMain = new Intent(getActivity(),StartActivity.class);
				// CLEAR_TOP brings an existing StartActivity forward and drops activities above
				// it, and this activity then finishes.
				startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startMain);
				getActivity().finish();
			}else
			{
				Toast.makeText(getActivity(), "Error on Downloading file...", Toast.LENGTH_SHORT).show();

			}
		}
		/**
		 * Directory entries become directories. For file entries the missing parent directories
		 * are created before the output file is opened.
		 */
		private void unzipEntry(ZipFile zipfile, ZipEntry entry,
								String outputDir) throws IOException {
			if (entry.isDirectory()) {
				createDir(resolveEntry(outputDir, entry));
				return;
			}
			File outputFile = resolveEntry(outputDir, entry);
			if (!outputFile.getParentFile().exists()) {
				createDir(outputFile.getParentFile());
			}
			BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			outputStream.flush();
			outputStream.close();
			inputStream.close();


		}
		/**
		 * Canonical paths resolve ".." and links. With outputDir "/s/gif_data/", the entry "../x"
		 * resolves to "/s/x", fails the prefix test and throws.
		 */
		private File resolveEntry(String outputDir, ZipEntry entry) throws IOException {
			File file = new File(outputDir, entry.getName());
			String basePath = new File(outputDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The equality test lets an entry naming the target itself pass, and the added
			// separator stops a sibling such as "/s/gif_data2" matching "/s/gif_data".
			if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
				throw new IOException("Entry is outside of the target dir: " + entry.getName());
			}
			return file;
		}
		/**
		 * A mkdirs failure throws a RuntimeException, which doInBackground's catch turns into
		 * false.
		 */
		private void createDir(File dir) {
			if (dir.exists()) {
				return;
			}
			if (!dir.mkdirs()) {
				throw new RuntimeException("Can not create dir " + dir);
			}
		}

	}

	/**
	 * Downloads downloadUrl into zipFile. doInBackground always returns null, so the outcome is kept in
	 * result as "true" or "false".
	 */
	class DownloadMapAsync extends AsyncTask<String, String, String> {
		/**
		 * Stays "" until doInBackground sets "true" or "false"; onPostExecute treats anything but
		 * "true" as failure.
		 */
		String result="";
		String downloadUrl;
		public DownloadMapAsync(String downloadUrl) {
			this.downloadUrl=downloadUrl;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Downloading ...");
			// Horizontal style so that setProgress can show the 0 to 100 percentage published
			// during the read.
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(downloadUrl);
				// This connection is used only to read the content length; url.openStream() opens
				// a separate one for the body.
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();
				// download the file
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(zipFile);
				byte data[] = new byte[1024];
				long total = 0;
				// The file is read in 1024-byte chunks; 512000 of 1024000 bytes publishes "50",
				// and the long total keeps total*100 from overflowing an int.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
					// If connectivity is lost mid-download, the dialog closes, the partial file is
					// deleted and the download ends as failed.
					if(AppStatus.getInstance(getActivity()).isOnline(getActivity())==false)
					{
						mProgressDialog.dismiss();
						try {
							File f = new File(zipFile);
							if (f.exists()) {
								f.delete();
							}
						} catch (Exception e) {
						}
						// Caught by the catch below, which sets result to "false".
						throw new IOException("Connection lost");
					}
				}
				// Reached only after the whole stream has been read and written.
				result="true";
			} catch (Exception e) {
				result = "false";
			} finally {
				// Both streams are closed on success and on failure; close errors are ignored.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e) {
				}
			}
			// The return value is unused; the outcome is carried in result.
			return null;
		}
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC",progress[0]);
			// Turns the published percentage string back into the dialog's int progress.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		@Override
		protected void onPostExecute(String unused) {
			try {
				// Errors from the dismiss call are ignored so that the result handling below still
				// runs.
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			// Success hands off to unzip(); if unzip throws, and on any download failure, the
			// partial or unused zip is deleted.
			if(result.equalsIgnoreCase("true")){
				try {
					unzip();
				} catch (IOException e) {
					try {
						File f = new File(zipFile);
						if (f.exists()) {
							f.delete();
						}
					} catch (Exception e1) {
					}
					e.printStackTrace();
				}
			}else{
				try {
					File f = new File(zipFile);
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception e1) {
				}
			}
		}


	}
}
