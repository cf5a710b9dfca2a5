/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the captured audio item's title and
 * location, with every other track field blanked.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726906_ce5ffd72cf$18 implements Runnable {
    final Audioplayer_1590726906_ce5ffd72cf this$0;
    final AudioItem val$audioItem;

    Audioplayer_1590726906_ce5ffd72cf$18(final Audioplayer_1590726906_ce5ffd72cf this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1590726906_ce5ffd72cf.access$5300(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1590726906_ce5ffd72cf.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$audioItem.title;
        // These blanks match the null-TrackInfo case of the callback, so neither path leaves an
        // earlier track's artist, album or genre behind.
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$audioItem.url;
        Audioplayer_1590726906_ce5ffd72cf.access$5100(this.this$0);
        this.this$0.showDialog(2);
    }
}
