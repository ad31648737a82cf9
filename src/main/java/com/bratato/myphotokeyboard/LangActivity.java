/*
 * Shows the keyboard's language list and applies the chosen language's word dictionaries when the
 * user confirms. onCreate starts the ads, seeds Utils.langueges with three English layouts if it
 * is empty, fills the shared static langs list and hands it to LangAdapter. The confirm button
 * reads the entry at Utils.selectedLang, turns it into a base name, and starts DictionaryLoad and
 * AppendDictionary on matching text files if they exist. A settings button opens a drop-down menu
 * whose item positions select settings, sharing, store rating or the Facebook page. Leaving always
 * goes through onBackPressed, which finishes the activity and then shows the interstitial if it
 * has loaded.
 */
package com.bratato.myphotokeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.adapter.LangAdapter;
import com.asynctasks.AppendDictionary;
import com.asynctasks.DictionaryLoad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class LangActivity extends Activity {

    ListView langlist;
    ImageButton openPopup;
    /**
     * Static, so it is shared by every instance; addLanguages clears and refills it on each
     * onCreate, and LangAdapter is built from it.
     */
    public static ArrayList<String> langs=new ArrayList<String>();
    InterstitialAd mInterstitialAd;
    SharedPreferences prefs;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the keep-screen-on flag added at the start of onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // The activity is finished first; the interstitial is shown only if its load has already
        // completed, otherwise nothing is shown.
        finish();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Menu labels for the popup; their order must match the case numbers 0 to 3 in openPopupMenu's
     * switch.
     */
    String arr[] = {"Setting","Tell Your Friend","Rate Us","Follow On Facebook"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lang);

        // The interstitial starts loading at creation so it has the whole visit to become ready
        // before onBackPressed checks isLoaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.photokeyboardinterestial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
        prefs = getSharedPreferences(Utils.THEME_PREFS, MODE_PRIVATE);
        openPopup=(ImageButton)findViewById( R.id.btnkeyboardSetting );
        openPopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPopupMenu(getApplicationContext(), openPopup);
            }
        });
        findViewById( R.id.BackButton ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // When doRate is true, rateCount is set to 2 and committed at once, before the
                // dictionaries are loaded.
                if(prefs.getBoolean("doRate", false)){
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("rateCount",2);
                    edit.commit();
                }
                try {


                    // Entries have the form name, optional "(variant)", then ".index", so the base
                    // name ends at the first "(" or, failing that, at the first ".". Example:
                    // "English(AZERTY).1" gives "English" and "English.0" also gives "English". An
                    // entry with neither character gives indexOf -1 and substring throws, which
                    // the NumberFormatException catch below does not handle.
                    String namelang=Utils.langueges.get(Utils.selectedLang);
                    if(namelang.contains("(")){
                        namelang=namelang.substring(0,namelang.indexOf("(", 0));
                    }else{
                        namelang=namelang.substring(0,namelang.indexOf(".", 0));
                    }
                    // Example: base name "English" gives rootPath + "/dictionaries/English.txt";
                    // nothing is loaded when the file is absent.
                    File f = new File(Utils.rootPath
                            +"/dictionaries"+"/"+namelang+".txt");
                    if(f.exists()){
                        // From Honeycomb on, AsyncTask.execute runs tasks one after another, so
                        // executeOnExecutor with the thread pool lets this task run alongside
                        // others; older versions use plain execute.
                        if (Utils.isUpHoneycomb) {
                            new DictionaryLoad(
                                    getApplicationContext())
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            new File[] { f });
                        } else {
                            new DictionaryLoad(
                                    getApplicationContext())
                                    .execute(f);
                        }
                    }

                    // The name is appended directly to backupPath with no separator added here, so
                    // the path is only right if backupPath already ends in one.
                    File appendFile= new File(Utils.backupPath
                            +namelang+".txt");
                    if(appendFile.exists()){
                        if (Utils.isUpHoneycomb) {
                            new AppendDictionary(
                                    getApplicationContext())
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            new File[] { appendFile });
                        } else {
                            new AppendDictionary(
                                    getApplicationContext())
                                    .execute(appendFile);
                        }
                    }
                    // Cleared on the UI thread right after the tasks are started, without waiting
                    // for them to finish.
                    Utils.backupWord.clear();
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }
                // Confirming closes the screen the same way the back button does, including the
                // interstitial check.
                onBackPressed();
            }
        });

        // Seed entries follow the name(variant).index format parsed by the confirm button, with
        // indexes 0, 1 and 2; the adapter in Utils is rebuilt only when seeding happens.
        if(Utils.langueges.size()<=0){
            Utils.langueges.add("English"+".0");
            Utils.langueges.add("English"+"(AZERTY)"+".1");
            Utils.langueges.add("English"+"(QWERTZ)"+".2");
            Utils.setLangAdapter(LangActivity.this);

        }
        langlist=(ListView)findViewById(R.id.listlang);

        // Must run before LangAdapter is created, because the adapter is handed the same langs
        // list.
        addLanguages();
        LangAdapter adapter=new LangAdapter(LangActivity.this,langs);
        langlist.setAdapter(adapter);

    }

    // For Popup Menu

    @SuppressLint("NewApi")
    public void openPopupMenu(final Context context, ImageButton btn) {


        // The popup content is a list of the arr labels; PopupWindow's fourth argument true makes
        // it focusable so it takes key and touch input.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.popup,null);


        ListView ls = (ListView)layout.findViewById(R.id.listView1);
        ls.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.menu_list_items, R.id.textdata, arr) );


        final PopupWindow mDropdown = new PopupWindow(layout, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, true);


        // A background drawable is set because on older platform versions a PopupWindow without
        // one does not close on an outside touch or the back key.
        mDropdown.setBackgroundDrawable(new BitmapDrawable());
        mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
        // The x and y offsets come from dimension resources and are truncated to whole pixels by
        // the int cast.
        mDropdown.showAsDropDown(btn, (int) getResources().getDimension(R.dimen.popup_x), (int) getResources().getDimension(R.dimen.popup_y));


        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id){

                // pos is the index into arr: 0 settings, 1 share, 2 rate, 3 Facebook; any other
                // value does nothing and leaves the popup open.
                switch (pos){

                    case 0:


                        Intent settingIntent = new Intent(getApplicationContext(),KeypadSettingActivity.class);
                        // backflg is passed as false to the settings screen.
                        settingIntent.putExtra("backflg", false);

                        startActivity(settingIntent);

                        mDropdown.dismiss();

                        break;

                    case 1:

                        // Any exception while building the share intent, starting the chooser or
                        // starting the click-counter task is swallowed; the popup is still
                        // dismissed afterwards.
                        try {

                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));

                            String sAux =getResources().getString(R.string.tell_frnd_link);
                            i.putExtra(Intent.EXTRA_TEXT,sAux);

                            startActivity(Intent.createChooser(i, "Choose one"));

                            // The counter task is started after the chooser, with the package name
                            // plus ".tellfriend" as its first argument.
                            new Request_clickcounter(getApplicationContext().getPackageName()+".tellfriend",getApplicationContext().getPackageName(),"banner")
                                    .execute();

                        } catch(Exception e) {

                        }

                        mDropdown.dismiss();

                        break;
                    case 2:

                        // The market scheme is tried first; if no app can open it, the same
                        // package page is opened as an http store link instead.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }

                        mDropdown.dismiss();
                        break;

                    case 3:

                        // Opens whatever address Utils.fb_link holds with any app that handles
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.fb_link));
                        startActivity(intent);
                        mDropdown.dismiss();

                        break;
                    default: break;
                }
            }
        });

    }

    /**
     * Clears first so that repeated onCreate calls do not duplicate entries; the 52 names are
     * shown in the order added here.
     */
    public void addLanguages(){
        langs.clear();
        langs.add("English");
        langs.add("English(AZERTY)");
        langs.add("English(QWERTZ)");
        langs.add("Arabic");
        langs.add("Bulgarian");
        langs.add("Catalan");
        langs.add("Croatian");
        langs.add("Czech");
        langs.add("Danish");
        langs.add("Dutch");
        langs.add("Dutch(Belgi\u00eb)");
        langs.add("French");
        langs.add("Finnish");
        langs.add("Georgian");
        langs.add("German");
        langs.add("Greek");
        langs.add("Hebrew");
        langs.add("Hindi");
        langs.add("Hungarian");
        langs.add("Indonesian");
        langs.add("Italian");
        langs.add("Japanese");
        langs.add("Korean");
        langs.add("Korean(\ud55c\uad6d\uc5b4)");
        langs.add("Lithuanian");
        langs.add("Malay");
        langs.add("Norwegian");
        langs.add("Persian");
        langs.add("Polish");
        langs.add("Portuguese");
        langs.add("Romanian");
        langs.add("Russian");
        langs.add("Serbian");
        langs.add("Spanish");
        langs.add("Slovak");
        langs.add("Swedish");
        langs.add("Tagalog");
        langs.add("Thai");
        langs.add("Turkish");
        langs.add("Turkish(F key)");
        langs.add("Ukrainian");
        langs.add("Urdu");
        langs.add("Vietnamese");
        langs.add("\u5009\u9821");
        langs.add("\u6ce8\u97f3");
        langs.add("\u901f\u9821");

        langs.add("Belarusian");
        langs.add("Estonian");
        langs.add("Icelandic");
        langs.add("Kirghiz");
        langs.add("Latvian");
        langs.add("Macedonain");
    }

}
