/*
 * Takes track info for the captured audio item, fills the outer activity's track fields, sets
 * trackInfoShown and shows dialog 2 after removing dialog 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726906_ce5ffd72cf$17 implements TrackInfoCallback {
    final Audioplayer_1590726906_ce5ffd72cf this$0;
    final AudioItem val$audioItem;

    Audioplayer_1590726906_ce5ffd72cf$17(final Audioplayer_1590726906_ce5ffd72cf this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo track_info) {
        this.this$0.removeDialog(3);
        Audioplayer_1590726906_ce5ffd72cf.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        // A null result still opens the dialog, with artist, album and genre left blank. The title
        // and location always come from the audio item.
        if (track_info != null) {
            this.this$0.trackArtist = track_info.artist;
            this.this$0.trackAlbum = track_info.album;
            this.this$0.trackGenre = track_info.genre;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        // The comment is cleared whatever the result.
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$audioItem.url;
        Audioplayer_1590726906_ce5ffd72cf.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1590726906_ce5ffd72cf.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
