/*
 * Load callback created for one AudioItem that forwards a successful result, together with that
 * item, to the activity, and stores the error message on the activity for two specific codes.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731247_887241db5a$16 implements Downloader.LoadCallback {
    final Audioplayer_1590731247_887241db5a this$0;
    final AudioItem val$forumItem;

    Audioplayer_1590731247_887241db5a$16(Audioplayer_1590731247_887241db5a paramForumActivity, AudioItem paramForumItem) {
        this$0 = paramForumActivity;
        val$forumItem = paramForumItem;
    }

    @Override
    public final void onLoaded(LoadResult paramLoadResult) {
        // The activity receives both the item this callback was created for and the result.
        Audioplayer_1590731247_887241db5a.access$3300(this$0, val$forumItem, paramLoadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // only codes -3 and -1 keep their message
        if ((code == -3) || (code == -1)) {
            this$0.loadErrorMessage = message;
        }
    }
}
