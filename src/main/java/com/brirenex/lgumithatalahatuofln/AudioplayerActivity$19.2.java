/*
 * Runnable that closes dialog 3 and shows a long toast (length 1) saying the track info could not
 * be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    // $FF: synthetic field
    final AudioplayerActivity this$0;

    AudioplayerActivity$19(AudioplayerActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
