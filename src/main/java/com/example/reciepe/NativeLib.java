/*
 * Builds every address the app calls by appending a fixed path to the base string held in the
 * service_url resource. SOAP endpoints sit under ws/ and end in .asmx. Download folders sit under
 * files/ and end with a slash. Because nothing is cached, all addresses follow the resource, and
 * the tests check that each one starts with it.
 */
package com.example.reciepe;

import com.bratato.myphotokeyboard.MyApplication;
import com.bratato.myphotokeyboard.R;

/**
 * Addresses of the services the app calls. All of them hang off one setting, the string
 * resource service_url: SOAP services under "ws/", downloadable files under "files/".
 */
public class NativeLib {

    /**
     * The base is read on every call rather than stored, so each address reflects the resource
     * value at the time of the call.
     */
    private String base() {
        return MyApplication.getInstance().getString(R.string.service_url);
    }

    public String URLSearchWSMyPhotoKeyboard() { return base() + "ws/myphotokeyboard.asmx"; }
    /**
     * This endpoint and the next return the same address under two names, so changing one path
     * leaves the other unchanged; the three applist methods below behave the same way.
     */
    public String URLSearchwsKeyboard() { return base() + "ws/keyboarddictionary.asmx"; }
    public String URLFindkeyboard() { return base() + "ws/keyboarddictionary.asmx"; }
    public String URLFindPipCameraEffect() { return base() + "ws/pipcameraeffect.asmx"; }
    public String URLSearchSticker() { return base() + "ws/sticker.asmx"; }
    public String AllASynctaskBannerAppList() { return base() + "ws/applist.asmx"; }
    public String AllASynctaskBannerVideoAppList() { return base() + "ws/applist.asmx"; }
    public String AllAsyncTaskExporterpapplist() { return base() + "ws/applist.asmx"; }
    public String requestClickCounter() { return base() + "ws/clickcounter.asmx"; }

    /**
     * Folder addresses end with a slash, so a caller can append a file name directly.
     */
    public String URLSearchMyPhotoKeyboard() { return base() + "files/themes/"; }
    public String URLSearchMyPhotoKeyboardSc() { return base() + "files/screenshots/"; }
    public String keyboardGif() { return base() + "files/gif/"; }
    public String onlineGifFragment() { return base() + "files/gif/"; }
    public String DownloadingTaskGif() { return base() + "files/sticker/"; }
    public String DownloadingTaskVideo() { return base() + "files/video/"; }
    public String addUrl() { return base() + "files/ads/"; }
    public String GetImagebennerBanner() { return base() + "files/banners/"; }
    public String DictionaryActivity() { return base() + "files/dictionaries/"; }
    public String FancyFontDownloadActivity() { return base() + "files/fonts/"; }
    public String FontsSetActivity() { return base() + "files/fonts/"; }

    // The SOAP parameter the theme service takes, and its value.
    public String getUrlPackageNameParam() { return "packagename"; }
    /**
     * Returns this app's own package name, taken from the application instance at call time.
     */
    public String getUrlPackageName() { return MyApplication.getInstance().getPackageName(); }
}
