/*
 * Holds the process-wide static state that the banner tasks share: the package name sent with
 * every request, the lists filled from the service responses, and one shared image loader. Tasks
 * read PACKAGE_NAME when they run and write their results back into these fields, so it must be
 * assigned before any task executes. The class cannot be instantiated, and every member is reached
 * statically.
 */
package com.teldarel.banners;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConstantsBanner {

    public static class Extra {
        /**
         * Intent-extra keys, each a fixed unique string, used so that sender and receiver of an
         * extra agree on its name.
         */
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
        public static final String MENU_ITEMS = "com.nostra13.example.universalimageloader.MENU_ITEMS";
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }


    public static int next = 0;
    public static boolean isloadcomplete = false;
    public static boolean flg_bottom_img = false;
    public static String[] IMAGES;
    public static String[] MENU_ITEMS;


    public static String PACKAGE_NAME;
    /**
     * Replaced as a whole by GetImagebennerBanner, which rebuilds imageListbenner at the same
     * length so that index i of both lists refers to the same package.
     */
    public static String[] apppackagtenamelistbenner;
    public static String[] appnamelistbanner;
    public static String[] appdesclistbanner;
    public static String[] imageListbenner;
    public static Context mContext;
    public static DisplayImageOptions options;
    /**
     * Obtained once, when the class loads, and shared by every user of this field.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    private ConstantsBanner() {
    }

    public static class variables {

        /**
         * Stays empty until setappname is called, so getappname returns "" before that.
         */
        public static String APP_NAME = "";

        public static void setappname(String _appname)

        {
            APP_NAME = _appname;
        }

        public static String getappname() {
            return APP_NAME;
        }
    }

}
