/*
 * Lists installed companion live-theme apps and applies the one the user taps as the keyboard's
 * live background. onViewCreated asks the package manager for every launcher activity, keeps those
 * whose package name starts with "com.bratato.myphotokeyboard.live", and records each with the
 * first file in that package's "livetheme" asset folder. The resulting LiveAppDetail list feeds
 * LiveThemeAdapter, and a tap writes the package, theme name and static-theme defaults to
 * THEME_PREFS and sends an "OUT_KEYBOARD_THEME_CHANGED" broadcast describing the change.
 */
package com.bratato.myphotokeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mykeyboard.model.LiveAppDetail;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {
    private ListView list_live_themes;
    Context con;
    private String THEME_PREFS = "THEME_PREFS";
    SharedPreferences prefs;
    /**
     * Cleared in onCreateView so that rebuilding the view does not add the same packages a second
     * time.
     */
    ArrayList<LiveAppDetail> liveAppDetails=new ArrayList<LiveAppDetail>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        liveAppDetails.clear();
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A MAIN intent with the LAUNCHER category matches the launcher activities of installed
        // apps, which is how the companion packages are found.
        Intent mainIntent = new Intent(
                Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getActivity()
                .getPackageManager().queryIntentActivities(mainIntent, 0);
        for(int i = 0;i<pkgAppsList.size();i++){
            if(pkgAppsList.get(i).activityInfo.applicationInfo.packageName.startsWith("com.bratato.myphotokeyboard.live")){
            String selectedVideoPath = null;
            try {
                // A package context is needed to read another app's assets; the first name listed
                // under "livetheme" becomes the path, for example "livetheme/fire.png".
                Context context = getActivity().createPackageContext(pkgAppsList.get(i).activityInfo.applicationInfo.packageName, 0);


                String[] files = context.getAssets().list("livetheme");
                selectedVideoPath ="livetheme/"+files[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            liveAppDetails.add(new LiveAppDetail(pkgAppsList.get(i).activityInfo.applicationInfo.packageName,selectedVideoPath));
        }
        }
        list_live_themes = (ListView)view.findViewById(R.id.list_live_themes);
        list_live_themes.setAdapter(new LiveThemeAdapter(getActivity(), liveAppDetails));
        list_live_themes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened with MODE_MULTI_PROCESS, the same mode LiveThemeAdapter uses for
                // THEME_PREFS.
                prefs = getActivity().getSharedPreferences(THEME_PREFS, Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editVideo = prefs.edit();
                editVideo.putBoolean("isLive", true);

                // Items are LiveAppDetail objects because the adapter's getItem returns entries of
                // the list built above.
                LiveAppDetail liveAppDetail = (LiveAppDetail) list_live_themes.getAdapter().getItem(position);
                // A package with no livetheme asset has no theme to choose.
                if (liveAppDetail.getAssetFileName() == null) {
                    return;
                }

                // Example: "livetheme/fire.png" becomes "fire"; only a ".png" extension is
                // stripped, so other extensions remain in the stored name.
                String theme = liveAppDetail.getAssetFileName().replace(".png","").replace("livetheme/","");
                editVideo.putString("package",liveAppDetail.getPackageName());
                editVideo.putString("video", theme);
                // The broadcast names the live theme through isLive and carries a fixed static
                // theme at position 0, with white text and blue swipe colour.
                Intent it = new Intent("OUT_KEYBOARD_THEME_CHANGED");
                boolean isOnline = false;
                boolean isLive = true;
                String selectedThemeAsset = "staticTheme/static 1.png";
                it.putExtra("isOnline", isOnline);
                it.putExtra("isLive", isLive);
                it.putExtra("position", 0);
                it.putExtra("textColorCode", Color.WHITE);
                it.putExtra("swipeColorCode", Color.BLUE);
                it.putExtra("selectedTheme", selectedThemeAsset);
                it.putExtra("folderPosition",0);
                editVideo.putString("selectedTheme",selectedThemeAsset);
                editVideo.putString("folderName", "staticTheme");
                // This commit stores package, video, isLive, selectedTheme and folderName; the two
                // photo flags put after it are written by the apply or commit that follows.
                editVideo.commit();
                editVideo.putBoolean("isPhotoSet", false);
                editVideo.putBoolean("isLandScapePhotoSet", false);
                it.putExtra("photochange", true);
                // From Honeycomb on, apply writes asynchronously, so the broadcast below can be
                // sent before the photo flags reach disk.
                if (Utils.isUpHoneycomb) {
                    editVideo.apply();
                } else {
                    editVideo.commit();
                }
                getActivity().sendBroadcast(it);
                editVideo.commit();
            }
        });
    }
    /**
     * Copies a raw resource to the root of external storage in 1024-byte chunks and returns that
     * path. Errors are only printed, so the path is returned whether or not the copy finished;
     * read returns -1 at end of stream, which ends the loop.
     */
    private String copyFiletoExternalStorage(int resourceId, String resourceName) {
        String pathSDCard = Environment.getExternalStorageDirectory() + "/"
                + resourceName;
        try {
            InputStream in = getResources().openRawResource(resourceId);
            FileOutputStream out = new FileOutputStream(pathSDCard);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pathSDCard;
    }
}
