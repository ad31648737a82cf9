/*
 * Supplies rows for a list of theme tiles built from StaticThemeModel items, marking the selected
 * theme with a checkbox and a dark mask. getView reuses rows through a ViewHolder stored as the
 * view tag. It loads the preview, and for static themes the background, with Picasso. Rows flagged
 * isAdd switch to an ad layout when the device is online. setSelectedItem and setAllSelected
 * change the selection state and redraw all rows, and selection marks are only touched while
 * Utils.onlineThemeSelected is false.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adapter.StaticThemeModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SubThemeAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<StaticThemeModel> data;
    private LayoutInflater inflater = null;
    String selectedTheme;
    PackageManager pmanager;
    SharedPreferences sharedPreferences;
    boolean isSelectedAll, isStatic;

    private String THEME_PREFS = "THEME_PREFS";
    int h, heightInDp, w;

    public SubThemeAdapter(Activity a, ArrayList<StaticThemeModel> d, String sThemeModel, boolean isSelectedAll,
                           boolean isStatic) {
        activity = a;
        this.isStatic = isStatic;
        heightInDp = (int) activity.getResources().getDimension(R.dimen.subtheme_height);
        data = d;
        selectedTheme = sThemeModel;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pmanager = a.getPackageManager();
        sharedPreferences = a.getSharedPreferences(THEME_PREFS, Activity.MODE_MULTI_PROCESS);
        this.isSelectedAll = isSelectedAll;

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups; getView stores it with setTag
     * before returning.
     */
    public static class ViewHolder {
        ImageView image;
        ImageView ivcheckbox, ivBg;
        View vMask;
        LinearLayout ll_contentview, ll_addview;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final StaticThemeModel itemName = (StaticThemeModel) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_theme_raw_item, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.imageView1);
            holder.ivBg = convertView.findViewById(R.id.imageViewBack);
            holder.vMask = convertView.findViewById(R.id.rl_black_mask);
            holder.ll_contentview = convertView.findViewById(R.id.ll_contentview);
            holder.ll_addview = convertView.findViewById(R.id.ll_addview);
        } else {
            // Works because every row built in the branch above gets its holder as the tag at the
            // end of this method.
            holder = (ViewHolder) convertView.getTag();
        }
        if (!Utils.onlineThemeSelected) {
            if (!isSelectedAll) {
                // The checkbox is looked up on each call because the holder does not cache it. A
                // row matching selectedTheme shows the check and mask only while the "isLive"
                // preference is false, and every other row hides both.
                ImageView iv_checkbox = convertView.findViewById(R.id.iv_checkbox);
                if (itemName.itemPath.equals(selectedTheme)) {
                    if (!sharedPreferences.getBoolean("isLive", false)) {
                        iv_checkbox.setVisibility(View.VISIBLE);
                        holder.vMask.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_checkbox.setVisibility(View.GONE);
                    holder.vMask.setVisibility(View.GONE);
                }
            } else {
                // In select-all mode every row shows the check and the mask, whatever
                // selectedTheme is.
                ImageView iv_checkbox = convertView.findViewById(R.id.iv_checkbox);
                iv_checkbox.setVisibility(View.VISIBLE);
                holder.vMask.setVisibility(View.VISIBLE);
            }
        }
        Picasso.with(activity).load(itemName.getItemPath()).fit().into(holder.image);
        if (isStatic) {
            // When a photo is set, the background path is loaded as a local File; otherwise the
            // path string goes to Picasso unchanged.
            if (Utils.isPhotoSet)
                Picasso.with(activity).load(new File(itemName.getBgPath())).fit().into(holder.ivBg);
            else
                Picasso.with(activity).load(itemName.getBgPath()).fit().into(holder.ivBg);
        }
        // Reset first because rows are recycled: an ad row reused for a normal item would
        // otherwise keep its content hidden.
        holder.ll_addview.setVisibility(View.GONE);
        holder.ll_contentview.setVisibility(View.VISIBLE);
        if (Utils.isInternetConnected(activity) && itemName.isAdd) {
            holder.ll_addview.setVisibility(View.VISIBLE);
            holder.ll_contentview.setVisibility(View.GONE);
            int addWidth = Utils.pxToDp(activity.getResources().getDimension(R.dimen.layout_subtheme_height)) - 2;
            Utils.pxToDp(Utils.getScreenWidth() - Utils.dpToPx(28));

        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Also clears select-all, so after the redraw only the row whose itemPath equals selected is
     * marked.
     */
    public void setSelectedItem(String selected) {
        selectedTheme = selected;
        isSelectedAll = false;
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean allSelected) {
        isSelectedAll = allSelected;
        notifyDataSetChanged();
    }
}
