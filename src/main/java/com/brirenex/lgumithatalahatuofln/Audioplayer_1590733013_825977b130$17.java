/*
 * Track-info callback that fills the outer activity's info fields for one AudioItem, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item. Artist, album and
 * genre come from the TrackInfo, or become empty strings when it is null, and the comment is
 * always cleared.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733013_825977b130$17 implements TrackInfoCallback {

    final Audioplayer_1590733013_825977b130 outer;

    final AudioItem item;

    Audioplayer_1590733013_825977b130$17(Audioplayer_1590733013_825977b130 outer,
            AudioItem audioitem) {

        this.outer = outer;
        this.item = audioitem;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {

        outer.removeDialog(3);
        Audioplayer_1590733013_825977b130.access$5300(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null) {

            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        }
        else {

            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1590733013_825977b130.access$5100(outer);
        outer.infoDialogChanged = true;
        Audioplayer_1590733013_825977b130.access$5500(outer);
        outer.showDialog(2);
    }
}
