/*
 * A TimerTask that checks on each run whether this app's input method is in the enabled list. The
 * first time it is, the task cancels itself so the timer stops calling it. If openStart was set,
 * it then relaunches StartActivity with NEW_TASK and CLEAR_TOP.
 */
package com.bratato.myphotokeyboard;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Polled by StartActivity's timer while the input method settings are open. Once this app's
 * keyboard is enabled it brings StartActivity back (when asked to) and stops polling.
 */
public class InputMethodChangedReceiver extends TimerTask {
    private Context context;
    private boolean openStart;
    private InputMethodManager imm;

    public InputMethodChangedReceiver(Context context, boolean openStart) {
        this.context = context;
        this.openStart = openStart;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void run() {
        // Same check as StartActivity.KeyboardIsEnabled.
        if (imm.getEnabledInputMethodList().toString().contains(context.getPackageName())) {
            // Cancelling first keeps later timer ticks from launching the screen again.
            cancel();
            if (openStart) {
                Intent i = new Intent(context, StartActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        }
    }
}
