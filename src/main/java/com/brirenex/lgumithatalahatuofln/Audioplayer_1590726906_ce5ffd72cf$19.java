/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast with
 * duration 1, Toast.LENGTH_LONG.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590726906_ce5ffd72cf$19 implements Runnable {
    final Audioplayer_1590726906_ce5ffd72cf this$0;

    Audioplayer_1590726906_ce5ffd72cf$19(final Audioplayer_1590726906_ce5ffd72cf this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
