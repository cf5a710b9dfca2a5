/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as the toast's context.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590724154_af4de19e14$19 implements Runnable {
    final Audioplayer_1590724154_af4de19e14 activity;

    Audioplayer_1590724154_af4de19e14$19(Audioplayer_1590724154_af4de19e14 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
