/*
 * Loads images from the assets of another installed package and decodes each one at reduced size.
 * Each image is read in two passes: first its bounds only, then a power-of-two subsample chosen
 * against the row height. Each decoded bitmap is cached by its asset path for the life of this
 * loader, and decoding runs on the calling thread.
 */
package com.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bratato.myphotokeyboard.R;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Shows images of an installed theme pack, read from the pack's own assets and scaled down to the
 * sub-theme row height. Decoded images are kept for the next bind.
 */
public class OnlineSubThemeImageLoader {
	Activity activity;
	String packName;
	int reqHeight;
	/**
	 * Keyed by asset path; entries are never removed while this loader exists.
	 */
	HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public OnlineSubThemeImageLoader(Activity activity, String packName) {
		this.activity = activity;
		this.packName = packName;
		reqHeight = (int) activity.getResources().getDimension(R.dimen.subtheme_height);
	}

	/**
	 * name is the asset path inside the pack, e.g. "themes/blue.png".
	 */
	public void DisplayImage(String name, ImageView imageView) {
		// A failed decode is not cached, so the next bind tries again.
		Bitmap bitmap = cache.get(name);
		if (bitmap == null) {
			bitmap = decode(name);
			if (bitmap != null)
				cache.put(name, bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	private Bitmap decode(String name) {
		try {
			// A context of the other package gives access to that package's assets; this throws if
			// the package is not installed.
			Context packContext = activity.createPackageContext(packName, 0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = packContext.getAssets().open(name);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// the largest power-of-two reduction that keeps the image at least the row height
			int scale = 1;
			// Example: with outHeight 1000 and reqHeight 120, the scale doubles to 2, 4 and 8
			// (1000/8 = 125 ≥ 120) and stops before 16 (62 < 120), so the image is decoded 125
			// pixels high.
			while (options.outHeight / (scale * 2) >= reqHeight)
				scale *= 2;
			// New options clear inJustDecodeBounds so this pass returns pixels; the stream is
			// reopened because the bounds pass has consumed the first one.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = packContext.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
