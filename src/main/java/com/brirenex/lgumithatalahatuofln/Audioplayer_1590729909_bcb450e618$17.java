package com.brirenex.lgumithatalahatuofln;

/**
 * Shows the track info dialog once the track data has been loaded.
 */
final class Audioplayer_1590729909_bcb450e618$17 implements TrackInfoCallback {
   final Audioplayer_1590729909_bcb450e618   outer;
   final AudioItem                           item;


   Audioplayer_1590729909_bcb450e618$17(final Audioplayer_1590729909_bcb450e618 audioplayer_1590729909_bcb450e, final AudioItem audioItem) {
      outer = audioplayer_1590729909_bcb450e;
      item  = audioItem;
   }// constructor


   /**
    * Processes the returned track data.
    *
    * @param loadedTrack    the loaded track data, or <code>null</code> if the data could not be loaded.
    */
   @Override
   public final void onTrackInfo(final TrackInfo loadedTrack) {
      // Dismiss the progress dialog.
      outer.removeDialog(3);
      Audioplayer_1590729909_bcb450e618.access$5300(outer);
      // The title always comes from the item, even when the lookup returned no data.
      outer.infoTitle = item.title;

      if (loadedTrack != null) {
         outer.infoArtist = loadedTrack.artist;
         outer.infoAlbum = loadedTrack.album;
         outer.infoYear = loadedTrack.year;
      }// if -- there are track info fields.
      else {
         // Cleared rather than left alone, so values from a previously shown track do not carry
         // over.
         outer.infoArtist = "";
         outer.infoAlbum = "";
         outer.infoYear = "";
      }// else -- not loaded and have no fields.

      // The comment field is never filled from the lookup.
      outer.infoComment = "";
      outer.infoDescription = item.description;
      Audioplayer_1590729909_bcb450e618.access$5100(outer);

      // Show the track info dialog.
      outer.trackInfoShown = true;
      Audioplayer_1590729909_bcb450e618.access$5500(outer);
      outer.showDialog(2);
   }// onTrackInfo()

}// inner class -- TrackInfoCallback
