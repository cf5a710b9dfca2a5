/*
 * Receives track info for one AudioItem, ends the lookup, and fills the activity's track fields
 * before refreshing the view. A null info blanks title, artist and album; the file name comes from
 * the item's title and trackDuration from its url. trackInfoReady is set after updateTrackInfo and
 * before updateControls, so the controls refresh with the flag already true; dialog 3 is removed
 * first and dialog 2 shown last.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724154_af4de19e14$17 implements TrackInfoCallback {
    final Audioplayer_1590724154_af4de19e14 activity;
    final AudioItem item;

    Audioplayer_1590724154_af4de19e14$17(Audioplayer_1590724154_af4de19e14 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1590724154_af4de19e14.stopLookup(this.activity);
        this.activity.trackFileName = this.item.title;
        if (info != null) {
            this.activity.trackTitle = info.title;
            this.activity.trackArtist = info.artist;
            this.activity.trackAlbum = info.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackComment = "";
        this.activity.trackDuration = this.item.url;
        Audioplayer_1590724154_af4de19e14.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        Audioplayer_1590724154_af4de19e14.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
