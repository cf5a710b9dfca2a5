/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732145_4d6cb21f02$19 implements Runnable {
    final Audioplayer_1590732145_4d6cb21f02 activity;

    Audioplayer_1590732145_4d6cb21f02$19(Audioplayer_1590732145_4d6cb21f02 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // No info fields or flags on the activity change on this path.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
