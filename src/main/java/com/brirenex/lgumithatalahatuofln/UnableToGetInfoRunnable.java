/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

  final class UnableToGetInfoRunnable
    implements Runnable
  {
    final Audioplayer_1590727362_905e84ccea owner;

    UnableToGetInfoRunnable(Audioplayer_1590727362_905e84ccea owner)
    {
      this.owner = owner;
    }

    @Override
    public final void run()
    {
      owner.removeDialog(3);
      // 1 equals Toast.LENGTH_LONG.
      Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
  }
