/*
 * Adapter for rows of OnlineThemeModel items, each showing a screenshot and a name in a font
 * loaded from assets. The constructor reads only the pixel size of the theme_item_frame drawable,
 * and Picasso resizes every screenshot to that size. When isLive is set, new rows use the
 * list_item_live layout with a square thumbnail. Items flagged isAdd hide both content areas while
 * the device is online.
 */
package com.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnlineLazyAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<OnlineThemeModel> data;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	ImageView image;
	ImageView ivMask;
	TextView tv;
	String selectedTheme;
	Typeface myTypeface;
	int w,h;
	FrameLayout.LayoutParams params;
	public boolean isLive=false;
	public OnlineLazyAdapter(Activity a, ArrayList<OnlineThemeModel> d) {
		activity = a;
		data=d;
		myTypeface = Typeface.createFromAsset(a.getAssets(), "rob.ttf");
		imageLoader=ImageLoader.getInstance();
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap, so w and
		// h cost no image memory.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(a.getResources(), R.drawable.theme_item_frame, bitmapOptions);
		w = bitmapOptions.outWidth;
		h = bitmapOptions.outHeight;
		params = new FrameLayout.LayoutParams(w, h);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the index rather than the model; callers needing the item must use the list
		// passed to the constructor.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;

		if(convertView == null){

			vi = inflater.inflate(R.layout.online_raw_item, null);
			holder = new ViewHolder();
			// In live mode the row just inflated is replaced, so the holder's views come from
			// list_item_live.
			if (isLive) {
				vi = inflater.inflate(R.layout.list_item_live,null);
				holder.img_live_thumb = (ImageView) vi.findViewById(R.id.img_live_thumb);
				// The thumbnail is scaled from a 720-pixel design: a 1080-pixel-wide screen gives
				// 1080*150/720 = 225 px square.
				int wh = activity.getResources().getDisplayMetrics().widthPixels*150/720;
				holder.img_live_thumb.getLayoutParams().height=wh;
				holder.img_live_thumb.getLayoutParams().width=wh;
			}
			holder.image = (ImageView) vi.findViewById(R.id.imageView1);
			holder.tv = (TextView) vi.findViewById(R.id.textView1);
			holder.tv.setTypeface(myTypeface);
			holder.ll_contentview = (LinearLayout) vi.findViewById(R.id.ll_contentview);
			holder.ll_addview = (LinearLayout) vi.findViewById(R.id.ll_addview);

		} else {

			// Recycled rows carry the holder stored by setTag at the end of the previous bind.
			holder = (ViewHolder) vi.getTag();

		}

		OnlineThemeModel itemName=data.get(position);
		Picasso.with(activity).load(itemName.screenshot).resize(w,h).into(holder.image);
		// Visibility is reset on every bind because a recycled row may still be hidden from an
		// earlier isAdd item.
		holder.ll_addview.setVisibility(View.GONE);
		holder.ll_contentview.setVisibility(View.VISIBLE);

		holder.tv.setText(""+itemName.name);
		if(Utils.isInternetConnected(activity)  )
		{
			// The isAdd check runs only while connected, so offline such items show their normal
			// content.
			if(itemName.isAdd)
			{
				holder.ll_addview.setVisibility(View.GONE);
				holder.ll_contentview.setVisibility(View.GONE);
			}
		}
		vi.setTag(holder);
		return vi;
	}
	public static class ViewHolder {
		ImageView image;
		TextView tv;
		LinearLayout ll_addview;
		LinearLayout ll_contentview;
		ImageView img_live_thumb;
		ImageView ivcheckbox;
	}
	public void setSelectedItem(String themeName)
	{
		selectedTheme=themeName;
	}

}
