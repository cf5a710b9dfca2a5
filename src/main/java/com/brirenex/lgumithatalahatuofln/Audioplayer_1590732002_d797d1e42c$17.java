/*
 * Fills the activity's track-info fields for one item from a TrackInfo result, then removes dialog
 * 3, marks the info ready and shows dialog 2. Path and name always come from the item, and the
 * comment is always blank.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732002_d797d1e42c$17 implements TrackInfoCallback {
    final Audioplayer_1590732002_d797d1e42c activity;
    final AudioItem item;

    Audioplayer_1590732002_d797d1e42c$17(Audioplayer_1590732002_d797d1e42c owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1590732002_d797d1e42c.access$5300(activity);
        activity.infoPath = item.url;
        // A null result still shows the dialog, with the artist, title and album left empty.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoTitle = trackinfo.title;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoName = item.title;
        Audioplayer_1590732002_d797d1e42c.access$5100(activity);
        activity.trackInfoReady = true;
        Audioplayer_1590732002_d797d1e42c.access$5500(activity);
        activity.showDialog(2);
    }
}
