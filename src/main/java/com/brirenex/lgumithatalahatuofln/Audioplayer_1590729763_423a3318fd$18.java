/*
 * Runnable that shows the info dialog for one item without track details: it removes dialog 3,
 * fills the info fields with the item's title and URL, and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729763_423a3318fd$18 implements Runnable {
    final Audioplayer_1590729763_423a3318fd activity;
    final AudioItem item;

    Audioplayer_1590729763_423a3318fd$18(Audioplayer_1590729763_423a3318fd audioplayer_1590729763_423a3318fd, AudioItem audioItem) {
        this.activity = audioplayer_1590729763_423a3318fd;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1590729763_423a3318fd.access$5300(this.activity);
        this.activity.infoReady = true;
        Audioplayer_1590729763_423a3318fd.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        // These are the same blank values the track-info callback uses when it receives null info.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        Audioplayer_1590729763_423a3318fd.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
