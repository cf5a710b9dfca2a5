/*
 * Launcher screen built on PlayerScreenActivity: its fields hold track text that updateTrackInfo
 * and updateControls push to the inherited views, and its overrides supply the load, track-info,
 * no-info and failure callbacks, each bound to this screen.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * The launcher screen.
 */
public class Audioplayer extends PlayerScreenActivity {

    String downloadErrorMessage;
    String itemTitle;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String trackName;
    String dlUrl;
    boolean showControls;

    /**
     * Reads the six fields when called, so they must be set first; downloadErrorMessage is not
     * among them.
     */
    void updateTrackInfo() {
        setTrackInfo(itemTitle, infoTitle, infoArtist, infoAlbum, trackName, dlUrl);
    }

    void updateControls() {
        setControlsVisible(showControls);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer$19(this);
    }
}
