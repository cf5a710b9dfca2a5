/*
 * Handles track info for one AudioItem. It dismisses dialog 3, clears the player's track state,
 * fills the info fields from the item and the received TrackInfo, refreshes the view and shows
 * dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724892_9ccf44dce3$17
implements TrackInfoCallback {
    final Audioplayer_1590724892_9ccf44dce3 player;
    final AudioItem item;

    Audioplayer_1590724892_9ccf44dce3$17(Audioplayer_1590724892_9ccf44dce3 audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1590724892_9ccf44dce3.clearTrackState(this.player);
        this.player.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and genre as empty strings. The title and path
        // always come from the item, and the comment is always empty.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoGenre = trackInfo.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoPath = this.item.url;
        Audioplayer_1590724892_9ccf44dce3.refreshTrackView(this.player);
        // infoReady is set after the fields are filled and refreshed, and before prepareDisplay
        // runs.
        this.player.infoReady = true;
        Audioplayer_1590724892_9ccf44dce3.prepareDisplay(this.player);
        this.player.showDialog(2);
    }
}
