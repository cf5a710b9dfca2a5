/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, since duration
 * 1 is Toast.LENGTH_LONG.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731934_03813a0a11$19 implements Runnable {
    final Audioplayer_1590731934_03813a0a11 this$0;

    Audioplayer_1590731934_03813a0a11$19(Audioplayer_1590731934_03813a0a11 audioplayer_1590731934_03813a0a11) {
        this.this$0 = audioplayer_1590731934_03813a0a11;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
