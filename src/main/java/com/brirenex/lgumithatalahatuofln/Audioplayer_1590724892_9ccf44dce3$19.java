/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590724892_9ccf44dce3$19
implements Runnable {
    final Audioplayer_1590724892_9ccf44dce3 player;

    Audioplayer_1590724892_9ccf44dce3$19(Audioplayer_1590724892_9ccf44dce3 audioplayer) {
        this.player = audioplayer;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
