/*
 * Binds a list of GIF packs to rows that show each pack's name and its preview image. The list is
 * held by reference and not copied, so the caller owns it and must notify the adapter after
 * changing it.
 */
package com.online;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratato.myphotokeyboard.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per GIF pack: its preview png (Picasso) and its name.
 */
public class OnlineGIFAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<OnlineGifModel> data;

	public OnlineGIFAdapter(Activity a, ArrayList<OnlineGifModel> d) {
		activity = a;
		data = d;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both of its fields are overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.online_gif_row, parent, false);
		OnlineGifModel item = data.get(position);
		((TextView) convertView.findViewById(R.id.tvGifName)).setText(item.name);
		// Picasso loads asynchronously on each bind; targeting the same ImageView again replaces
		// any load still pending for a recycled row.
		Picasso.with(activity).load(item.png).into((ImageView) convertView.findViewById(R.id.ivGifPng));
		return convertView;
	}
}
