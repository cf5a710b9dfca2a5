/*
 * Closes dialog 3 and shows a toast with the unable_to_get_track_info message.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class PlayerActivity$19
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final PlayerActivity activity;

    PlayerActivity$19(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }
}
