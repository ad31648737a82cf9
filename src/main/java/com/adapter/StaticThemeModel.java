/*
 * Holds an asset-relative theme image path and builds the uris used to show it or the keyboard
 * background.
 */
package com.adapter;

import com.bratato.myphotokeyboard.Utils;

/**
 * A theme shipped in the app's assets, e.g. "staticTheme/static 1.png".
 */
public class StaticThemeModel {
    public String itemPath;
    public boolean isAdd;

    public StaticThemeModel(String itemPath, boolean isAdd) {
        this.itemPath = itemPath;
        this.isAdd = isAdd;
    }

    /**
     * The asset as a uri Picasso can load.
     */
    public String getItemPath() {
        return "file:///android_asset/" + itemPath;
    }

    /**
     * The keyboard photo when one is set, else the theme itself.
     */
    public String getBgPath() {
        // isPhotoSet is set by ChoosePhotoActivity once a cropped photo is saved; while it is set,
        // every theme returns the same photo path.
        if (Utils.isPhotoSet)
            return Utils.rootPath + "/keyboard_image.png";
        return getItemPath();
    }
}
