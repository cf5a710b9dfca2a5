package com.brirenex.lgumithatalahatuofln;

/**
 * Shows the track info dialog without looked-up track data.
 */
final class Audioplayer_1590729909_bcb450e618$18 implements Runnable {
   final Audioplayer_1590729909_bcb450e618   outer;
   final AudioItem                           item;


   Audioplayer_1590729909_bcb450e618$18(final Audioplayer_1590729909_bcb450e618 audioplayer_1590729909_bcb450e, final AudioItem audioItem) {
      outer = audioplayer_1590729909_bcb450e;
      item  = audioItem;
   }// constructor


   /**
    * Used when no lookup data is available: title and description come from the item, and every
    * looked-up field is emptied.
    */
   @Override
   public final void run() {
      // Dismiss the progress dialog.
      outer.removeDialog(3);
      Audioplayer_1590729909_bcb450e618.access$5300(outer);

      // Show the track info anyway.
      outer.trackInfoShown = true;
      Audioplayer_1590729909_bcb450e618.access$5500(outer);
      outer.infoTitle = item.title;
      // Emptied so fields from a previously shown track do not carry over.
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
      outer.infoComment = "";
      outer.infoDescription = item.description;
      Audioplayer_1590729909_bcb450e618.access$5100(outer);

      // Show the track info dialog.
      outer.showDialog(2);
   }// run()

}// inner class -- Runnable
