/*
 * Callback for a Downloader load tied to one activity and AudioItem: a loaded result is passed
 * with both to handleLookupResult, and for error codes -3 and -1 the message is kept in
 * lookupErrorMessage.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724154_af4de19e14$16 implements Downloader.LoadCallback {
    final Audioplayer_1590724154_af4de19e14 activity;
    final AudioItem item;

    Audioplayer_1590724154_af4de19e14$16(Audioplayer_1590724154_af4de19e14 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590724154_af4de19e14.handleLookupResult(this.activity, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored and leaves lookupErrorMessage unchanged.
        switch (code) {
            case -3:
            case -1:
                this.activity.lookupErrorMessage = message;
                break;
        }
    }
}
