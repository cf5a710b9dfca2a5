/*
 * Track-info callback that fills the player's info fields for one audio item, runs access$5300,
 * access$5100 and access$5500 around that, and then swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726975_e64e87a0f0$17
    implements TrackInfoCallback {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1590726975_e64e87a0f0.access$5300(this$0);
        this$0.infoTitle = audioItem.title;
        // A null trackinfo still opens the dialog, with blank artist, album and genre, while title
        // and URL always come from the audio item.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is cleared in both cases.
        this$0.infoComment = "";
        this$0.infoUrl = audioItem.url;
        Audioplayer_1590726975_e64e87a0f0.access$5100(this$0);
        this$0.infoShown = true;
        Audioplayer_1590726975_e64e87a0f0.access$5500(this$0);
        this$0.showDialog(2);
    }

    final Audioplayer_1590726975_e64e87a0f0 this$0;
    final AudioItem audioItem;

    Audioplayer_1590726975_e64e87a0f0$17(Audioplayer_1590726975_e64e87a0f0 audioplayer_1590726975_e64e87a0f0, AudioItem audioitem) {
        this$0 = audioplayer_1590726975_e64e87a0f0;
        audioItem = audioitem;
    }
}
