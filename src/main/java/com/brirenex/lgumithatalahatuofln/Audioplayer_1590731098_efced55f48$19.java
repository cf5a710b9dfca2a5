/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be got.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731098_efced55f48$19
  implements Runnable
{
  final Audioplayer_1590731098_efced55f48 this$0;

  Audioplayer_1590731098_efced55f48$19(Audioplayer_1590731098_efced55f48 paramAudioplayer_1590731098_efced55f)
  {
    this.this$0 = paramAudioplayer_1590731098_efced55f;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // 1 is the value of Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
