/*
 * Download callback for one AudioItem. Error codes -3 and -1 store their message on the activity,
 * other codes are dropped, and a loaded result is passed to access$3300 along with the item.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732080_3ad91f1b29$16
  implements Downloader.LoadCallback
{
  final Audioplayer_1590732080_3ad91f1b29 activity;
  final AudioItem item;

  Audioplayer_1590732080_3ad91f1b29$16(Audioplayer_1590732080_3ad91f1b29 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Any other code leaves lastErrorMessage as it was.
    if ((code == -3) || (code == -1))
      this.activity.lastErrorMessage = message;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
    Audioplayer_1590732080_3ad91f1b29.access$3300(this.activity, this.item, result);
  }
}
