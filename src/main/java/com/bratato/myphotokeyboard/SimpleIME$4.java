package com.bratato.myphotokeyboard;

/**
 * When caps is on, English text switches the QWERTY layout out of shift and redraws. Otherwise it
 * sends key code -1, Keyboard.KEYCODE_SHIFT, through onKey.
 */
class SimpleIME$4 implements Runnable {
    final SimpleIME simpleIME;

    SimpleIME$4(SimpleIME simpleIME) {
        this.simpleIME = simpleIME;
    }

    @Override
    public void run() {
        if(Utils.isCapsOn)
        {
            if(Utils.isEnglishCharacter())
            {
                simpleIME.SelectQuertyShiftOff();
                SimpleIME.caps = false;
                Utils.tmpdeletefalg = false;
                SimpleIME.kv.setShifted(false);
                SimpleIME.kv.invalidate();
            } else
            {
                simpleIME.onKey(-1, new int[] {
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
                    -1, -1
                });
            }
        }
    }
}
