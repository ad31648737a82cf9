/*
 * Copies bundled sticker assets to device storage on a background thread, then expands the sticker
 * archives. doInBackground lists the "category" and "sticker" asset folders, creates matching
 * folders under Utils.storePath and copies each listed file. onPostExecute then starts one
 * UnZipTask per name left in stickername, which by that point holds the sticker folder listing.
 */
package com.bratato.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StickerStoreTask extends AsyncTask<Void, String, Void>
{
	Context c;
	String[] stickername;
	
	public StickerStoreTask(Context context)
	{
		c = context;
	}
	
	@Override
	protected Void doInBackground(Void... arg0)
	{
		try
		{
			stickername = getImage("category");
			File category = new File(Utils.storePath + "/category");
			if (!category.exists()) category.mkdirs();
			copyAssetsSticker(stickername, "category", "category");
			
			// Overwrites the category listing, so onPostExecute unzips only the names from the
			// sticker folder.
			stickername = getImage("sticker");
			File gifpath = new File(Utils.storePath + "/sticker");
			if (!gifpath.exists()) gifpath.mkdirs();
			copyAssetsSticker(stickername, "sticker", "sticker");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		try
		{
			unzip(stickername, Utils.storePath + "/sticker/");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
	
	/**
	 * Each file is copied on its own; a failure is logged and the loop continues with the next
	 * name. Both calls pass the same folder name as asset source and destination.
	 */
	private void copyAssetsSticker(String[] files, String store, String access)
	{
		AssetManager assetManager = c.getAssets();
		
		int i = 0;
		for (String filename : files)
		{
			InputStream in;
			OutputStream out;
			try
			{
				in = assetManager.open(access + "/" + filename);
				out = new FileOutputStream(Utils.storePath + "/" + store + "/" + filename);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				Log.e("tag", e.getMessage());
			}
			i++;
		}
		
		
	}
	
	private String[] getImage(String folderName) throws IOException
	{
		AssetManager assetManager = c.getAssets();
		return assetManager.list(folderName);
	}
	
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 1 KB chunks and writes only the bytes read; a 2,500-byte file takes reads of
		// 1024, 1024 and 452.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
	
	@SuppressLint("NewApi")
	public void unzip(String[] sources, String Destination) throws IOException
	{
		if (sources.length > 0)
		{
			// Each archive is extracted into the folder that holds it, and on Honeycomb and later
			// the extractions run in parallel on the thread pool.
			for (String source : sources)
			{
				if (Utils.isUpHoneycomb)
				{
					new UnZipTask(Destination + "/" + source, Destination).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					new UnZipTask(Destination + "/" + source, Destination).execute();
				}
			}
		}
	}
}
