/*
 * Callback for loading one audio item: a result is passed to the outer activity's access$3300
 * together with the item, and an error message is kept in lastErrorMessage for some error codes.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731849_6e6b9629a7$16 implements Downloader.LoadCallback {
    final Audioplayer_1590731849_6e6b9629a7 outer;
    final AudioItem item;

    Audioplayer_1590731849_6e6b9629a7$16(Audioplayer_1590731849_6e6b9629a7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1590731849_6e6b9629a7.access$3300(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Code -3 falls through to the -1 case; any other code leaves lastErrorMessage unchanged.
        switch (code) {
            case -3:
            case -1: {
                this.outer.lastErrorMessage = message;
            }
        }
    }
}
