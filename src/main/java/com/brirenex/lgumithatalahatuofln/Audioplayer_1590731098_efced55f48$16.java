/*
 * Downloader.LoadCallback tied to one player and one AudioItem. It passes a successful load with
 * the item to access$3300, and keeps the message of errors with code -3 or -1 in errorMessage.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731098_efced55f48$16
  implements Downloader.LoadCallback
{
  final Audioplayer_1590731098_efced55f48 this$0;
  final AudioItem val$item;

  Audioplayer_1590731098_efced55f48$16(Audioplayer_1590731098_efced55f48 paramAudioplayer_1590731098_efced55f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590731098_efced55f;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    Audioplayer_1590731098_efced55f48.access$3300(this.this$0, this.val$item, paramLoadResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.errorMessage = paramString;
  }
}
