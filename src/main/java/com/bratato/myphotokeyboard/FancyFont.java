/*
 * Builds, once, two parallel lists: font names in stringarr and 52-letter alphabets (a..z then
 * A..Z) in FancyFontList, so index i names and spells the same font in both. addFont fills them
 * through add, which always appends to both lists together, and run supplies the 26-character
 * blocks for fonts whose letters are consecutive.
 */
package com.bratato.myphotokeyboard;

import java.util.ArrayList;

/**
 * The fancy fonts the keyboard can type. Entry i of FancyFontList holds font i's letters for
 * a..z then A..Z (52 characters); its name is entry i of stringarr. Font 0 is plain letters.
 */
public class FancyFont {
    public static ArrayList<String> stringarr = new ArrayList<String>();
    public static ArrayList<String> FancyFontList = new ArrayList<String>();

    public static void addFont() {
        // A second call returns at once, so repeated calls never duplicate entries.
        if (stringarr.size() > 0) return;
        add("Normal", run('a') + run('A'));
        add("Fullwidth", run(0xFF41) + run(0xFF21));
        add("Circled", run(0x24D0) + run(0x24B6));
        add("Parenthesized", run(0x249C) + run(0x249C));
        add("Small Caps", "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ");
        add("Upside Down", "ɐqɔpǝɟƃɥᴉɾʞlɯuodbɹsʇnʌʍxʎz∀qƆpƎℲפHIſʞ˥WNOԀQɹS┴∩ΛMX⅄Z");
    }

    private static void add(String name, String letters) {
        stringarr.add(name);
        FancyFontList.add(letters);
    }

    // 26 consecutive characters from first.
    private static String run(int first) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            sb.append((char) (first + i));
        }
        return sb.toString();
    }
}
