/*
 * Reports that track info could not be obtained: it closes dialog 3 on the player and shows the
 * unable_to_get_track_info message in a long toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class PlayerErrorRunnable
implements Runnable {


    final Audioplayer_1600906134_a5d1300157 player;



    PlayerErrorRunnable (final Audioplayer_1600906134_a5d1300157 paramAudioplayer) {
        super ();

        this.player = paramAudioplayer;

        return;
    }


    @Override
    public final void run () {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
