/*
 * Load callback tied to one player and one item: a finished load is passed on to onTrackLoaded,
 * and an error records its message on the player, but only for error codes -3 and -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732735_560903d040$16 implements Downloader.LoadCallback {
    final Audioplayer_1590732735_560903d040 outer;
    final AudioItem item;

    Audioplayer_1590732735_560903d040$16(Audioplayer_1590732735_560903d040 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590732735_560903d040.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onError(String message, int errorId) {
        if (errorId == -3 || errorId == -1) {
            outer.lastErrorMessage = message;
        }
    }
}
