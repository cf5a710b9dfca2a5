/*
 * Callback run when track metadata arrives for one item. It closes dialog 3 and fills the player's
 * track fields, taking the title and file name from the item and the artist, album and genre from
 * the info. It then marks the info as ready and opens dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590728563_2fa9d75d2f$17
  implements TrackInfoCallback
{
  final Audioplayer_1590728563_2fa9d75d2f this$0;
  final AudioItem val$item;
  
  Audioplayer_1590728563_2fa9d75d2f$17(Audioplayer_1590728563_2fa9d75d2f paramAudioplayer_1590728563_2fa9d75d2f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590728563_2fa9d75d2f;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590728563_2fa9d75d2f.access$5300(this.this$0);
    this.this$0.trackTitle = this.val$item.title;
    // A null info still produces a dialog, with empty artist, album and genre fields; the comment
    // field is empty in both cases.
    if (paramTrackInfo != null)
    {
      this.this$0.trackArtist = paramTrackInfo.artist;
      this.this$0.trackAlbum = paramTrackInfo.album;
      this.this$0.trackGenre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackGenre = "";
    }
    this.this$0.trackComment = "";
    this.this$0.trackFileName = this.val$item.url;
    Audioplayer_1590728563_2fa9d75d2f.access$5100(this.this$0);
    // The fields are filled before the ready flag and access$5500, so that step sees this track's
    // values.
    this.this$0.trackInfoReady = true;
    Audioplayer_1590728563_2fa9d75d2f.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
