/*
 * Stores one screen's track info strings and a flag, and provides static helpers that take the
 * screen as a parameter and call its inherited methods, so its helper classes can drive it. Each
 * create override returns a new helper bound to this screen, and all but the failure helper also
 * keep the item.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590732659_739406dca8 extends PlayerScreenActivity {

    String lookupError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    boolean showingTrackInfo;

    static void access$3300(Audioplayer_1590732659_739406dca8 screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590732659_739406dca8 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590732659_739406dca8 screen) {
        // trackLocation fills the sixth slot; fields are read when called, so assign them first or
        // nulls are passed.
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackComment, screen.trackLocation);
    }

    static void access$5500(Audioplayer_1590732659_739406dca8 screen) {
        // showingTrackInfo is false until a helper sets it.
        screen.setControlsVisible(screen.showingTrackInfo);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590732659_739406dca8$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590732659_739406dca8$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590732659_739406dca8$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The failure helper keeps only the screen.
        return new Audioplayer_1590732659_739406dca8$19(this);
    }
}
