/*
 * Adapter that shows sub-theme names as image tiles, loading each image through
 * OnlineSubThemeImageLoader for the given package name. A checkbox and a black mask mark either
 * the single item equal to selectedTheme or, when isSelectedAll is set, every item. Both setters
 * change the mode and call notifyDataSetChanged so visible rows rebind.
 */
package com.online;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratato.myphotokeyboard.R;

import java.util.ArrayList;


public class OnlineSubThemeAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<String> data;
	private static LayoutInflater inflater=null;
	OnlineSubThemeImageLoader loader;
	int heightInDp;
	PackageManager pmanager;
	String selectedTheme;
	String packName;
	boolean  isSelectedAll;
	public OnlineSubThemeAdapter(Activity a, ArrayList<String> d,String selected, boolean isSelectedAll, String packName) {
		activity = a;
		data=d;
		heightInDp=(int)activity.getResources().getDimension(R.dimen.subtheme_height);
		this.packName = packName;
		loader=new OnlineSubThemeImageLoader(a,packName);
		selectedTheme=selected;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pmanager = a.getPackageManager();
		this.isSelectedAll = isSelectedAll;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the name string itself, which getView uses for matching and image loading.
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.sub_theme_raw_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.vMask = convertView.findViewById(R.id.rl_black_mask);
			// The holder is stored only at inflation; later binds read it back from the recycled
			// row.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		String itemName=(String) getItem(position);

		// Example: with items a, b, c and selectedTheme "b", only b shows the checkbox and mask;
		// selectedTheme must be non-null in this mode.
		if(!isSelectedAll){
			if(selectedTheme.equals(itemName))
			{
				(convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.VISIBLE);
				holder.vMask.setVisibility(View.VISIBLE);
			}
			else
			{
				(convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.GONE);
				holder.vMask.setVisibility(View.GONE);
			}
		}else{
			(convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.VISIBLE);
			holder.vMask.setVisibility(View.VISIBLE);
		}

		// Runs on every bind, so a recycled row's image is replaced by the current item's.
		loader.DisplayImage(itemName, holder.image);
		Log.d("main", "Convertview: " + convertView);
		return convertView;
	}

	public static class ViewHolder {
		ImageView image;
		ImageView ivcheckbox;
		View vMask;
	}
	/**
	 * Choosing one item also leaves all-selected mode.
	 */
	public void setSelectedItem(String themeName)
	{
		selectedTheme=themeName;
		isSelectedAll = false;
		notifyDataSetChanged();
	}
	public void setAllSelected(boolean allSelected){
		isSelectedAll = allSelected;
		notifyDataSetChanged();
	}
}
