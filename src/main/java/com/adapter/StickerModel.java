/*
 * Holds one sticker category row for the store list, with counts kept as display strings.
 */
package com.adapter;

/**
 * A sticker category: path is its name, type 2 = on the store (downloadable), 1 = on the device.
 * isSelected marks the category being downloaded.
 */
public class StickerModel {
    public String path;
    public boolean isSelected;
    /**
     * The constructor does not set this field, so it starts false.
     */
    public boolean isAvailable;
    public int type;
    /**
     * count and size are shown as they are in StickerOnlineAdapter's row text.
     */
    public String count;
    public String size;

    public StickerModel(String path, boolean isSelected, int type, String count, String size) {
        this.path = path;
        this.isSelected = isSelected;
        this.type = type;
        this.count = count;
        this.size = size;
    }
}
