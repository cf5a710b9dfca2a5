/*
 * A runnable that closes dialog 3 and shows a toast with the string unable_to_get_track_info on
 * the player.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590724598_7b5f637d84$19
    implements Runnable
{

    Audioplayer_1590724598_7b5f637d84$19(Audioplayer_1590724598_7b5f637d84 audioplayer_1590724598_7b5f637d84)
    {
        player = audioplayer_1590724598_7b5f637d84;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1590724598_7b5f637d84 player;
}
