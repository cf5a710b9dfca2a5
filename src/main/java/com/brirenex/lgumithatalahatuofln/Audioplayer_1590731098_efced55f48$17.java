/*
 * TrackInfoCallback that fills the player's info fields for one AudioItem and then shows dialog 2.
 * Title and location come from the item, and artist, album and year come from the TrackInfo. The
 * comment field is always cleared. Dialog 3 is removed and access$5300 called before the fields
 * change, and access$5100, hasTrackInfo and access$5500 follow them.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731098_efced55f48$17
  implements TrackInfoCallback
{
  final Audioplayer_1590731098_efced55f48 this$0;
  final AudioItem val$item;

  Audioplayer_1590731098_efced55f48$17(Audioplayer_1590731098_efced55f48 paramAudioplayer_1590731098_efced55f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590731098_efced55f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590731098_efced55f48.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.val$item.url;
    Audioplayer_1590731098_efced55f48.access$5100(this.this$0);
    this.this$0.hasTrackInfo = true;
    Audioplayer_1590731098_efced55f48.access$5500(this.this$0);
    // The dialog is shown last, after every field is set.
    this.this$0.showDialog(2);
  }
}
