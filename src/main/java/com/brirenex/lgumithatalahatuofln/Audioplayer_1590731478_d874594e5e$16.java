/*
 * Callback for one item's load request that passes a successful result, along with that item, back
 * to the player object it was created for.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731478_d874594e5e$16 implements Downloader.LoadCallback {

    final Audioplayer_1590731478_d874594e5e player;
    final AudioItem item;

    Audioplayer_1590731478_d874594e5e$16(Audioplayer_1590731478_d874594e5e audioplayer_1590731478_d874594e5e,
                                         AudioItem item) {
        this.player = audioplayer_1590731478_d874594e5e;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590731478_d874594e5e.access$3300(player, item, result);
    }

    @Override
    public final void onError(String error, int result) {
        // Only result codes -3 and -1 record the error text on the player; every other code is
        // ignored.
        if (result == -3 || result == -1) {
            player.errorMessage = error;
        }
    }
}
