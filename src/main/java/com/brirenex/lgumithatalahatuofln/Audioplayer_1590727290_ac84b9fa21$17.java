/*
 * When track info arrives for an AudioItem, this callback removes dialog 3 and fills the player's
 * title, artist, album, genre, label and path fields. It then marks the info as loaded and shows
 * dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727290_ac84b9fa21$17 implements TrackInfoCallback {
    final com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 this$0
            /* synthetic */;
    final AudioItem val$item
            /* synthetic */;

    Audioplayer_1590727290_ac84b9fa21$17(com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 audioplayer, AudioItem AudioItem) {
        this.this$0
                = audioplayer;
        this.val$item
                = AudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0
                .removeDialog(3);
        Audioplayer_1590727290_ac84b9fa21
                .access$5300(this$0);
        this$0
                .title = val$item.title;
        // A null trackInfo leaves artist, album and genre as empty strings instead of null, while
        // title and path still come from the item.
        if (trackInfo != null) {
            this$0
                    .artist = trackInfo.artist;
            this$0
                    .album = trackInfo.album;
            this$0
                    .genre = trackInfo.genre;
        } else {
            this$0
                    .artist = "";
            this$0
                    .album = "";
            this$0
                    .genre = "";
        }
        this$0
                .label = "";
        this$0
                .path = val$item.url;
        // access$5100 runs only after path is set, and access$5500 only after infoLoaded is true.
        Audioplayer_1590727290_ac84b9fa21
                .access$5100(this$0);
        this$0
                .infoLoaded = true;
        Audioplayer_1590727290_ac84b9fa21
                .access$5500(this$0);
        this$0
                .showDialog(2);
    }
}
