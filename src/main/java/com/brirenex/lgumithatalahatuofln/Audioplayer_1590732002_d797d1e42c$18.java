/*
 * Carries out the same steps as the TrackInfo callback does for a null result: removes dialog 3,
 * blanks artist, title, album and comment, takes path and name from the item, and shows dialog 2.
 * Unlike the callback, it sets the ready flag and makes its follow-up call before filling the
 * fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732002_d797d1e42c$18 implements Runnable {
    final Audioplayer_1590732002_d797d1e42c activity;
    final AudioItem item;

    Audioplayer_1590732002_d797d1e42c$18(Audioplayer_1590732002_d797d1e42c owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1590732002_d797d1e42c.access$5300(activity);
        activity.trackInfoReady = true;
        Audioplayer_1590732002_d797d1e42c.access$5500(activity);
        activity.infoPath = item.url;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoName = item.title;
        Audioplayer_1590732002_d797d1e42c.access$5100(activity);
        activity.showDialog(2);
    }
}
