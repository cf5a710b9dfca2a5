/*
 * Fills the player's track-info fields for one audio item once its track info arrives, then swaps
 * one managed dialog for another to show them.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724753_aae46b039e$17 implements TrackInfoCallback {
    final Audioplayer_1590724753_aae46b039e this$0;
    final AudioItem val$item;

    Audioplayer_1590724753_aae46b039e$17(Audioplayer_1590724753_aae46b039e this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);
        Audioplayer_1590724753_aae46b039e.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null info still leads to the dialog, with artist, album and year set to empty strings.
        // Title and path always come from the item itself, and the comment is always cleared.
        if (info != null) {
            this$0.infoArtist = info.artist;
            this$0.infoAlbum = info.album;
            this$0.infoYear = info.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$item.url;
        Audioplayer_1590724753_aae46b039e.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1590724753_aae46b039e.access$5500(this$0);
        this$0.showDialog(2);
    }
}
