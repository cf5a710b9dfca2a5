/*
 * Runnable that shows the track dialog using only the item's title and URL, with empty artist,
 * album, genre and comment fields. It closes dialog 3, sets the ready flag, fills the fields and
 * opens dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590728563_2fa9d75d2f$18
  implements Runnable
{
  final Audioplayer_1590728563_2fa9d75d2f this$0;
  final AudioItem val$item;
  
  Audioplayer_1590728563_2fa9d75d2f$18(Audioplayer_1590728563_2fa9d75d2f paramAudioplayer_1590728563_2fa9d75d2f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590728563_2fa9d75d2f;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590728563_2fa9d75d2f.access$5300(this.this$0);
    this.this$0.trackInfoReady = true;
    // Unlike the info callback, this runs before the fields are filled.
    Audioplayer_1590728563_2fa9d75d2f.access$5500(this.this$0);
    // Artist, album and genre are always blank here, because no track info is consulted.
    this.this$0.trackTitle = this.val$item.title;
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackGenre = "";
    this.this$0.trackComment = "";
    this.this$0.trackFileName = this.val$item.url;
    Audioplayer_1590728563_2fa9d75d2f.access$5100(this.this$0);
    this.this$0.showDialog(2);
  }
}
