/*
 * Four inherited PlayerScreenActivity calls are reached through static helpers that take the
 * screen as their first argument. Each factory override hands this screen, and for three of them
 * the item, to a new callback object. The helpers that show info and set control visibility read
 * the screen's fields at call time, so those fields must be filled first.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: its callbacks fill its own track info fields.
 */
public class Audioplayer_1590733013_825977b130 extends PlayerScreenActivity {

    String lastLoadMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean infoDialogChanged;

    /**
     * Being static, these helpers need the screen passed in explicitly, and they act on that
     * instance rather than on any current one.
     */
    static void access$3300(Audioplayer_1590733013_825977b130 screen, AudioItem item,
            LoadResult r) {
        screen.onItemLoaded(item, r);
    }

    static void access$5300(Audioplayer_1590733013_825977b130 screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590733013_825977b130 screen) {
        // The fields go in as title, artist, album, genre, comment, description, which must match
        // setTrackInfo's parameter order. Any field not yet assigned is null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoDescription);
    }

    static void access$5500(Audioplayer_1590733013_825977b130 screen) {
        screen.setControlsVisible(screen.infoDialogChanged);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1590733013_825977b130$16(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590733013_825977b130$17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590733013_825977b130$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // The item argument is dropped; the runnable is built from the screen alone.
        return new Audioplayer_1590733013_825977b130$19(this);
    }
}
