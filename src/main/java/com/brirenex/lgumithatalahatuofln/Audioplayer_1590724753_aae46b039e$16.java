/*
 * Callback for one Downloader load of an audio item. A successful result is handed, together with
 * that item, to a method of the enclosing player.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724753_aae46b039e$16 implements Downloader.LoadCallback {
    final Audioplayer_1590724753_aae46b039e this$0;
    final AudioItem val$item;

    Audioplayer_1590724753_aae46b039e$16(Audioplayer_1590724753_aae46b039e this$0, AudioItem item) {
        this.this$0 = this$0;
        val$item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590724753_aae46b039e.access$3300(this$0, val$item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only error codes -1 and -3 store the message on the player; any other code is ignored
        // and leaves lookupMessage unchanged.
        if ((code == -3) || (code == -1)) {
            this$0.lookupMessage = message;
        }
    }
}
