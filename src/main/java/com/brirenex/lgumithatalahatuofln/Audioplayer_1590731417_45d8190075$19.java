/*
 * Closes dialog 3 and shows a long toast with the track info failure string, using the screen as
 * the toast's context.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast; 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1590731417_45d8190075$19
  implements Runnable
{
  /**
   * The screen is both the dialog owner and the toast's context.
   */
  final Audioplayer_1590731417_45d8190075 outer;
  
  Audioplayer_1590731417_45d8190075$19(Audioplayer_1590731417_45d8190075 paramAudioplayer_1590731417_45d8190075)
  {
    outer = paramAudioplayer_1590731417_45d8190075;
  }
  
  @Override
  public final void run()
  {
    // Removing dialog 3 first clears it before the toast is shown.
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
