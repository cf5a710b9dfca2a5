/*
 * Fallback runnable for one AudioItem. It gives the same result as the track-info callback with no
 * info: dialog 3 is removed, the title and URL come from the item, the other track fields are
 * emptied, and dialog 2 is shown.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732080_3ad91f1b29$18
  implements Runnable
{
  final Audioplayer_1590732080_3ad91f1b29 activity;
  final AudioItem item;

  Audioplayer_1590732080_3ad91f1b29$18(Audioplayer_1590732080_3ad91f1b29 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1590732080_3ad91f1b29.access$5300(this.activity);
    // Unlike the callback, it sets the flag and calls access$5500 before filling the track fields,
    // and calls access$5100 after.
    this.activity.trackInfoRequested = true;
    Audioplayer_1590732080_3ad91f1b29.access$5500(this.activity);
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    Audioplayer_1590732080_3ad91f1b29.access$5100(this.activity);
    this.activity.showDialog(2);
  }
}
