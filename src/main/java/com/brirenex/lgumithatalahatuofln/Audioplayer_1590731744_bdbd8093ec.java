/*
 * Holds the track info that the $18 runnable fills when no info is available. It removes dialog 3,
 * sets trackInfoLoaded, calls access$5300 and access$5500, fills the fields from the item's title
 * and url with the rest blank, calls access$5100, then shows dialog 2. The $19 runnable removes
 * dialog 3 and shows a long toast.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * A player screen: the shared flow with its own track info fields.
 */
public class Audioplayer_1590731744_bdbd8093ec extends PlayerScreenActivity {

    String lookupErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoLocation;
    boolean trackInfoLoaded;

    static void access$3300(Audioplayer_1590731744_bdbd8093ec screen, AudioItem item,
            LoadResult result) {
        screen.onItemLoaded(item, result);
    }

    static void access$5300(Audioplayer_1590731744_bdbd8093ec screen) {
        screen.stopLoading();
    }

    static void access$5100(Audioplayer_1590731744_bdbd8093ec screen) {
        // Fields are read when called, which is why $18 assigns all six before calling this.
        screen.setTrackInfo(screen.trackInfoTitle, screen.trackInfoArtist, screen.trackInfoAlbum,
                screen.trackInfoGenre, screen.trackInfoComment, screen.trackInfoLocation);
    }

    static void access$5500(Audioplayer_1590731744_bdbd8093ec screen) {
        // $18 sets trackInfoLoaded to true before calling this, so true is passed on that path.
        screen.setControlsVisible(screen.trackInfoLoaded);
    }

    @Override
    Downloader.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackLookupListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoReceiver(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590731744_bdbd8093ec$18(this, item);
    }

    @Override
    Runnable createLoadFailedRunnable(AudioItem item) {
        return new Audioplayer_1590731744_bdbd8093ec$19(this);
    }
}
