/*
 * Runnable that fills the activity's info fields from the AudioItem alone, then replaces dialog 3
 * with dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732145_4d6cb21f02$18 implements Runnable {
    final Audioplayer_1590732145_4d6cb21f02 activity;
    final AudioItem item;

    Audioplayer_1590732145_4d6cb21f02$18(Audioplayer_1590732145_4d6cb21f02 activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1590732145_4d6cb21f02.access$5300(this.activity);
        // Unlike the TrackInfoCallback path, the flag and access$5500 come before the fields are
        // filled, and artist, album, genre and comment are always empty here.
        activity.trackInfoAvailable = true;
        Audioplayer_1590732145_4d6cb21f02.access$5500(this.activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1590732145_4d6cb21f02.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
