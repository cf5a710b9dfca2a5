/*
 * Shows dialog 2 for an item with only its title and URL filled, and every other track field set
 * to an empty string.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732735_560903d040$18 implements Runnable {
    final Audioplayer_1590732735_560903d040 outer;
    final AudioItem item;

    Audioplayer_1590732735_560903d040$18(Audioplayer_1590732735_560903d040 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1590732735_560903d040.clearTrackDialog(outer);
        // Here infoReady and resetTrackFields come first, so the field assignments below are made
        // after resetTrackFields returns.
        outer.infoReady = true;
        Audioplayer_1590732735_560903d040.resetTrackFields(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackExtra = "";
        outer.trackUrl = item.url;
        Audioplayer_1590732735_560903d040.showTrackInfo(outer);
        outer.showDialog(2);
    }
}
