/*
 * A Runnable for the same player and item that fills the fields as a null track info would, taking
 * only the title and url from the item, then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727290_ac84b9fa21$18 implements Runnable {
    final com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 this$0
            /* synthetic */;
    final AudioItem val$item
            /* synthetic */;

    Audioplayer_1590727290_ac84b9fa21$18(com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 audioplayer, AudioItem AudioItem) {
        this.this$0
                = audioplayer;
        this.val$item
                = AudioItem;
    }

    @Override
    public final void run() {
        this$0
                .removeDialog(3);
        Audioplayer_1590727290_ac84b9fa21
                .access$5300(this$0);
        // Unlike the track-info callback, this sets infoLoaded and calls access$5500 before
        // filling the fields; access$5100 still runs after path is set.
        this$0
                .infoLoaded = true;
        Audioplayer_1590727290_ac84b9fa21
                .access$5500(this$0);
        this$0
                .title = val$item.title;
        this$0
                .artist = "";
        this$0
                .album = "";
        this$0
                .genre = "";
        this$0
                .label = "";
        this$0
                .path = val$item.url;
        Audioplayer_1590727290_ac84b9fa21
                .access$5100(this$0);
        this$0
                .showDialog(2);
    }
}
