package com.brirenex.lgumithatalahatuofln;

/**
 * Shows the track information dialog without retrieved track information;
 * artist, title and album are left empty.
 */
final class Audioplayer_1590724824_7c0c4dde4a$18 implements Runnable {
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.stopTrackInfoLoading();
        outer.startLoading = true;
        // Unlike $17, prepareTrackInfoDialog runs here before the fields below are assigned.
        outer.prepareTrackInfoDialog();
        outer.trackDuration = item.title;
        
        // Artist, title, album and year are always empty; only duration and composer come from the
        // item.
        outer.artist = "";
        outer.title = "";
        outer.album = "";
        outer.year = "";
        outer.composer = item.url;
        
        outer.postTrackInfo();

        outer.showDialog(2);
    }
    
    // member variables
    final Audioplayer_1590724824_7c0c4dde4a outer;
    final AudioItem item;
    
    // constructor
    Audioplayer_1590724824_7c0c4dde4a$18(Audioplayer_1590724824_7c0c4dde4a thisParameter, 
            AudioItem audioItemPatameter) {
        outer = thisParameter;
        item = audioItemPatameter;
    }
}
