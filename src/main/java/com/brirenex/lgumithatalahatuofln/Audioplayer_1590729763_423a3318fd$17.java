/*
 * Receives track info for one item, fills the activity's info fields, and replaces dialog 3 with
 * dialog 2 to show them.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729763_423a3318fd$17 implements TrackInfoCallback {
    final Audioplayer_1590729763_423a3318fd activity;
    final AudioItem item;

    Audioplayer_1590729763_423a3318fd$17(Audioplayer_1590729763_423a3318fd audioplayer_1590729763_423a3318fd, AudioItem audioItem) {
        this.activity = audioplayer_1590729763_423a3318fd;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1590729763_423a3318fd.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // With null info, artist, album and year are blank, so only the item's title and URL carry
        // data.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        Audioplayer_1590729763_423a3318fd.access$5100(this.activity);
        // Set only after every info field is filled.
        this.activity.infoReady = true;
        Audioplayer_1590729763_423a3318fd.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
