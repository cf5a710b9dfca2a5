/*
 * Fallback that fills the activity's info fields with only the item's title and URL, then shows
 * dialog 2 after removing dialog 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731247_887241db5a$18 implements Runnable {
    final Audioplayer_1590731247_887241db5a this$0;
    final AudioItem val$forumItem;

    Audioplayer_1590731247_887241db5a$18(Audioplayer_1590731247_887241db5a paramForumActivity, AudioItem paramForumItem) {
        this$0 = paramForumActivity;
        val$forumItem = paramForumItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1590731247_887241db5a.access$5300(this$0);
        // Unlike the track-info callback, trackInfoShown is set and the activity notified before
        // the info fields are filled.
        this$0.trackInfoShown = true;
        Audioplayer_1590731247_887241db5a.access$5500(this$0);
        this$0.infoTitle = this.val$forumItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoExtra = "";
        this$0.infoUrl = this.val$forumItem.url;
        Audioplayer_1590731247_887241db5a.access$5100(this$0);
        this$0.showDialog(2);
    }
}
