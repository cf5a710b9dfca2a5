/*
 * Binds a download callback to one AudioItem: a completed load is passed to outer.onTrackLoaded
 * with that item.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackLoadListener
  implements Downloader.LoadCallback
{
  final Audioplayer_1590731417_45d8190075 outer;
  final AudioItem item;
  
  TrackLoadListener(Audioplayer_1590731417_45d8190075 paramAudioplayer_1590731417_45d8190075, AudioItem paramAudioItem)
  {
    outer = paramAudioplayer_1590731417_45d8190075;
    item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    outer.onTrackLoaded(item, paramLoadResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 store their message in lastErrorMessage; other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      outer.lastErrorMessage = paramString;
    }
  }
}
