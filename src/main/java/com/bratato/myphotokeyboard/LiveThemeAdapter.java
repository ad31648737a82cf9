/*
 * Supplies the live-theme list with one thumbnail per installed companion package. Each row reads
 * its image from the package's own assets: setData creates a package context for the entry's
 * package name and decodes the asset path stored in its LiveAppDetail. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.bratato.myphotokeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mykeyboard.model.LiveAppDetail;

import java.io.InputStream;
import java.util.ArrayList;

public class LiveThemeAdapter extends BaseAdapter{
    private ArrayList<String> liveThemes = new ArrayList<>();
    private ArrayList<LiveAppDetail> allLivePackages = new ArrayList<>();
    private Context context;
    private Context supportContext;
    private final SharedPreferences prefs;
    private int length;

    /**
     * The list passed in is kept as the same instance, so changes the caller makes to it show up
     * here after the list view refreshes.
     */
    public LiveThemeAdapter(Context context, ArrayList liveThemes) {
        super();
        this.context = context;
        this.prefs = context.getApplicationContext().getSharedPreferences(Utils.THEME_PREFS, Context.MODE_MULTI_PROCESS);
        allLivePackages = liveThemes;
    }

    @Override
    public int getCount() {
        return allLivePackages.size();
    }

    @Override
    public Object getItem(int position) {
        return allLivePackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, because entries have no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only for newly inflated rows; recycled rows replace it with the
        // holder stored in their tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_live, null);
            setView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setData(position, viewHolder);
        return convertView;
    }

    private void setView(View convertView, ViewHolder viewHolder) {
        viewHolder.img_theme_thumb = (ImageView) convertView.findViewById(R.id.imageView1);
    }

    private void setData(int position, ViewHolder viewHolder) {
        try {
            // The package context is created again on every bind; if it fails, the exception is
            // printed and the row keeps whatever image it already showed.
            supportContext = context.createPackageContext(allLivePackages.get(position).getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        viewHolder.img_theme_thumb.setImageBitmap(getBitmapFromAsset(supportContext, allLivePackages.get(position).getAssetFileName()));
    }

    /**
     * Opens the asset at filePath in the given context and decodes it; any exception, including a
     * missing file, leaves the result null, so the caller's ImageView gets null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    class ViewHolder {
        ImageView img_theme_thumb;
    }
}
