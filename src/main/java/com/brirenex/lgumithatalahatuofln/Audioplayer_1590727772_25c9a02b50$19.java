package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
final class Audioplayer_1590727772_25c9a02b50$19
        implements Runnable {
    final Audioplayer_1590727772_25c9a02b50 owner;

    Audioplayer_1590727772_25c9a02b50$19(
            final Audioplayer_1590727772_25c9a02b50 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Duration 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
