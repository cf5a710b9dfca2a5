/*
 * Passes the outcome of a track download for one AudioItem back to the player: a result goes to
 * onTrackLoaded with the item attached, and an error may leave its message on the player.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerTrackLoadListener
implements Downloader.LoadCallback
{


    final Audioplayer_1600906134_a5d1300157 player;
    final AudioItem item;


    PlayerTrackLoadListener(final Audioplayer_1600906134_a5d1300157 paramAudioplayer, final AudioItem paramAudioItem) {
        super();

        this.player   = paramAudioplayer;
        this.item     = paramAudioItem;

        return;
    }


    @Override
    public final void onLoaded (final LoadResult paramLoadResult) {
        this.player.onTrackLoaded(this.item, paramLoadResult);

        return;
    }

    @Override
    public final void onError (final String paramString, final int paramInteger) {
        // Only these error codes carry a message to keep
        if (paramInteger == -3 || paramInteger == -1) {
            this.player.errorMessage = paramString;
        }
    }
}
