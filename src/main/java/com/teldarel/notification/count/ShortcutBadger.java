/*
 * Thin wrapper that keeps a context: with() makes a new instance on each call, and remove() passes
 * that context to the library's removeCount and returns the library's result.
 */
package com.teldarel.notification.count;

import android.content.Context;

/**
 * The app's handle on the launcher badge; the work is done by me.leolin's ShortcutBadger.
 */
public class ShortcutBadger {
    private Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public boolean remove() {
        return me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
    }
}
