/*
 * Callback for a Downloader load of one AudioItem; a result goes, with the activity and item, to
 * the activity's access$3300, while errors only ever touch lookupErrorMessage.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732145_4d6cb21f02$16 implements Downloader.LoadCallback {
    final Audioplayer_1590732145_4d6cb21f02 activity;
    final AudioItem item;

    Audioplayer_1590732145_4d6cb21f02$16(Audioplayer_1590732145_4d6cb21f02 activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590732145_4d6cb21f02.access$3300(this.activity, this.item, result);
    }

    @Override
    public final void onError(String reason, int code) {
        // Only codes -3 and -1 store the reason; any other code is ignored, so an earlier message
        // stays in place.
        if (code == -3
            || code == -1)
            this.activity.lookupErrorMessage = reason;
    }
}
