/*
 * Binds StickerModel entries to store rows. Each row's image is fetched by Picasso from the server
 * base plus the category name, and a tap is passed to the running StickerDownloadActivity by
 * position.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratato.myphotokeyboard.MyApplication;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.StickerDownloadActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the sticker store: the category's png from the server, "name, count, size", and a
 * spinner while it downloads. A tap hands the position to StickerDownloadActivity.
 */
public class StickerOnlineAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StickerModel> stickers;

    /**
     * kind: the caller's list kind; the store (0) is the only one, so every row looks the same.
     */
    public StickerOnlineAdapter(Context context, ArrayList<StickerModel> stickers, int kind) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_online_row, parent, false);
        StickerModel model = stickers.get(position);
        ((TextView) convertView.findViewById(R.id.tvStickerName)).setText(model.path + ", " + model.count + ", " + model.size);
        // GONE removes the spinner's space entirely on rows that are not downloading.
        convertView.findViewById(R.id.pbSticker).setVisibility(model.isSelected ? View.VISIBLE : View.GONE);
        // Picasso cancels any earlier request into the same ImageView, so a recycled row does not
        // end up showing another category's image.
        Picasso.with(context).load(MyApplication.DownloadingTaskGif + model.path + ".png")
                .into((ImageView) convertView.findViewById(R.id.ivStickerCategory));
        // Set on every bind because a recycled row still carries the listener for its old
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed, so the activity's own list must be in the same
                // order as this adapter's.
                StickerDownloadActivity.act.onItemClick(position);
            }
        });
        return convertView;
    }
}
