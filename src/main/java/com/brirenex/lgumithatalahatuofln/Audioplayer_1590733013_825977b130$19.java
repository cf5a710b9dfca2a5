/*
 * Failure path for track info: removes dialog 3 and shows the unable_to_get_track_info string as a
 * toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590733013_825977b130$19 implements Runnable {

    final Audioplayer_1590733013_825977b130 outer;

    Audioplayer_1590733013_825977b130$19(Audioplayer_1590733013_825977b130 outer) {

        this.outer = outer;
    }


    @Override
    public final void run() {

        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
