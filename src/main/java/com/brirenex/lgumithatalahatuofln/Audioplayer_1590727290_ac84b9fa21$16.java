/*
 * A Downloader.LoadCallback bound to a player instance and an AudioItem: a loaded result is passed
 * with the item to access$3300 on the player, and some errors store their message in the player's
 * errorMessage.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727290_ac84b9fa21$16 implements Downloader.LoadCallback {
    final com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 this$0
            /* synthetic */;
    final AudioItem val$item
            /* synthetic */;

    Audioplayer_1590727290_ac84b9fa21$16(com.brirenex.lgumithatalahatuofln.Audioplayer_1590727290_ac84b9fa21 audioplayer, AudioItem AudioItem) {
        this.this$0
                = audioplayer;
        this.val$item
                = AudioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590727290_ac84b9fa21
                .access$3300(this$0, val$item, result);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 record the message; any other code is ignored.
        if (i == -3) {
            this$0
                    .errorMessage = s;
            return;
        } else if (i == -1) {
            this$0
                    .errorMessage = s;
            return;
        }
    }
}
