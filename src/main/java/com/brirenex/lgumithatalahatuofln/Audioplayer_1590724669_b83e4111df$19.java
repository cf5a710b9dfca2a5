/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590724669_b83e4111df$19 implements Runnable {
    final Audioplayer_1590724669_b83e4111df player;

    Audioplayer_1590724669_b83e4111df$19(com.brirenex.lgumithatalahatuofln. Audioplayer_1590724669_b83e4111df player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
