/*
 * Serves as the app's start screen: it gets the device ready for the app's input method, copies
 * bundled assets into app storage and opens the feature screens. onCreate sets shared paths and
 * flags in static Utils fields, then starts background tasks that copy gif and sticker assets and
 * the English dictionary and fill Utils.SuggestionWords. It also writes first-run defaults through
 * the one SharedPreferences editor held in the edit field. onWindowFocusChanged re-reads whether
 * the keyboard is enabled and chosen as default, and moves the button highlight to the next setup
 * step. onBackPressed posts or clears a reminder notification from the same two flags, and
 * onResume and onDestroy drive a rate prompt through preference counters.
 */
package com.bratato.myphotokeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.UserDictionary.Words;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.asynctasks.AppendDictionary;
import com.asynctasks.DictionaryLoad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teldarel.banners.ConstantsBanner;
import com.teldarel.banners.URLsearchBanner;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.online.GifFragmentActivity;
import com.online.ListOnlineThemeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class StartActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Static so the instance set in onCreate can be reached without an activity reference;
     * onBackPressed uses it to close the left drawer before leaving the screen.
     */
    public static DrawerLayout mDrawer;
    /**
     * Holds the instance most recently passed through onCreate.
     */
    public static Activity act;
    /**
     * Name of the temporary photo file; onCreate places it at the external storage root when
     * storage is mounted, otherwise in the internal files directory.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpeg";
    /**
     * Request code for the overlay-permission settings screen; onActivityResult acts only on
     * results that carry this code.
     */
    public static final int REQUEST_CODE = 11;
    public static File mFileTemp;
    public int currentimageindex = 0;
    Button btnEnableKeyboard, btnSwitchKeyboard, btnPopup;
    /**
     * Labels of the settings popup, in order. The list position is the switch case in
     * openPopupMenu, so reordering these strings changes which action each row runs.
     */
    String[] arr = {"Setting", "Tell Your Friend",
            "Rate Us", "Follow On Facebook"};
    /**
     * prefs is opened once in onCreate, and edit is one shared editor on it. Changes put through
     * edit stay pending until some later apply() or commit() on the same editor, for example the
     * one inside emojiSupported.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    /**
     * Points at keyboard_image.png in the internal files directory; DictionaryLoad1 calls
     * Utils.setPhoto with 0 when this file is missing.
     */
    File file;
    String[] fileNames;
    AlertDialog ad;
    /**
     * Repeating TimerTask that polls for the input method change. A TimerTask can be scheduled
     * only once, so each new polling round builds a fresh instance instead of rescheduling this
     * one.
     */
    InputMethodChangedReceiver imchange;
    /**
     * Set only by Animation_slide, so it can be null; onBackPressed and onDestroy cancel it inside
     * a try that swallows the resulting exception.
     */
    Timer timer;
    static ImageLoader imageLoader;
    /**
     * Filled by GetImagebenner with the banner package names that are not installed on the device.
     */
    ArrayList<String> packArr;
    ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Cached results of KeyboardIsEnabled and KeyboardIsSet. They are refreshed in onCreate and on
     * every window focus change, and read by onBackPressed and onResume.
     */
    boolean isKeyboardEnabled, isKeyboardSet;


    /**
     * Runs the whole setup in order: ads and image loader, permission prompts, preferences,
     * dictionary reload, storage paths, asset copies, drawer, directories, dictionary tasks,
     * button state and listeners, then first-run defaults. Paths must be stored in Utils before
     * the copy tasks start, because those tasks build their target paths from Utils.storePath.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
        // Created here but not scheduled. Only the enable-keyboard click schedules a polling task,
        // so onResume and onWindowFocusChanged always have a non-null task to cancel.
        imchange = new InputMethodChangedReceiver(getApplicationContext(), true);
        initImageLoader(getApplicationContext());

        // On API 21 and up, reads the usage-stats app op for this uid and package. Any mode other
        // than MODE_ALLOWED, including default or ignored, shows the dialog that leads to usage
        // access settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    Process.myUid(), getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            if (!granted) {
                showPermissionDialog();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v("App", "Build Version Greater than or equal to M: 23");
            checkDrawOverlayPermission();
        } else {
            Log.v("App", "OS Version Less than M");
        }
        // MODE_MULTI_PROCESS asks the platform to reload the preference file when it changed on
        // disk. This lets other processes of the app see values written here.
        prefs = getSharedPreferences(Utils.THEME_PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        edit = prefs.edit();
        Utils.setStaticVariables(this);

        // An empty suggestion list triggers a reload from the selected language file. That reload
        // reads Utils.rootPath and Utils.backupPath as they stand at this point, because this
        // method assigns both further down.
        if (Utils.SuggestionWords.size() < 1) {
            loadDictrionaryAgain();
        }
        // getExternalFilesDir returns null when external storage is unavailable, and calling
        // getAbsolutePath on null throws. The catch then falls back to internal storage, so
        // storePath always ends up under some app directory.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            try {
                Utils.storePath = getExternalFilesDir(null).getAbsolutePath() + "/gifdata";
            } catch (Exception e1) {
                Utils.storePath = getFilesDir().getAbsolutePath() + "/gifdata";
            }
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
            Utils.storePath = getFilesDir().getAbsolutePath() + "/gifdata";
        }
        // The dictionary backup folder sits under storePath and is created up front, so
        // loadDictrionaryAgain can check files in it without checking the folder first.
        Utils.backupPath = Utils.storePath + "/Dictionary/";
        File backup = new File(Utils.backupPath);
        if (!backup.exists()) {
            backup.mkdirs();
        }
        // gif_data acts as a first-run marker: GifStoreTask creates gif_data/default. Once that
        // folder exists, later launches skip both the gif and the sticker copies.
        if (!new File(Utils.storePath, "gif_data").exists()) {
            GifStoreFunction();
            StickerStoreFunction();
        }
        act = this;
        // Only staged on the shared editor here. It is written when emojiSupported, called further
        // down, applies or commits the editor.
        edit.putString("storePath", Utils.storePath);
        // Screen width and height in pixels are read once here and stored in static Utils fields.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Utils.w = outMetrics.widthPixels;
        Utils.h = outMetrics.heightPixels;
        //*******Drawer Layout Work*****//
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A failure to install the toolbar as action bar is swallowed, and the drawer setup below
        // still runs.
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e1) {
        }
        // The toggle ties the toolbar home icon to the drawer; both overrides only pass the event
        // on to the toggle's own handling.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.app_name, R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle must be the drawer listener so its indicator follows slide events. syncState
        // then matches the icon to the drawer's current state.
        mDrawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        mDrawerToggle.syncState();
        // Internal storage holds the keyboard image, dictionaries and fonts, while artFiles goes
        // under storePath. Each folder is created only when absent.
        Utils.rootPath = getFilesDir().getAbsolutePath();
        file = new File(Utils.rootPath + "/keyboard_image.png");
        File dir = new File(Utils.rootPath + "/dictionaries");
        File fontdir = new File(Utils.rootPath + "/fontFiles");
        File artdir = new File(Utils.storePath + "/artFiles");
        if (!fontdir.exists()) {
            fontdir.mkdirs();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!artdir.exists()) {
            artdir.mkdirs();
        }
        // The bundled asset is named english.txt but is stored as English.txt. The case matters to
        // file lookups that build the name from the language name, as loadDictrionaryAgain does.
        final File english = new File(dir.getAbsolutePath() + "/English.txt");

        if (!english.exists()) {
            // Local task that copies the dictionary off the main thread. On failure, copyFile
            // deletes the partial file, so this same check copies it again on the next launch.
            class loaddictask extends AsyncTask<Void, Void, Void> {
                @Override
                protected Void doInBackground(Void... params) {
                    copyFile("english.txt", english);
                    return null;
                }
            }
            // Utils.isUpHoneycomb chooses the parallel thread pool; otherwise plain execute() is
            // used, whose scheduling depends on the platform version.
            if (Utils.isUpHoneycomb) {
                new loaddictask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new loaddictask().execute();
            }
        }

        btnEnableKeyboard = (Button) findViewById(R.id.btnEnableKeyboard);
        btnSwitchKeyboard = (Button) findViewById(R.id.btnSetKeyboard);
        // Skipped when a dictionary load already ran in this process and set
        // Utils.dictionaryisLoad.
        if (!Utils.dictionaryisLoad) {
            if (Utils.isUpHoneycomb) {
                new DictionaryLoad1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "load");
            } else {
                new DictionaryLoad1().execute("load");
            }
        }
        // Initial button state: the enable button is active only while the keyboard is not
        // enabled. Traced: not enabled gives a switch button that follows isKeyboardSet; enabled
        // gives setEnabled(!true), so the switch button starts disabled until onWindowFocusChanged
        // updates it.
        isKeyboardEnabled = KeyboardIsEnabled();
        isKeyboardSet = KeyboardIsSet();
        btnEnableKeyboard.setEnabled(!isKeyboardEnabled);
        if (!isKeyboardEnabled) {

            btnSwitchKeyboard.setEnabled(isKeyboardSet);
        } else {
            btnSwitchKeyboard.setEnabled(!isKeyboardEnabled);
        }
        // Opens the system input method settings and starts a fresh polling round. The old Timer's
        // cancelled tasks are purged and the field replaced, the previous task is cancelled, and a
        // new task runs every 500 ms after a 500 ms delay.
        btnEnableKeyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                startActivityForResult(i, 0);
                Utils.timer.purge();
                Utils.timer = null;
                Utils.timer = new Timer();
                if (imchange != null) {
                    imchange.cancel();
                }
                imchange = null;
                imchange = new InputMethodChangedReceiver(getApplicationContext(), true);
                Utils.timer.scheduleAtFixedRate(imchange, 500, 500);
            }
        });
        // The picker lets the user make this keyboard the default; a null manager only shows an
        // error toast.
        btnSwitchKeyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                } else {
                    Toast.makeText(StartActivity.this, "Error", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The remaining buttons share this activity's onClick, which tells them apart by view id.
        Button chooseIMage = (Button) findViewById(R.id.choose_image);
        chooseIMage.setOnClickListener(this);
        Button Dictionary = (Button) findViewById(R.id.btnDictionary);
        Dictionary.setOnClickListener(this);
        Button BtnLang = (Button) findViewById(R.id.btnLang);
        BtnLang.setOnClickListener(this);
        Button changestyle = (Button) findViewById(R.id.change_style_btn);
        changestyle.setOnClickListener(this);
        findViewById(R.id.change_style_live_btn).setOnClickListener(this);
        btnPopup = (Button) findViewById(R.id.btnkeyboardSetting);
        btnPopup.setOnClickListener(this);
        Button BtnFont = (Button) findViewById(R.id.btnFont);
        BtnFont.setOnClickListener(this);
        Button Download = (Button) findViewById(R.id.btnDownload);
        Download.setOnClickListener(this);
        // Besides setting the emoji flag, this persists every edit staged so far, including
        // storePath.
        emojiSupported();
        // First-run block; isFirst defaults to true, so it runs until the false value below has
        // been saved. It stores the serialized and JSON fancy font lists and the default static
        // theme and text colour. packName keeps any existing value and otherwise takes this app's
        // package.
        if (prefs.getBoolean("isFirst", true)) {
            FancyFont.addFont();
            try {

                edit.putString("FancyList", ObjectSerializer.serialize(FancyFont.stringarr));
            } catch (IOException e) {
            }
            JSONArray jArray = new JSONArray(FancyFont.FancyFontList);
            edit.putString("FancyFontList", jArray.toString());
            edit.putInt("theme_no", 0);
            edit.putBoolean("isSelectedAll", false);
            edit.putBoolean("staticTheme", true);
            edit.putString("selectedTheme", "staticTheme/static 1.png");
            edit.putString("folderName", "staticTheme");
            edit.putInt("folderPosition", 0);
            edit.putString("packName", prefs.getString("packName", getPackageName()));
            edit.putBoolean("isFirst", false);
            edit.putInt("textColorCode", Color.WHITE);
            edit.putInt("tmpPos", 0);
            // Utils.isUpHoneycomb is raised here only on the first run. Earlier calls in this
            // method see whatever value Utils already held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Utils.isUpHoneycomb = true;
            }
            if (Utils.isUpHoneycomb) {
                edit.apply();
            } else {
                edit.commit();
            }


        }
    }//onCreate ends 

    /**
     * Builds a two-button dialog explaining why usage access is needed. getVersionName returns
     * null for SDK levels it does not list, and string concatenation then shows the word null in
     * the message.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Notification");
        adb.setMessage("Android " + getVersionName() + " needs special permission to work "
                + getResources().getString(R.string.app_name) + " App."
                + "\n\n" + "Without permission App Will Not Work properly.");
        adb.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The result arrives with request code 7, and onActivityResult acts only on
                // REQUEST_CODE, so nothing further happens when the user returns.
                Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(usageAccessIntent, 7);
                dialog.dismiss();
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog ad = adb.create();
        ad.show();

    }

    /**
     * API 19 and up counts as emoji-capable. The flag goes to both Utils and preferences, and this
     * apply or commit also writes any edits other code left pending on the shared editor.
     */
    private void emojiSupported() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Utils.emojisupport = true;
            } else {
                Utils.emojisupport = false;
            }
        } catch (Exception e) {
            Utils.emojisupport = false;
        }
        edit.putBoolean("emojisupport", Utils.emojisupport);
        if (Utils.isUpHoneycomb) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    /**
     * Called only on API 23 and up. When overlays are not allowed it opens the overlay settings
     * page for this package, and the answer comes back through onActivityResult with REQUEST_CODE.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        Log.v("App", "Package Name: " + getApplicationContext().getPackageName());
        if (!Settings.canDrawOverlays(this)) {
            Log.v("App", "Requesting Permission" + Settings.canDrawOverlays(this));
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
            return;
        } else {
            Log.v("App", "We already have permission for it.");
        }
    }

    /**
     * For the overlay request, the permission is read again from Settings instead of being taken
     * from resultCode.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("App", "OnActivity Result.");
        //check if received result code 
        //  is equal our requested code for draw permission  
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                // continue here - permission was granted
            }
        }
    }

    /**
     * API 21 and up: a package counts as installed only if it has a launch intent that resolves to
     * at least one activity, so an installed package with no launcher entry reports false. Older
     * versions count any package whose metadata lookup does not throw.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean installed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packagename);
            if (intent != null) {
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                installed = list.size() > 0;
            }

        } else {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
                installed = true;
            } catch (Exception ex) {
                installed = false;
            }
        }
        return installed;
    }

    /**********************************GIF Store asyn task*********************************************/
    class GifStoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String gifname[] = getImage("gifimage");
                File gifpath = new File(Utils.storePath + "/gif_data/default");
                if (!gifpath.exists()) {
                    gifpath.mkdirs();
                }
                copyAssets(gifname, gifpath.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void GifStoreFunction() {
        if (Utils.isUpHoneycomb) {
            new GifStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GifStoreTask().execute();
        }
    }

    /*************************************Copy all Assets*****************************************/
    private void copyAssets(String[] files, String storepath) {
        AssetManager assetManager = getAssets();
        for (String filename : files) {
            try {
                InputStream in = assetManager.open("gifimage/" + filename);
                OutputStream out = new FileOutputStream(storepath + "/" + filename);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    private void copyAssets(String[] files, String store, String access, boolean isgif) {
        AssetManager assetManager = getAssets();
        int i = 0;
        for (String filename : files) {
            try {
                InputStream in = assetManager.open(access + "/" + filename);
                OutputStream out;
                if (isgif) {
                    out = new FileOutputStream(Utils.storePath + "/" + store + "/gif" + i + ".gif");
                } else {
                    out = new FileOutputStream(Utils.storePath + "/" + store + "/gif" + i + ".mp4");
                }

                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
            i++;
        }
    }

    /**
     * Uses the application context so the task holds no reference to this activity, and picks the
     * executor the same way as the other copy tasks.
     */
    private void StickerStoreFunction() {
        if (Utils.isUpHoneycomb) {
            new StickerStoreTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new StickerStoreTask(getApplicationContext()).execute();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. The caller opens, flushes and closes both
     * streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns the entry names inside the given asset folder, without the folder prefix; copyAssets
     * adds that prefix back.
     */
    private String[] getImage(String folderName) throws IOException {
        AssetManager assetManager = getAssets();
        return assetManager.list(folderName);
    }

    /**
     * The enabled input method list is turned into one string and searched for this package name.
     * This is a substring match, so any entry whose text contains the name counts.
     */
    private boolean KeyboardIsEnabled() {
        InputMethodManager im =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        String list = im.getEnabledInputMethodList().toString();
        return list.contains(getApplicationContext().getPackageName());
    }

    /**
     * DEFAULT_INPUT_METHOD holds a flattened component name. It is unflattened and compared with
     * the SimpleIME component of this app. An unparsable value compares unequal, and any exception
     * leaves the result false.
     */
    private boolean KeyboardIsSet() {
        boolean iskeybrd = false;
        try {
            String id = Settings.Secure.getString(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);

            ComponentName defaultInputMethod = ComponentName
                    .unflattenFromString(id);
            ComponentName myInputMethod = new ComponentName(
                    getApplicationContext(), SimpleIME.class);
            iskeybrd = myInputMethod.equals(defaultInputMethod);
        } catch (Exception e) {

        }
        return iskeybrd;
    }

    /**
     * Runs on both gaining and losing focus. Once the keyboard is enabled, the polling task is
     * cancelled. Three states follow: not enabled shakes the enable button; enabled but not
     * default disables it and shakes the switch button; both done stops the animation and disables
     * the switch button. super is called only in that last state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanimation);
        isKeyboardEnabled = KeyboardIsEnabled();
        if (isKeyboardEnabled) {
            try {

                if (imchange != null) {
                    imchange.cancel();

                }
            } catch (Exception e) {
            }
        }
        isKeyboardSet = KeyboardIsSet();
        if (!isKeyboardEnabled) {
            btnEnableKeyboard.setEnabled(!isKeyboardEnabled);
            btnEnableKeyboard.startAnimation(shake);
        } else if (!isKeyboardSet) {
            btnEnableKeyboard.setEnabled(!isKeyboardEnabled);
            btnEnableKeyboard.clearAnimation();
            btnSwitchKeyboard.startAnimation(shake);
            btnSwitchKeyboard.setEnabled(!isKeyboardSet);
        } else {
            btnSwitchKeyboard.clearAnimation();
            btnSwitchKeyboard.setEnabled(!isKeyboardSet);
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Calls Utils.getCurrentProcess; the local keyboard value is computed but not passed anywhere.
     */
    @Override
    protected void onStop() {
        boolean keyboard = false;
        try {
            Utils.getCurrentProcess(getApplicationContext());
            if (isKeyboardEnabled) {
                keyboard = isKeyboardSet;
            }

        } catch (Exception e) {
        }
        super.onStop();
    }

    /*************************************Notification to setup keyboard*****************************/
    public void sendNotification() {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        Intent nextIntent = new Intent(getApplicationContext(), StartActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra("fromNotifClick", true);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                nextIntent, 0);
        builder.setContentIntent(intent);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.myphoto_icon);
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }
        builder.setContentTitle("Set Input Method");
        builder.setContentText("you did not set input method of this keyboard");
        builder.setSubText("Tap to set it now.");
        builder.setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        notificationManager.notify(
                Utils.NOTIFICATION_ID, builder.build());
        Vibrator myVib = (Vibrator) StartActivity.this
                .getSystemService(VIBRATOR_SERVICE);
        myVib.vibrate(400);
    }

    /**
     * Dispatches by view id. Both style buttons open the same theme list, and the live one differs
     * only by the livepos extra. The photo and font screens get a false flag extra, and the
     * settings button opens the popup menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_image: {
                Intent it = new Intent(getApplicationContext(), ChoosePhotoActivity.class);
                it.putExtra("NotificationFlg", false);
                startActivity(it);
                break;
            }
            case R.id.btnDictionary: {
                Intent it1 = new Intent(getApplicationContext(), DictionaryActivity.class);
                startActivity(it1);
                break;
            }
            case R.id.btnDownload: {
                Intent it1 = new Intent(getApplicationContext(), GifFragmentActivity.class);
                startActivity(it1);
                break;
            }
            case R.id.btnFont: {
                Intent it1 = new Intent(getApplicationContext(), FontSetActivity.class);
                it1.putExtra("fontflg", false);
                startActivity(it1);
                break;
            }
            case R.id.change_style_btn: {
                Intent it1 = new Intent(getApplicationContext(), ListOnlineThemeActivity.class);
                startActivity(it1);
                break;
            }
            case R.id.change_style_live_btn: {
                Intent it1 = new Intent(getApplicationContext(), ListOnlineThemeActivity.class);
                it1.putExtra("livepos", 3);
                startActivity(it1);
                break;
            }
            case R.id.btnLang: {
                Intent intent = new Intent(this, LangActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btnkeyboardSetting:
                openPopupMenu(getApplicationContext(), btnPopup);
                break;
        }
    }

    /**
     * Configures the image loader singleton: load threads run two steps below normal priority,
     * only one size per image is kept in memory, disk cache file names are MD5 hashes, and the
     * newest request is processed first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    /**
     * Shows the settings list as a focusable dropdown under the button, offset by the popup_x and
     * popup_y dimensions. Setting a background drawable lets a touch outside dismiss the popup.
     * The context parameter is used only for its package name.
     */
    @SuppressLint("NewApi")
    public void openPopupMenu(final Context context, Button btn) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup, null);
        ListView ls = (ListView) layout.findViewById(R.id.listView1);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_items, R.id.textdata, arr);
        ls.setAdapter(adp);
        final PopupWindow mDropdown = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mDropdown.setBackgroundDrawable(new BitmapDrawable());
        mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
        mDropdown.showAsDropDown(btn, (int) getResources().getDimension(R.dimen.popup_x), (int) getResources().getDimension(R.dimen.popup_y));
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // pos is the index into arr, so case 0 is the settings row and case 3 the last
                // one. Each handled row dismisses the popup after starting its activity.
                switch (pos) {
                    case 0: {
                        Intent it = new Intent(StartActivity.this, KeypadSettingActivity.class);
                        it.putExtra("backflg", false);
                        startActivity(it);
                        mDropdown.dismiss();
                    }
                    break;
                    // Offers the share-link text through a chooser, then runs Request_clickcounter
                    // with a name built from the package. Any exception skips the rest of the
                    // share but still dismisses the popup.
                    case 1:
                        try {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            String sAux = getResources().getString(R.string.tell_frnd_link);
                            i.putExtra(Intent.EXTRA_TEXT, sAux);
                            startActivity(Intent.createChooser(i, "Choose one"));
                            new Request_clickcounter(getApplicationContext().getPackageName() + ".tellfriend",
                                    getApplicationContext().getPackageName(), "banner").execute();
                        } catch (Exception e) {

                        }
                        mDropdown.dismiss();
                        break;
                    // Opens the app's store page by package name; the catch retries with an intent
                    // built from the same URI.
                    case 2: {
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                        mDropdown.dismiss();
                        break;
                    }
                    // Opens the page held in Utils.fb_link.
                    case 3:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.fb_link));
                        startActivity(intent);
                        mDropdown.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Adds contact display names and user-dictionary words to Utils.SuggestionWords, splitting
     * each on single spaces and skipping entries already present. Example: "Ann Lee" adds "Ann"
     * and "Lee". "a  b", with two spaces, also yields an empty string, added once. A failure ends
     * that source's loop, while the finally blocks still close each cursor.
     */
    public void getMobileData() {
        Cursor cur = null;
        try {
            ContentResolver cr = getContentResolver();
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            // A query that throws, for example without contacts permission, lands in the catch and
            // is only logged. The user-dictionary part below still runs.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (name.contains(" ")) {
                        String splitdata[] = name.split(" ");
                        for (int i = 0; i < splitdata.length; i++) {
                            if (!Utils.SuggestionWords.contains(splitdata[i])) {
                                Utils.SuggestionWords.add(splitdata[i]);
                            }
                        }
                    } else {
                        if (!Utils.SuggestionWords.contains(name)) {
                            Utils.SuggestionWords.add(name);
                        }
                    }
                }
            } else {
                Log.d("main", "cursor getcount 0");
            }
        } catch (Exception e) {
            Log.d("main", "getmobiledata exception " + e);
        } finally {
            if (cur != null) cur.close();
        }
        // The user-dictionary read is independent of the contacts read, and its exceptions are
        // ignored silently.
        Cursor cursor = null;
        try {

            Uri dic = Words.CONTENT_URI;
            cursor = getContentResolver().query(dic, null, null, null, null);
            while (cursor.moveToNext()) {
                String word = cursor.getString(cursor.getColumnIndex(Words.WORD));
                if (word.contains(" ")) {
                    String splitdata[] = word.split(" ");
                    for (int i = 0; i < splitdata.length; i++) {
                        if (!Utils.SuggestionWords.contains(splitdata[i])) {
                            Utils.SuggestionWords.add(splitdata[i]);
                        }
                    }
                } else {
                    if (!Utils.SuggestionWords.contains(word)) {
                        Utils.SuggestionWords.add(word);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs on DictionaryLoad1's background thread. It writes English.txt from the asset only when
     * the file is absent, then opens the asset a second time because the first stream is consumed.
     * The list is cleared and refilled with contact and user words first, then every asset line.
     * Asset lines are appended without the duplicate check getMobileData uses, so a contact name
     * that is also a dictionary word appears twice.
     */
    public void AddDictionaryWord() {
        try {
            InputStream is = getAssets().open("english.txt");
            File engDict = new File(Utils.rootPath + "/dictionaries/" + "English.txt");
            if (!engDict.getParentFile().exists()) {
                engDict.getParentFile().mkdirs();
            }
            if (!engDict.exists()) {
                FileOutputStream out = new FileOutputStream(engDict);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
            }
            is.close();
            InputStream is1 = getAssets().open("english.txt");
            // The loaded flag is set before the list is filled, so code checking it may see a
            // partly filled list while this loop runs.
            Utils.dictionaryisLoad = true;
            Utils.SuggestionWords.clear();
            getMobileData();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is1));
            String line;
            while ((line = reader.readLine()) != null) {
                Utils.SuggestionWords.add(line);
            }
            reader.close();
            is1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims Utils.selectLangName to a file stem. The name is cut at the first "(" when present,
     * else at the first "." when present, so "French(fr)" and "French.txt" both become "French".
     * The dictionary under rootPath and the backup file under backupPath are each loaded only if
     * they exist. On the parallel pool the two tasks have no guaranteed order.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadDictrionaryAgain(){
        try {
            String name = Utils.selectLangName;
            if (name.contains("(")) {
                name = name.substring(0, name.indexOf("(", 0));
            } else if (name.lastIndexOf(".") >= 0) {
                name = name.substring(0, name.indexOf(".", 0));
            }
            File f = new File(Utils.rootPath + "/dictionaries/" + name + ".txt");
            if (f.exists()) {
                if (Utils.isUpHoneycomb) {
                    new DictionaryLoad(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, f);
                } else {
                    new DictionaryLoad(getApplicationContext()).execute(f);
                }
            }
            File appendFile = new File(Utils.backupPath + name + ".txt");
            if (appendFile.exists()) {
                if (Utils.isUpHoneycomb) {
                    new AppendDictionary(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appendFile);
                } else {
                    new AppendDictionary(getApplicationContext()).execute(appendFile);
                }
            }
        }catch (NumberFormatException e){

        }

    }

    /**
     * Background wrapper for first loading: it makes sure a keyboard image exists, then fills the
     * suggestion list. resp is always "load".
     */
    private class DictionaryLoad1 extends AsyncTask<String, String, String> {
        private String resp = "load";

        @Override
        protected String doInBackground(String... params) {
            if (!file.exists()) {
                Utils.setPhoto(getApplicationContext(), 0);
            }
            AddDictionaryWord();
            return resp;
        }

        /**
         * Sets the loaded flag again on the main thread once the background work has finished.
         */
        @Override
        protected void onPostExecute(String result) {
            Utils.dictionaryisLoad = true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    /**
     * onPreExecute stores this package name on the main thread before the background step runs.
     * doInBackground fetches the banner package list and keeps only packages not installed here.
     * It returns true when at least one remains, and false for an empty result or a null list.
     */
    public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            ConstantsBanner.PACKAGE_NAME = getApplicationContext().getPackageName();
        }

        @Override
        public Boolean doInBackground(Void... aurl) {
            URLsearchBanner ourlsearch = new URLsearchBanner();

            ConstantsBanner.apppackagtenamelistbenner = ourlsearch.get_app_packagename_listbanner();
            Boolean flag = false;
            packArr = new ArrayList<String>();
            if (ConstantsBanner.apppackagtenamelistbenner != null) {
                for (int i = 0; i < ConstantsBanner.apppackagtenamelistbenner.length; i++) {
                    if (!isPackageInstalled(getApplicationContext(),
                            ConstantsBanner.apppackagtenamelistbenner[i])) {
                        packArr.add(ConstantsBanner.apppackagtenamelistbenner[i]);
                    }
                }
                if (packArr.size() > 0) {
                    flag = true;
                }
                return flag;
            }
            return false;

        }

        /**
         * Saves the result both in Utils.packageisLoad and in the pkgload preference, flushing the
         * shared editor.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Utils.packageisLoad = result;
            edit.putBoolean("pkgload", Utils.packageisLoad);
            if (result) {
            }
            if (Utils.isUpHoneycomb) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /********************************************************Animation For Banner*************************************************/

    private void Animation_slide() {
        if (packArr.size() >= 1) {

            final Handler mHandler = new Handler();

            // Create runnable for posting
            final Runnable mUpdateResults = new Runnable() {
                @Override
                public void run() {
                }
            };

            int delay = 500;   // initial delay in ms
            int period = 6000;   // repeat every 6 sec
            timer = new Timer();

            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    mHandler.post(mUpdateResults);
                }
            }, delay, period);
        }
    }

    /**
     * Maps the running API level to its release name. Levels below HONEYCOMB or above O are not
     * listed and return null.
     */
    private String getVersionName() {
        String strVersionName;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.O:
                strVersionName = "Oreo";
                break;
            case Build.VERSION_CODES.N_MR1:
                strVersionName = "Nougat";
                break;
            case Build.VERSION_CODES.N:
                strVersionName = "Nougat";
                break;
            case Build.VERSION_CODES.M:
                strVersionName = "Marshmallow";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                strVersionName = "Lollipop";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                strVersionName = "Lollipop";
                break;
            case Build.VERSION_CODES.KITKAT:
                strVersionName = "KitKat";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                strVersionName = "Jelly Bean";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                strVersionName = "Jelly Bean";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                strVersionName = "Jelly Bean";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                strVersionName = "Ice Cream Sandwich";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                strVersionName = "Ice Cream Sandwich";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                strVersionName = "Honeycomb";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                strVersionName = "Honeycomb";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                strVersionName = "Honeycomb";
                break;
            default:
                strVersionName = null;
                break;
        }
        return strVersionName;
    }

    /**
     * The toggle consumes the home button tap to open or close the drawer; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncing after the activity state is restored makes the indicator match a drawer that was
     * left open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Forwarded so the toggle can refresh its indicator for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the polling task and the banner timer first. A null timer throws, and the empty catch
     * absorbs it. An open left drawer is only closed and the screen stays. Otherwise, enabled but
     * not default posts the reminder, anything else cancels it, and then the activity leaves. Any
     * exception in that part calls finish() directly.
     */
    @Override
    public void onBackPressed() {
        try {
            if (imchange != null) {
                imchange.cancel();

            }
            timer.cancel();
        } catch (Exception ex) {
        }
        try {
            if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
                mDrawer.closeDrawer(Gravity.LEFT);
            } else {

                try {
                    Utils.getCurrentProcess(getApplicationContext());
                    if (isKeyboardEnabled && !isKeyboardSet) {
                        sendNotification();
                    } else {
                        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(Utils.NOTIFICATION_ID);
                    }
                } catch (Exception e1) {
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /*******************************************Copy file from assets**************************************************/
    private void copyFile(String filename, File destFile) {
        AssetManager assets = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {

            in = assets.open(filename);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A partial copy is removed, so the next start copies again.
            destFile.delete();
            // This runs on a background task; the toast needs the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Failed to copy english dictionary", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * TimerTask.cancel returns false for a task that was never scheduled or is already cancelled;
     * only then is a fresh unscheduled task created. Either way, no polling task stays active
     * after resume.
     */
    @Override
    protected void onResume() {
        if (!imchange.cancel()) {
            imchange = new InputMethodChangedReceiver(getApplicationContext(), true);
        }
        // The rate dialog opens only when rateCount is exactly 2 and the keyboard is both enabled
        // and chosen as default.
        if (prefs != null && prefs.getInt("rateCount", 0) == 2 && isKeyboardEnabled && isKeyboardSet) {
            openRateDialog();
        }
        super.onResume();
    }

    /**
     * Counters are reset and committed synchronously before the dialog appears. didRate true stops
     * onDestroy from setting doRate again. The rate button dismisses the dialog and opens the
     * app's store page, and the other button only dismisses it.
     */
    private void openRateDialog() {
        edit.putBoolean("didRate", true);
        edit.putBoolean("doRate", false);
        edit.putInt("rateCount", 0);
        edit.commit();
        final Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        View v = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        d.setContentView(v);
        Button rate = (Button) v.findViewById(R.id.btnRate);
        rate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                Intent itRate = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(itRate);
            }
        });
        Button dissmiss = (Button) v.findViewById(R.id.btnDissmiss);
        dissmiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Cancels the polling task and the timer with the same null handling as onBackPressed. Until
     * the rate dialog has been shown, each destroy commits doRate true through a new local editor
     * that hides the field of the same name.
     */
    @Override
    protected void onDestroy() {
        try {
            if (imchange != null) {
                imchange.cancel();

            }
            timer.cancel();
        } catch (Exception ex) {
        }
        if (prefs != null && !prefs.getBoolean("didRate", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("doRate", true);
            edit.commit();
        }
        super.onDestroy();
    }
}
