/*
 * Handles the track-info result for one item on the player. It closes dialog 3, stops loading,
 * sets the title and download URL, fills the info fields, refreshes the info and controls, and
 * then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer$17 implements TrackInfoCallback {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$17(Audioplayer player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        player.removeDialog(3);
        player.stopLoading();
        player.itemTitle = item.title;
        // A null result still shows the dialog, with all three info fields set to empty strings.
        if (ti != null) {
            player.infoTitle = ti.title;
            player.infoArtist = ti.artist;
            player.infoAlbum = ti.album;
        } else {
            player.infoTitle = "";
            player.infoArtist = "";
            player.infoAlbum = "";
        }
        player.trackName = "";
        player.dlUrl = item.url;
        player.updateTrackInfo();
        player.showControls = true;
        player.updateControls();
        player.showDialog(2);
    }
}
