/*
 * Callback that passes a finished load to its owner's access$3300 together with the item it was
 * created for, and records some error messages on the owner.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727772_25c9a02b50$16
        implements Downloader.LoadCallback {
    final Audioplayer_1590727772_25c9a02b50 owner;
    final AudioItem item;

    Audioplayer_1590727772_25c9a02b50$16(
            final Audioplayer_1590727772_25c9a02b50 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        Audioplayer_1590727772_25c9a02b50
                .access$3300(owner, item, result);
    }

    @Override
    public final void onError(final String message, final int messageType) {
        // Only message types -3 and -1 are stored in loadErrorMessage; every other error is
        // ignored.
        if (messageType != -3 && messageType != -1) {
            return;
        }
        owner.loadErrorMessage = message;
    }
}
