/*
 * Builds the shared player screen's four callbacks, one for each stage of loading an item and its
 * track info. It also offers static helpers that let those callbacks call back into this screen.
 * The helpers read the fields below, so whatever a callback stores there is what setTrackInfo and
 * setControlsVisible receive.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen; its callbacks are AudioItemLookupListener, TrackInfoDialogCallback,
 * ShowAudioItemRunnable and UnableToGetTrackInfoRunnable.
 */
public class Audioplayer_1590727848_2ecaf70ddc extends PlayerScreenActivity {

    String lookupErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * This starts false, so setControlsVisible gets false until a callback sets it to true.
     */
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1590727848_2ecaf70ddc screen,
            AudioItem item, LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5100(Audioplayer_1590727848_2ecaf70ddc screen) {
        // The six fields go in the order title, artist, album, genre, comment, description. Any
        // field not yet set is passed as null.
        screen.setTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum,
                screen.infoGenre, screen.infoComment, screen.infoDescription);
    }

    static void access$5300(Audioplayer_1590727848_2ecaf70ddc screen) {
        screen.stopLoading();
    }

    static void access$5500(Audioplayer_1590727848_2ecaf70ddc screen) {
        screen.setControlsVisible(screen.trackInfoShown);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new AudioItemLookupListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoDialogCallback(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ShowAudioItemRunnable(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        // Unlike the other three factories, this one hands over only the screen and not the item.
        return new UnableToGetTrackInfoRunnable(this);
    }
}
