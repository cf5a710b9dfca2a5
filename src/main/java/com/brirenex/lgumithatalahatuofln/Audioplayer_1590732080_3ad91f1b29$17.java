/*
 * Track-info callback for one AudioItem. It removes dialog 3, copies the item's title and URL and
 * the returned artist, album and genre into the activity's track fields, marks track info as
 * requested, and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732080_3ad91f1b29$17
  implements TrackInfoCallback
{
  final Audioplayer_1590732080_3ad91f1b29 activity;
  final AudioItem item;

  Audioplayer_1590732080_3ad91f1b29$17(Audioplayer_1590732080_3ad91f1b29 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1590732080_3ad91f1b29.access$5300(this.activity);
    this.activity.trackTitle = this.item.title;
    // A null trackInfo gives empty artist, album and genre, but the title and URL still come from
    // the item.
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    Audioplayer_1590732080_3ad91f1b29.access$5100(this.activity);
    // The flag is set after access$5100 and before access$5500 runs.
    this.activity.trackInfoRequested = true;
    Audioplayer_1590732080_3ad91f1b29.access$5500(this.activity);
    this.activity.showDialog(2);
  }
}
