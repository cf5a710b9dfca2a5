/*
 * Download callback for one audio item: a loaded result is passed with that item to access$3300 on
 * the player, and on error the message is kept in loadMessage only for codes -3 and -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590726975_e64e87a0f0$16
    implements Downloader.LoadCallback {

    @Override
    public final void onLoaded(LoadResult loadresult) {
        Audioplayer_1590726975_e64e87a0f0.access$3300(this$0, audioItem, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Any other code leaves loadMessage unchanged.
        if (i == -3 || i == -1)
            this$0.loadMessage = s;
    }

    final Audioplayer_1590726975_e64e87a0f0 this$0;
    final AudioItem audioItem;

    Audioplayer_1590726975_e64e87a0f0$16(Audioplayer_1590726975_e64e87a0f0 audioplayer_1590726975_e64e87a0f0, AudioItem audioitem) {
        this$0 = audioplayer_1590726975_e64e87a0f0;
        audioItem = audioitem;
    }
}
