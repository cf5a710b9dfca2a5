package com.brirenex.lgumithatalahatuofln;

/**
 * Receives the result and status messages of a track lookup.
 */
final class Audioplayer_1590729909_bcb450e618$16 implements Downloader.LoadCallback {
   /**
    * Held so results and status messages are written to the enclosing object's state.
    */
   final Audioplayer_1590729909_bcb450e618   outer;
   final AudioItem                           item;


   Audioplayer_1590729909_bcb450e618$16(final Audioplayer_1590729909_bcb450e618 audioplayer_1590729909_bcb450e, final AudioItem audioItem) {
      outer = audioplayer_1590729909_bcb450e;
      item  = audioItem;
   }// constructor


   /**
    * Processes the result.
    *
    * @param result  the data.
    */
   @Override
   public final void onLoaded(final LoadResult result) {
      // Forwards the result together with the item this lookup was started for.
      Audioplayer_1590729909_bcb450e618.access$3300(outer, item, result);
   }// onResult()

   /**
    * Processes a status message.  Stores the message if the status is -3 or -1.
    *
    * @param message  a [String] containing the message.
    * @param status   the status code.
    */
   @Override
   public final void onError(final String message, final int status) {
      // Only these two codes overwrite lookupError; any other status leaves the previous message
      // in place.
      if ( (status == -3)
          || (status == -1)) {
         outer.lookupError = message;
      }// if -- the lookup reported an error.
   }// onStatus()

}// inner class -- LookupListener
