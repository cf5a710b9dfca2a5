/*
 * Track-info callback for one AudioItem that fills the activity's info fields from the item and
 * the returned track info, then shows dialog 2 after removing dialog 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731247_887241db5a$17 implements TrackInfoCallback {
    final Audioplayer_1590731247_887241db5a this$0;
    final AudioItem val$forumItem;

    Audioplayer_1590731247_887241db5a$17(Audioplayer_1590731247_887241db5a paramForumActivity, AudioItem paramForumItem) {
        this$0 = paramForumActivity;
        val$forumItem = paramForumItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1590731247_887241db5a.access$5300(this$0);

        this$0.infoTitle = this.val$forumItem.title;

        // When no track info arrives, artist, album and genre become empty strings, so the dialog
        // shows only the title and URL.
        if (paramTrackInfo != null) {
            this$0.infoArtist = paramTrackInfo.artist;
            this$0.infoAlbum = paramTrackInfo.album;
            this$0.infoGenre = paramTrackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoExtra = "";
        this$0.infoUrl = this.val$forumItem.url;
        // The info fields are all set before these activity calls and before showDialog(2), so the
        // dialog is built from the new values.
        Audioplayer_1590731247_887241db5a.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1590731247_887241db5a.access$5500(this$0);
        this$0.showDialog(2);
    }
}
