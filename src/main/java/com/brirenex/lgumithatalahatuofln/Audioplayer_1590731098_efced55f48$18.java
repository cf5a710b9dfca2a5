/*
 * Runnable that shows dialog 2 for one AudioItem with no track details. Only the title and URL
 * come from the item, and every other info field is blanked. Unlike the TrackInfoCallback, it sets
 * hasTrackInfo and calls access$5500 before filling the fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731098_efced55f48$18
  implements Runnable
{
  final Audioplayer_1590731098_efced55f48 this$0;
  final AudioItem val$item;

  Audioplayer_1590731098_efced55f48$18(Audioplayer_1590731098_efced55f48 paramAudioplayer_1590731098_efced55f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590731098_efced55f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590731098_efced55f48.access$5300(this.this$0);
    this.this$0.hasTrackInfo = true;
    Audioplayer_1590731098_efced55f48.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.val$item.url;
    Audioplayer_1590731098_efced55f48.access$5100(this.this$0);
    this.this$0.showDialog(2);
  }
}
