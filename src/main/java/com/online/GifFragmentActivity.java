/*
 * Hosts a layout that already contains the GIF pack list and wires its single button to the
 * sticker download screen.
 */
package com.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.StickerDownloadActivity;

/**
 * The download screen: the GIF packs (OnlineGifFragment, in the layout) and a button to the
 * sticker store.
 */
public class GifFragmentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_fragment);
		findViewById(R.id.btnStickerStore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This activity is not finished here, so pressing back in the sticker store
				// returns to this screen.
				startActivity(new Intent(GifFragmentActivity.this, StickerDownloadActivity.class));
			}
		});
	}
}
