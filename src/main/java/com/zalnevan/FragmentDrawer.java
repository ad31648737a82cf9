/*
 * Navigation-drawer fragment: it inflates the drawer layout and registers itself as the click
 * listener for eight rows. Each click first closes the drawer held in StartActivity.mDrawer, then
 * launches the matching screen, using StartActivity.act as the Intent context. Those two statics
 * must therefore be set before any row is tapped. The images and themes screens are started for
 * results under request codes 7 and 6. The tell-friends row opens a share chooser and then sends a
 * Request_clickcounter report in the background.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bratato.myphotokeyboard.ChoosePhotoActivity;
import com.bratato.myphotokeyboard.DictionaryActivity;
import com.bratato.myphotokeyboard.FontSetActivity;
import com.bratato.myphotokeyboard.KeypadSettingActivity;
import com.bratato.myphotokeyboard.LangActivity;
import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.StartActivity;
import com.online.GifFragmentActivity;
import com.online.ListOnlineThemeActivity;

public class FragmentDrawer extends Fragment implements OnClickListener {



    /**
     * Fragments need a public no-argument constructor so that the framework can re-create them.
     */
    public FragmentDrawer() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Each registered row routes to onClick, and the switch there picks the action from the
        // row's id.
        view.findViewById(R.id.llFonts).setOnClickListener(this);
        view.findViewById(R.id.llImages).setOnClickListener(this);
        view.findViewById(R.id.llLang).setOnClickListener(this);
        view.findViewById(R.id.llSetting).setOnClickListener(this);
        view.findViewById(R.id.llTellFrnds).setOnClickListener(this);
        view.findViewById(R.id.llThemes).setOnClickListener(this);
        view.findViewById(R.id.llDict).setOnClickListener(this);

        view.findViewById(R.id.llDownload).setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View v) {

        // The drawer closes on every click, before the switch decides what to launch.
        StartActivity.mDrawer.closeDrawer(Gravity.LEFT);
        switch (v.getId()) {

            case R.id.llDict:
                Intent it1 = new Intent(StartActivity.act, DictionaryActivity.class);
                startActivity(it1);

                break;

            case R.id.llDownload:
                Intent itdownload = new Intent(StartActivity.act, GifFragmentActivity.class);
                startActivity(itdownload);
                break;

            case R.id.llFonts:
                Intent fontIntent = new Intent(StartActivity.act, FontSetActivity.class);
                // The boolean extras here and below are only passed along; their meaning is
                // decided by the receiving screens.
                fontIntent.putExtra("fontflg", false);
                startActivity(fontIntent);
                break;

            case R.id.llImages:
                Intent it = new Intent(StartActivity.act, ChoosePhotoActivity.class);
                it.putExtra("NotificationFlg", false);
                // Request code 7 identifies the image picker's result when it returns to this
                // fragment.
                startActivityForResult(it, 7);
                break;

            case R.id.llLang:
                startActivity(new Intent(StartActivity.act, LangActivity.class));

                break;

            case R.id.llSetting:
                Intent settingIntent = new Intent(StartActivity.act, KeypadSettingActivity.class);
                settingIntent.putExtra("backflg", false);
                startActivity(settingIntent);
                break;

            case R.id.llTellFrnds:
                // If any step in this block throws, for example while starting the chooser, the
                // exception is swallowed and the click counter is never sent.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(
                                    com.edmodo.cropper.R.string.app_name));

                    String sAux1 = getResources().getString(
                            R.string.tell_frnd_link);
                    i.putExtra(Intent.EXTRA_TEXT, sAux1);

                    startActivity(Intent.createChooser(i, "Choose one"));
                    // The counter runs only after the chooser has been started. For package "p" it
                    // reports packageto "p.tellfriend", packagefrom "p" and type "banner". The
                    // task is fire-and-forget, and its result is ignored.
                    new Request_clickcounter(StartActivity.act.getPackageName() + ".tellfriend", StartActivity.act.getPackageName(), "banner").execute();
                } catch (Exception e) {

                }
                break;
            case R.id.llThemes:
                Intent itTheme = new Intent(StartActivity.act, ListOnlineThemeActivity.class);
                // Request code 6 tags the themes screen's result.
                startActivityForResult(itTheme, 6);

                break;


        }


    }


}
