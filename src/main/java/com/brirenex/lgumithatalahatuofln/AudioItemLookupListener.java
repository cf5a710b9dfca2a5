/*
 * Bridges a Downloader lookup for one AudioItem back to the player: a loaded result goes with the
 * item to access$3300, and some errors leave their message in lookupErrorMessage.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioItemLookupListener implements Downloader.LoadCallback {
    final Audioplayer_1590727848_2ecaf70ddc outer;
    final AudioItem item;
    
    AudioItemLookupListener(final Audioplayer_1590727848_2ecaf70ddc audioplayer, final AudioItem audioitem) {
        this.outer = audioplayer;
        this.item = audioitem;
    }
    
    @Override
    public final void onLoaded(final LoadResult lookupresult) {
        Audioplayer_1590727848_2ecaf70ddc.access$3300(this.outer, this.item, lookupresult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep the message; any other code is dropped without effect.
        if (code == -3 || code == -1) {
            this.outer.lookupErrorMessage = message;
        }
    }
}
