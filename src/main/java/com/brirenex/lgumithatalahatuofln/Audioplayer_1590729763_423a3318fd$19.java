/*
 * Runnable that removes dialog 3 and reports that track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590729763_423a3318fd$19 implements Runnable {
    final Audioplayer_1590729763_423a3318fd activity;

    Audioplayer_1590729763_423a3318fd$19(Audioplayer_1590729763_423a3318fd audioplayer_1590729763_423a3318fd) {
        this.activity = audioplayer_1590729763_423a3318fd;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
