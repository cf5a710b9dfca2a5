/*
 * Callback for one AudioItem's download: a successful result goes to the player's handleLoadResult
 * with that item, while error codes -3 and -1 record the failing file as the player's
 * failedSource; other error codes are ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724669_b83e4111df$16 implements Downloader.LoadCallback {
    final Audioplayer_1590724669_b83e4111df player;
    final AudioItem item;

    Audioplayer_1590724669_b83e4111df$16(com.brirenex.lgumithatalahatuofln. Audioplayer_1590724669_b83e4111df player, com.brirenex.lgumithatalahatuofln. AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        player.handleLoadResult(this.item, loadResult);
    }

    @Override
    public final void onError(String file, int error) {
        if((error == -3) || (error == -1)) {
            player.failedSource = file;
        }
    }
}
