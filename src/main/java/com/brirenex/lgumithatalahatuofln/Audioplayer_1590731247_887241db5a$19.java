/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; 1 is
 * Toast.LENGTH_LONG.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731247_887241db5a$19 implements Runnable {
    final Audioplayer_1590731247_887241db5a this$0;

    Audioplayer_1590731247_887241db5a$19(Audioplayer_1590731247_887241db5a paramForumActivity) {
        this$0 = paramForumActivity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
