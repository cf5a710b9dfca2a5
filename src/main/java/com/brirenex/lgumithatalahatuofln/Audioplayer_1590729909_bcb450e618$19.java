package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Reports that the track info could not be obtained.
 */
final class Audioplayer_1590729909_bcb450e618$19 implements Runnable {
   final Audioplayer_1590729909_bcb450e618   outer;


   Audioplayer_1590729909_bcb450e618$19(final Audioplayer_1590729909_bcb450e618 audioplayer_1590729909_bcb450e) {
      outer = audioplayer_1590729909_bcb450e;
   }// constructor


   /**
    * Only dismisses the progress dialog and shows a message; the track info dialog is not opened
    * and the info fields keep their values.
    */
   @Override
   public final void run() {
      // If we got here, the lookup failed.
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }// run()

}// inner class -- Runnable
