/*
 * Callback for one activity and audio item. A successful load is passed on with the item to the
 * activity. An error only records its message in the activity's lastErrorMessage, and only for
 * codes -3 and -1; other codes are ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732002_d797d1e42c$16 implements Downloader.LoadCallback {
    final Audioplayer_1590732002_d797d1e42c activity;
    final AudioItem item;

    Audioplayer_1590732002_d797d1e42c$16(Audioplayer_1590732002_d797d1e42c owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult) {
        Audioplayer_1590732002_d797d1e42c.access$3300(activity, item, loadresult);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            activity.lastErrorMessage = message;
        }
    }
}
