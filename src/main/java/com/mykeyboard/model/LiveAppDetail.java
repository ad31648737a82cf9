/*
 * Immutable pair of a package name and an asset file name: both are set once by the constructor,
 * have no setters and are only read back through the getters.
 */
package com.mykeyboard.model;

/**
 * An installed live theme: its package and the theme's asset file name.
 */
public class LiveAppDetail {
    private String packageName;
    private String assetFileName;

    public LiveAppDetail(String packageName, String assetFileName) {
        this.packageName = packageName;
        this.assetFileName = assetFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAssetFileName() {
        return assetFileName;
    }
}
