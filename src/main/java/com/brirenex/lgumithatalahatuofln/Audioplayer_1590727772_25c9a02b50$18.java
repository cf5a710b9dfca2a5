/*
 * Runnable that shows the info dialog for one item with only its title and location, leaving
 * artist, album, year and comment empty; it closes dialog 3 first and opens dialog 2 last.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727772_25c9a02b50$18
        implements Runnable {
    final Audioplayer_1590727772_25c9a02b50 owner;
    final AudioItem item;

    Audioplayer_1590727772_25c9a02b50$18(
            final Audioplayer_1590727772_25c9a02b50 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1590727772_25c9a02b50
                .access$5300(owner);
        owner.showingTrackInfo = true;
        // This runs before the info fields are filled, unlike the TrackInfoListener variant.
        Audioplayer_1590727772_25c9a02b50
                .access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.url;
        // access$5100 runs only after all six info fields have been set.
        Audioplayer_1590727772_25c9a02b50
                .access$5100(owner);
        owner.showDialog(2);
    }
}
