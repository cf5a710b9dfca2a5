/*
 * Closes dialog 3 on the player and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying
 * track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1590727848_2ecaf70ddc outer;
    
    UnableToGetTrackInfoRunnable(final Audioplayer_1590727848_2ecaf70ddc mediaplayer) {
        this.outer = mediaplayer;
    }
    
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
