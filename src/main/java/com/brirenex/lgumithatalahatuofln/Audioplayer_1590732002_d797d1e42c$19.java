/*
 * Removes dialog 3 and shows a toast, with the activity as context, saying that track info could
 * not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732002_d797d1e42c$19 implements Runnable {
    final Audioplayer_1590732002_d797d1e42c activity;

    Audioplayer_1590732002_d797d1e42c$19(Audioplayer_1590732002_d797d1e42c owner) {
        activity = owner;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
