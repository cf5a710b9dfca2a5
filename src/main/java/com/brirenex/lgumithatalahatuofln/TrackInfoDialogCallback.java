/*
 * Receives looked-up TrackInfo for one AudioItem and loads the player's info fields, with title
 * and description from the item and artist, album and genre from the track, then swaps dialog 3
 * for dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoDialogCallback implements TrackInfoCallback {
    final Audioplayer_1590727848_2ecaf70ddc outer;
    final AudioItem item;
    
    TrackInfoDialogCallback(final Audioplayer_1590727848_2ecaf70ddc mediaplayer, final AudioItem audioitem) {
        this.outer = mediaplayer;
        this.item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo track) {
        this.outer.removeDialog(3);
        Audioplayer_1590727848_2ecaf70ddc.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null track blanks the three track fields instead of failing; the comment field is
        // blank either way.
        if (track != null) {
            this.outer.infoArtist = track.artist;
            this.outer.infoAlbum = track.album;
            this.outer.infoGenre = track.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1590727848_2ecaf70ddc.access$5100(this.outer);
        this.outer.trackInfoShown = true;
        Audioplayer_1590727848_2ecaf70ddc.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
