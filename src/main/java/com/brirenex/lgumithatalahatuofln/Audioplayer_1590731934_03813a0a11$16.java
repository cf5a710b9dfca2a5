/*
 * Handles the result of loading one AudioItem: a successful result is passed to the player
 * together with that item, and certain errors leave their message on the player.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731934_03813a0a11$16 implements Downloader.LoadCallback {
    final Audioplayer_1590731934_03813a0a11 this$0;
    final AudioItem val$item;

    Audioplayer_1590731934_03813a0a11$16(Audioplayer_1590731934_03813a0a11 audioplayer_1590731934_03813a0a11, AudioItem audioItem) {
        this.this$0 = audioplayer_1590731934_03813a0a11;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1590731934_03813a0a11.access$3300(this.this$0, this.val$item, loadResult);
    }

    @Override
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 store the message; any other code is ignored.
        if (i == -3 || i == -1) {
            this.this$0.loadErrorMessage = str;
        }
    }
}
