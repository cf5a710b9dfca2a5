/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732735_560903d040$19 implements Runnable {
    final Audioplayer_1590732735_560903d040 outer;

    Audioplayer_1590732735_560903d040$19(Audioplayer_1590732735_560903d040 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
