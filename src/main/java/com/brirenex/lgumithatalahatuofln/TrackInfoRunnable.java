/*
 * Shows track info for one AudioItem without any tag data. It closes dialog 3, cancels the
 * request, sets the title and description from the item with all other fields blank, applies them
 * and opens dialog 2; updateControls runs before trackInfoShown is set.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1590731417_45d8190075 outer;
  final AudioItem item;
  
  TrackInfoRunnable(Audioplayer_1590731417_45d8190075 paramAudioplayer_1590731417_45d8190075, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1590731417_45d8190075;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.cancelTrackInfoRequest();
    outer.updateControls();
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoDescription = item.description;
    outer.applyTrackInfo();
    outer.trackInfoShown = true;
    outer.showDialog(2);
  }
}
