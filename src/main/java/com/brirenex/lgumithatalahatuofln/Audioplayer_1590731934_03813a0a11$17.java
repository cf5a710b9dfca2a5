/*
 * Receives track details for one AudioItem and fills the player's info fields, using blanks when
 * trackInfo is null. The title and path always come from the item, and the comment is always
 * cleared. It then removes dialog 3, sets trackInfoShown and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731934_03813a0a11$17 implements TrackInfoCallback {
    final Audioplayer_1590731934_03813a0a11 this$0;
    final AudioItem val$item;

    Audioplayer_1590731934_03813a0a11$17(Audioplayer_1590731934_03813a0a11 audioplayer_1590731934_03813a0a11, AudioItem audioItem) {
        this.this$0 = audioplayer_1590731934_03813a0a11;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1590731934_03813a0a11.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        // The comment is blanked whether or not track info was found.
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.url;
        Audioplayer_1590731934_03813a0a11.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1590731934_03813a0a11.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
