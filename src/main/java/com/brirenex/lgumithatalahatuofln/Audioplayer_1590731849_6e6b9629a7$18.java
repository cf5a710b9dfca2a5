/*
 * Fallback that removes dialog 3 and opens dialog 2 showing only the item's title and URL, with
 * album, artist, genre and comment cleared.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731849_6e6b9629a7$18 implements Runnable {
    final Audioplayer_1590731849_6e6b9629a7 outer;
    final AudioItem item;

    Audioplayer_1590731849_6e6b9629a7$18(Audioplayer_1590731849_6e6b9629a7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1590731849_6e6b9629a7.access$5300(this.outer);
        // Unlike the TrackInfo callback, this sets the flag and calls access$5500 before the info
        // fields are filled, and access$5100 after them.
        this.outer.trackInfoShown = true;
        Audioplayer_1590731849_6e6b9629a7.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoAlbum = "";
        this.outer.infoArtist = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.url;
        Audioplayer_1590731849_6e6b9629a7.access$5100(this.outer);
        this.outer.showDialog(2);
    }
}
