/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732080_3ad91f1b29$19
  implements Runnable
{
  final Audioplayer_1590732080_3ad91f1b29 activity;

  Audioplayer_1590732080_3ad91f1b29$19(Audioplayer_1590732080_3ad91f1b29 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
