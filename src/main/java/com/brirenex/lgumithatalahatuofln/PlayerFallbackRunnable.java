/*
 * Fills the player's track info from the AudioItem alone, using its title and URL and blanking
 * artist, album, year and comment, then closes dialog 3 and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerFallbackRunnable
implements Runnable {


    final Audioplayer_1600906134_a5d1300157 player;
    final AudioItem item;


    PlayerFallbackRunnable (final Audioplayer_1600906134_a5d1300157 paramAudioplayer, final AudioItem paramAudioItem) {
        super ();

        this.player   = paramAudioplayer;
        this.item 	= paramAudioItem;

        return;
    }



    @Override
    public final void run () {
        this.player.removeDialog (3);
        this.player.cancelTrackInfoTimeout();
        this.player.releaseTrackInfoLoader();
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.url;
        // All fields are assigned before updateTrackInfo runs and trackInfoAvailable is set, and
        // the dialog is shown last.
        this.player.updateTrackInfo();
        this.player.trackInfoAvailable = true;
        this.player.showDialog(2);
    }
}
