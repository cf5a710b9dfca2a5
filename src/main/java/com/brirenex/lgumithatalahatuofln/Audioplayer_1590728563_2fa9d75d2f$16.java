/*
 * Load callback for one audio item: a successful result is handed to the outer player together
 * with that item, and an error message is kept only for codes -3 and -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590728563_2fa9d75d2f$16
  implements Downloader.LoadCallback
{
  final Audioplayer_1590728563_2fa9d75d2f this$0;
  final AudioItem val$item;
  
  Audioplayer_1590728563_2fa9d75d2f$16(Audioplayer_1590728563_2fa9d75d2f paramAudioplayer_1590728563_2fa9d75d2f, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590728563_2fa9d75d2f;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    Audioplayer_1590728563_2fa9d75d2f.access$3300(this.this$0, this.val$item, paramLoadResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other error code is ignored, and loadErrorMessage keeps its earlier value.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.this$0.loadErrorMessage = paramString;
    }
  }
}
