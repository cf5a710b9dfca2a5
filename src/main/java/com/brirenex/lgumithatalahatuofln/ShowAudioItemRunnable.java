/*
 * Fills the player's info fields from an AudioItem alone, blanking artist, album, genre and
 * comment, then marks track info as shown and swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class ShowAudioItemRunnable implements Runnable {
    final Audioplayer_1590727848_2ecaf70ddc outer;
    final AudioItem item;
    
    ShowAudioItemRunnable(final Audioplayer_1590727848_2ecaf70ddc mediaplayer, final AudioItem audioitem) {
        this.outer = mediaplayer;
        this.item = audioitem;
    }
    
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1590727848_2ecaf70ddc.access$5300(this.outer);
        // Unlike TrackInfoDialogCallback, access$5500 runs here before the fields are filled
        // rather than after.
        Audioplayer_1590727848_2ecaf70ddc.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1590727848_2ecaf70ddc.access$5100(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}
