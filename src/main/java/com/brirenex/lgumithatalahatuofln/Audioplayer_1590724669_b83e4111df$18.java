/*
 * Fallback Runnable that shows dialog 2 for one AudioItem using only its title and url, with
 * artist, album, year and comment left empty. Because refreshViews runs right after
 * resetTrackInfo, the views show the reset values rather than these fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724669_b83e4111df$18 implements Runnable {
    final Audioplayer_1590724669_b83e4111df player;
    final AudioItem item;

    Audioplayer_1590724669_b83e4111df$18(com.brirenex.lgumithatalahatuofln. Audioplayer_1590724669_b83e4111df player, com.brirenex.lgumithatalahatuofln. AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackInfoReady = true;
        // This refresh runs before the fields are filled.
        player.refreshViews();
        player.infoTitle = this.item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoSource = this.item.url;
        player.applyTrackInfo();
        player.showDialog(2);
    }
}
