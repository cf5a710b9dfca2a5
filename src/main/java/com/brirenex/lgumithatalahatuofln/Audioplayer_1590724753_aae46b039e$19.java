/*
 * Closes the managed dialog with id 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590724753_aae46b039e$19 implements Runnable {
    final Audioplayer_1590724753_aae46b039e this$0;

    Audioplayer_1590724753_aae46b039e$19(Audioplayer_1590724753_aae46b039e this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
