/*
 * Receives track details for one AudioItem and fills the player's info fields, taking title and
 * source from the item and artist, album and year from trackInfo, or empty strings when it is
 * null. It closes dialog 3, applies the fields, marks them ready and refreshes the views, then
 * opens dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724669_b83e4111df$17 implements TrackInfoCallback {
    final Audioplayer_1590724669_b83e4111df player;
    final AudioItem item;

    Audioplayer_1590724669_b83e4111df$17(com.brirenex.lgumithatalahatuofln. Audioplayer_1590724669_b83e4111df player, com.brirenex.lgumithatalahatuofln. AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.infoTitle = this.item.title;
        if(trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        player.infoComment = "";
        player.infoSource = this.item.url;
        player.applyTrackInfo();
        // Set after applyTrackInfo and before refreshViews, so the refresh sees ready data.
        player.trackInfoReady = true;
        player.refreshViews();
        player.showDialog(2);
    }
}
