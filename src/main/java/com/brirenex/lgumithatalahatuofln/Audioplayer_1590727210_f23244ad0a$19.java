/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590727210_f23244ad0a$19
        implements Runnable
{
    final Audioplayer_1590727210_f23244ad0a owner;

    Audioplayer_1590727210_f23244ad0a$19(Audioplayer_1590727210_f23244ad0a audioplayer1)
    {
        super();
        owner = audioplayer1;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
