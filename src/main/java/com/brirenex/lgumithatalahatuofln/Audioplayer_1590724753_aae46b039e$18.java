/*
 * Shows the same fields as the track-info callback, but only the item's title and path are filled,
 * and artist, album, year and comment are left empty. Unlike that callback, it sets trackInfoShown
 * before filling the fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724753_aae46b039e$18 implements Runnable {
    final Audioplayer_1590724753_aae46b039e this$0;
    final AudioItem val$item;

    Audioplayer_1590724753_aae46b039e$18(Audioplayer_1590724753_aae46b039e this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1590724753_aae46b039e.access$5300(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1590724753_aae46b039e.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = val$item.url;
        Audioplayer_1590724753_aae46b039e.access$5100(this$0);
        this$0.showDialog(2);
    }
}
