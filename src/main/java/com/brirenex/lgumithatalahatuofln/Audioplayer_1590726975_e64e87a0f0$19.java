/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590726975_e64e87a0f0$19
    implements Runnable {

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1590726975_e64e87a0f0 this$0;

    Audioplayer_1590726975_e64e87a0f0$19(Audioplayer_1590726975_e64e87a0f0 audioplayer_1590726975_e64e87a0f0) {
        this$0 = audioplayer_1590726975_e64e87a0f0;
    }
}
