/*
 * Supplies the shared player flow with its four callbacks, each built with this screen. It also
 * gives static helpers through which code holding a screen can pass on a load result, stop
 * loading, push the stored track fields to the info dialog, or set the controls' visibility from
 * trackInfoDialogShown.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class PlayerActivity extends PlayerScreenActivity {

    String loadErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoDialogShown;

    /**
     * Hands a Downloader's answer to the shared result method, which posts this screen's failure,
     * no-info or info callback.
     */
    static void access$3300(PlayerActivity screen, AudioItem item, LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(PlayerActivity screen) {
        screen.stopLoading();
    }

    /**
     * setTrackInfo drops null or empty fields, so a track with only a title gives one line.
     */
    static void access$5100(PlayerActivity screen) {
        screen.setTrackInfo(screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackGenre, screen.trackComment, screen.trackPath);
    }

    /**
     * The controls are visible exactly when trackInfoDialogShown is true.
     */
    static void access$5500(PlayerActivity screen) {
        screen.setControlsVisible(screen.trackInfoDialogShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new PlayerActivity$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new PlayerActivity$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new PlayerActivity$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Only the screen is passed on; this runnable does not get the item.
        return new PlayerActivity$19(this);
    }
}
