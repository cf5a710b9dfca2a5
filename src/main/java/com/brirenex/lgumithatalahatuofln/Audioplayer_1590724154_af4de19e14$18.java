/*
 * Finishes a lookup for one AudioItem without track info: it removes dialog 3, stops the lookup,
 * marks track info ready and refreshes the controls. It then fills the track fields from the
 * item's title and url, with empty strings elsewhere, before updating the info and showing dialog
 * 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724154_af4de19e14$18 implements Runnable {
    final Audioplayer_1590724154_af4de19e14 activity;
    final AudioItem item;

    Audioplayer_1590724154_af4de19e14$18(Audioplayer_1590724154_af4de19e14 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1590724154_af4de19e14.stopLookup(this.activity);
        // Unlike the TrackInfoCallback path, the controls are refreshed here before the track
        // fields are filled.
        this.activity.trackInfoReady = true;
        Audioplayer_1590724154_af4de19e14.updateControls(this.activity);
        this.activity.trackFileName = this.item.title;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackDuration = this.item.url;
        Audioplayer_1590724154_af4de19e14.updateTrackInfo(this.activity);
        this.activity.showDialog(2);
    }
}
