/*
 * Receives the track info for one audio item, removes dialog 3, copies the fields shown by dialog
 * 2 into the outer activity and then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731849_6e6b9629a7$17 implements TrackInfoCallback {
    final Audioplayer_1590731849_6e6b9629a7 outer;
    final AudioItem item;

    Audioplayer_1590731849_6e6b9629a7$17(Audioplayer_1590731849_6e6b9629a7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1590731849_6e6b9629a7.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with album, artist and genre blank.
        if (trackInfo != null) {
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoAlbum = "";
            this.outer.infoArtist = "";
            this.outer.infoGenre = "";
        }
        // The comment is always cleared, and the title and location always come from the item
        // rather than from the TrackInfo.
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.url;
        Audioplayer_1590731849_6e6b9629a7.access$5100(this.outer);
        // The flag is set before access$5500 runs and before the dialog is shown.
        this.outer.trackInfoShown = true;
        Audioplayer_1590731849_6e6b9629a7.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
