package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
final class Audioplayer_1590731478_d874594e5e$19 implements Runnable {

    final Audioplayer_1590731478_d874594e5e player;

    Audioplayer_1590731478_d874594e5e$19(Audioplayer_1590731478_d874594e5e audioplayer_1590731478_d874594e5e) {
        this.player = audioplayer_1590731478_d874594e5e;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // The player itself is passed as the Context for the toast.
        Toast.makeText(player, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
