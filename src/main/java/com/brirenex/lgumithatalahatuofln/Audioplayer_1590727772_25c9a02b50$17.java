/*
 * Handles track info for one item: it closes dialog 3, fills the owner's info fields from the item
 * and the result, and then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727772_25c9a02b50$17
        implements TrackInfoCallback {
    final Audioplayer_1590727772_25c9a02b50 owner;
    final AudioItem item;

    Audioplayer_1590727772_25c9a02b50$17(
            final Audioplayer_1590727772_25c9a02b50 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1590727772_25c9a02b50.access$5300(owner);
        owner.infoTitle = item.title;
        // A null result blanks artist, album and year, while the title and location still come
        // from the item.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.url;
        Audioplayer_1590727772_25c9a02b50
                .access$5100(owner);
        // Here the flag and access$5500 come after all info fields are filled and access$5100 has
        // run.
        owner.showingTrackInfo = true;
        Audioplayer_1590727772_25c9a02b50
                .access$5500(owner);
        owner.showDialog(2);
    }
}
