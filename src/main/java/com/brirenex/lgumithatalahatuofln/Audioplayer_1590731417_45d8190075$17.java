/*
 * Handles the reply to a track info request for one AudioItem: it closes dialog 3 and cancels the
 * pending request. It fills the outer activity's info fields from the item and the TrackInfo,
 * using blank artist, album and genre when the TrackInfo is null, then applies them and opens
 * dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731417_45d8190075$17
  implements TrackInfoCallback
{
  final Audioplayer_1590731417_45d8190075 outer;
  final AudioItem item;
  
  Audioplayer_1590731417_45d8190075$17(Audioplayer_1590731417_45d8190075 paramAudioplayer_1590731417_45d8190075, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1590731417_45d8190075;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    outer.removeDialog(3);
    outer.cancelTrackInfoRequest();
    outer.infoTitle = item.title;
    if (paramTrackInfo != null)
    {
      outer.infoArtist = paramTrackInfo.artist;
      outer.infoAlbum = paramTrackInfo.album;
      outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    // The comment field is cleared in both cases, so no earlier track's value carries over.
    outer.infoComment = "";
    outer.infoDescription = item.description;
    outer.applyTrackInfo();
    outer.trackInfoShown = true;
    outer.updateControls();
    outer.showDialog(2);
  }
}
