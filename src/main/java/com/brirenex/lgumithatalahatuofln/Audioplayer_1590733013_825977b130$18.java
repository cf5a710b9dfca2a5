/*
 * Runnable that shows dialog 2 for one AudioItem without track details: it takes the title and
 * description from the item and blanks every other info field. Unlike the TrackInfo callback, it
 * sets infoDialogChanged and calls access$5500 before filling the fields rather than after.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733013_825977b130$18 implements Runnable {

    final Audioplayer_1590733013_825977b130 outer;

    final AudioItem item;

    Audioplayer_1590733013_825977b130$18(Audioplayer_1590733013_825977b130 outer, 
            AudioItem audioitem) {

        this.outer = outer;
        this.item = audioitem;
    }


    @Override
    public final void run() {

        outer.removeDialog(3);
        Audioplayer_1590733013_825977b130.access$5300(outer);
        outer.infoDialogChanged = true;
        Audioplayer_1590733013_825977b130.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1590733013_825977b130.access$5100(outer);
        outer.showDialog(2);
    }
}
