/*
 * Lets the user pick a gallery image, decodes it at a reduced size, crops it in CropImageView and
 * saves the crop as the keyboard photo. Saving writes the file, then the isPhotoSet preference and
 * static flag, then broadcasts the theme change, and this order lets the keyboard find the new
 * photo when it reacts. Back from a notification launch reopens StartActivity, because no other
 * screen is behind this one.
 */
package com.bratato.myphotokeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a photo from the gallery, lets the user crop it and saves the crop as the keyboard
 * background rootPath/keyboard_image.png.
 */
public class ChoosePhotoActivity extends Activity {
    /**
     * The request code that onActivityResult checks to recognise the gallery's answer.
     */
    static final int PICK_IMAGE = 1;
    CropImageView cropImageView;
    Bitmap photo;
    // True when opened from the photo notification: there is no home screen behind this one.
    boolean notificationFlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        notificationFlg = getIntent().getBooleanExtra("NotificationFlg", false);
        // From the notification the app may start here, before any screen has set rootPath.
        Utils.setStaticVariables(this);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on the first create, so a recreated screen does not open the gallery again.
        if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/*");
        startActivityForResult(it, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves the current photo as it was.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            photo = decode(data.getData());
        } catch (IOException e) {
            // decodeStream can also return null for data it cannot decode; both cases end in the
            // toast below.
            photo = null;
        }
        if (photo == null) {
            Toast.makeText(getApplicationContext(), "Could not open this photo", Toast.LENGTH_LONG).show();
        } else {
            cropImageView.setImageBitmap(photo);
        }
    }

    /**
     * Decodes the picked image, halved until it is no wider than twice the screen.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        o.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, o);
        in.close();
        // For example, a 720-pixel-wide screen gives max 1440; a 4000-wide image goes 4000, 2000
        // and then 1000 at inSampleSize 4, where the loop stops.
        int max = 2 * getResources().getDisplayMetrics().widthPixels;
        o.inSampleSize = 1;
        while (o.outWidth / o.inSampleSize > max) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(in, null, o);
        in.close();
        return b;
    }

    private void savePhoto() {
        if (photo == null) {
            Toast.makeText(getApplicationContext(), "Choose a photo first", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(Utils.rootPath + "/keyboard_image.png");
            // Only the cropped area is saved; PNG ignores the quality value of 100.
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Could not save the photo", Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences.Editor edit = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE).edit();
        // Saved to preferences so the photo choice is kept after a restart; the static flag below
        // updates the running process.
        edit.putBoolean("isPhotoSet", true);
        edit.commit();
        Utils.isPhotoSet = true;
        // Sent after the prefs are saved: the keyboard re-reads them and redraws with the photo.
        Intent it = new Intent("OUT_KEYBOARD_THEME_CHANGED");
        it.putExtra("photochange", true);
        sendBroadcast(it);
        Toast.makeText(getApplicationContext(), "Keyboard photo set", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, this screen has nothing behind it, so the home screen is
        // started before finishing.
        if (notificationFlg) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
