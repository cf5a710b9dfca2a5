/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590728563_2fa9d75d2f$19
  implements Runnable
{
  final Audioplayer_1590728563_2fa9d75d2f this$0;
  
  Audioplayer_1590728563_2fa9d75d2f$19(Audioplayer_1590728563_2fa9d75d2f paramAudioplayer_1590728563_2fa9d75d2f)
  {
    this.this$0 = paramAudioplayer_1590728563_2fa9d75d2f;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
