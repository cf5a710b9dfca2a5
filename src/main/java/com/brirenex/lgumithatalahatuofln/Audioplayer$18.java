package com.brirenex.lgumithatalahatuofln;

final class Audioplayer$18 implements Runnable {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$18(Audioplayer player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * The same as the track-info callback with no info, except that updateControls runs before
     * the fields are filled.
     */
    @Override
    public final void run() {
        player.removeDialog(3);
        player.stopLoading();
        player.showControls = true;
        player.updateControls();
        player.itemTitle = item.title;
        player.infoAlbum = player.infoArtist = player.infoTitle = player.trackName = "";
        player.dlUrl = item.url;
        player.updateTrackInfo();
        player.showDialog(2);
    }
}
