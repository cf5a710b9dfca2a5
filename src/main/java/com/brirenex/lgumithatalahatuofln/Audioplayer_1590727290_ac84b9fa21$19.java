/*
 * A Runnable that removes the player's dialog 3 and shows the unable_to_get_track_info string as a
 * toast, with duration 1 being Toast.LENGTH_LONG.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590727290_ac84b9fa21$19 implements Runnable {
    final com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 this$0
            /* synthetic */;

    Audioplayer_1590727290_ac84b9fa21$19(com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 audioplayer) {
        this.this$0
                = audioplayer;
    }

    @Override
    public final void run() {
        this$0
                .removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
