/*
 * Passes a download's loaded result for the captured audio item on to the outer activity, and on
 * failure records the error message only for error codes -3 and -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726906_ce5ffd72cf$16 implements Downloader.LoadCallback {
    final Audioplayer_1590726906_ce5ffd72cf this$0;
    final AudioItem val$audioItem;

    Audioplayer_1590726906_ce5ffd72cf$16(final Audioplayer_1590726906_ce5ffd72cf this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1590726906_ce5ffd72cf.access$3300(this.this$0, this.val$audioItem, loadResult);
    }

    @Override
    public final void onError(final String error_message, final int error_code) {
        // Any other code leaves loadErrorMessage unchanged.
        if (error_code == -3 || error_code == -1) {
            this.this$0.loadErrorMessage = error_message;
        }
    }
}
