/*
 * Passes a finished download for one item on to the player; of the errors, only codes -3 and -1
 * keep their message on the player, and other codes are dropped.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer$16 implements Downloader.LoadCallback {
    final Audioplayer player;
    final AudioItem item;

    Audioplayer$16(Audioplayer player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult r) {
        player.onItemLoaded(item, r);
    }

    @Override
    public final void onError(String dlerrmsg, int errcode) {
        if (errcode == -3 || errcode == -1) {
            player.downloadErrorMessage = dlerrmsg;
        }
    }
}
