/*
 * Fills the player's info fields for one AudioItem with no track details. The title and path come
 * from the item, and artist, album, year and comment are empty strings. It then removes dialog 3,
 * sets trackInfoShown and shows dialog 2, like the track-info callback does with no data.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731934_03813a0a11$18 implements Runnable {
    final Audioplayer_1590731934_03813a0a11 this$0;
    final AudioItem val$item;

    Audioplayer_1590731934_03813a0a11$18(Audioplayer_1590731934_03813a0a11 audioplayer_1590731934_03813a0a11, AudioItem audioItem) {
        this.this$0 = audioplayer_1590731934_03813a0a11;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1590731934_03813a0a11.access$5300(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1590731934_03813a0a11.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.url;
        Audioplayer_1590731934_03813a0a11.access$5100(this.this$0);
        this.this$0.showDialog(2);
    }
}
