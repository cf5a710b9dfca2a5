/*
 * Shows dialog 2 for one AudioItem with only its title and path, after dismissing dialog 3 and
 * clearing the track state; artist, album, genre and comment are all blank.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724892_9ccf44dce3$18
implements Runnable {
    final Audioplayer_1590724892_9ccf44dce3 player;
    final AudioItem item;

    Audioplayer_1590724892_9ccf44dce3$18(Audioplayer_1590724892_9ccf44dce3 audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1590724892_9ccf44dce3.clearTrackState(this.player);
        // Here infoReady and prepareDisplay come before the fields are set, which is the reverse
        // of the order in the track-info callback.
        this.player.infoReady = true;
        Audioplayer_1590724892_9ccf44dce3.prepareDisplay(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.url;
        Audioplayer_1590724892_9ccf44dce3.refreshTrackView(this.player);
        this.player.showDialog(2);
    }
}
