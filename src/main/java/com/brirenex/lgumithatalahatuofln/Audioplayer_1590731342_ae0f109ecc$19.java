/*
 * Closes dialog 3 on the activity and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731342_ae0f109ecc$19 implements Runnable {

    final Audioplayer_1590731342_ae0f109ecc activity;

    Audioplayer_1590731342_ae0f109ecc$19(Audioplayer_1590731342_ae0f109ecc audioplayer_1590731342_ae0f109ecc)
    {
        activity = audioplayer_1590731342_ae0f109ecc;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
