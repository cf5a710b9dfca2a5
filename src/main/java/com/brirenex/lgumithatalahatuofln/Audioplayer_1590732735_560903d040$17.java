/*
 * Fills the player's track fields from the fetched info and then shows dialog 2 in place of dialog
 * 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732735_560903d040$17 implements TrackInfoCallback {
    final Audioplayer_1590732735_560903d040 outer;
    final AudioItem item;

    Audioplayer_1590732735_560903d040$17(Audioplayer_1590732735_560903d040 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1590732735_560903d040.clearTrackDialog(outer);
        outer.trackTitle = item.title;
        // With no info, artist, album and genre become empty strings, while the title and URL
        // still come from the item.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackExtra = "";
        outer.trackUrl = item.url;
        // showTrackInfo runs before infoReady is set and before resetTrackFields is called.
        Audioplayer_1590732735_560903d040.showTrackInfo(outer);
        outer.infoReady = true;
        Audioplayer_1590732735_560903d040.resetTrackFields(outer);
        outer.showDialog(2);
    }
}
