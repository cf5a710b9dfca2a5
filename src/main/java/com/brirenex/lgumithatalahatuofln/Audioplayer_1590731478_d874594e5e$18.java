/*
 * Runnable that shows dialog 2 for the item with only its title and URL filled in, clearing the
 * other info fields and closing dialog 3 first.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731478_d874594e5e$18 implements Runnable {

    final Audioplayer_1590731478_d874594e5e player;
    final AudioItem item;

    Audioplayer_1590731478_d874594e5e$18(Audioplayer_1590731478_d874594e5e audioplayer_1590731478_d874594e5e,
                                         AudioItem item) {
        this.player = audioplayer_1590731478_d874594e5e;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1590731478_d874594e5e.access$5300(player);
        player.trackInfoShown = true;
        Audioplayer_1590731478_d874594e5e.access$5500(player);
        player.infoTitle = item.title;
        // The empty strings replace any values left over from an earlier track, so the dialog
        // cannot show another track's details.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1590731478_d874594e5e.access$5100(player);
        player.showDialog(2);
    }
}
