/*
 * Receives track info for one AudioItem, fills the activity's info fields from it and the item,
 * then replaces dialog 3 with dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732145_4d6cb21f02$17 implements TrackInfoCallback {
    final Audioplayer_1590732145_4d6cb21f02 activity;
    final AudioItem item;

    Audioplayer_1590732145_4d6cb21f02$17(Audioplayer_1590732145_4d6cb21f02 activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1590732145_4d6cb21f02.access$5300(this.activity);
        activity.infoTitle = item.title;
        // A null info still opens the dialog: artist, album and genre become empty strings, while
        // title and description always come from the item.
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1590732145_4d6cb21f02.access$5100(this.activity);
        // The flag is set only after every info field is filled and access$5100 has run.
        activity.trackInfoAvailable = true;
        Audioplayer_1590732145_4d6cb21f02.access$5500(this.activity);
        activity.showDialog(2);
    }
}
