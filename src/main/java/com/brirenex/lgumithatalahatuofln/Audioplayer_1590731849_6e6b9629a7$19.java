/*
 * Removes dialog 3 and tells the user that the track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731849_6e6b9629a7$19 implements Runnable {
    final Audioplayer_1590731849_6e6b9629a7 outer;

    Audioplayer_1590731849_6e6b9629a7$19(Audioplayer_1590731849_6e6b9629a7 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
