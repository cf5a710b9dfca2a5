/*
 * Runnable that replaces dialog 3 with dialog 2 for one audio item, filling only the title and URL
 * and blanking the other info fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726975_e64e87a0f0$18
    implements Runnable {

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1590726975_e64e87a0f0.access$5300(this$0);
        // Unlike the track-info callback, infoShown and access$5500 come before the fields are
        // filled; access$5100 still runs after them, just before showDialog.
        this$0.infoShown = true;
        Audioplayer_1590726975_e64e87a0f0.access$5500(this$0);
        this$0.infoTitle = audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = audioItem.url;
        Audioplayer_1590726975_e64e87a0f0.access$5100(this$0);
        this$0.showDialog(2);
    }

    final Audioplayer_1590726975_e64e87a0f0 this$0;
    final AudioItem audioItem;

    Audioplayer_1590726975_e64e87a0f0$18(Audioplayer_1590726975_e64e87a0f0 audioplayer_1590726975_e64e87a0f0, AudioItem audioitem) {
        this$0 = audioplayer_1590726975_e64e87a0f0;
        audioItem = audioitem;
    }
}
