/*
 * Callback for a Downloader lookup of one audio item. A result is passed to the activity together
 * with the item; on error, only codes -3 and -1 store the message in the activity's lookupError.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729763_423a3318fd$16 implements Downloader.LoadCallback {
    final Audioplayer_1590729763_423a3318fd activity;
    final AudioItem item;

    Audioplayer_1590729763_423a3318fd$16(Audioplayer_1590729763_423a3318fd audioplayer_1590729763_423a3318fd, AudioItem audioItem) {
        this.activity = audioplayer_1590729763_423a3318fd;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult lookupResult) {
        Audioplayer_1590729763_423a3318fd.access$3300(this.activity, this.item, lookupResult);
    }

    @Override
    public final void onError(String str, int i) {
        // Any other error code is ignored, and lookupError keeps its previous value.
        if (i == -3 || i == -1) {
            this.activity.lookupError = str;
        }
    }
}
