/*
 * Binds a player and an AudioItem: a finished load goes to the player's static processLoadResult,
 * and some errors are kept in lastLoadError.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724892_9ccf44dce3$16
implements Downloader.LoadCallback {
    final Audioplayer_1590724892_9ccf44dce3 player;
    final AudioItem item;

    Audioplayer_1590724892_9ccf44dce3$16(Audioplayer_1590724892_9ccf44dce3 audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1590724892_9ccf44dce3.processLoadResult(this.player, this.item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message; any other code leaves lastLoadError unchanged.
        if (code == -3 || code == -1) {
            this.player.lastLoadError = message;
        }
    }
}
