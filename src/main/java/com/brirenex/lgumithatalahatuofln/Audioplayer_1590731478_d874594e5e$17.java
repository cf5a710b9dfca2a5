/*
 * Fills the player's track-info fields from the item and the lookup result, using empty strings
 * when the result is null, and then shows dialog 2 in place of dialog 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731478_d874594e5e$17 implements TrackInfoCallback {

    final Audioplayer_1590731478_d874594e5e player;
    final AudioItem item;

    Audioplayer_1590731478_d874594e5e$17(Audioplayer_1590731478_d874594e5e audioplayer_1590731478_d874594e5e,
                                         AudioItem item) {
        this.player = audioplayer_1590731478_d874594e5e;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1590731478_d874594e5e.access$5300(player);
        // The title and URL always come from the item itself; only the artist, album and year
        // depend on trackInfo.
        player.infoTitle = item.title;

        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1590731478_d874594e5e.access$5100(player);
        player.trackInfoShown = true;
        Audioplayer_1590731478_d874594e5e.access$5500(player);
        // Every info field is assigned before showDialog is called, so the fields hold this item's
        // values by the time the dialog is shown.
        player.showDialog(2);
    }
}
