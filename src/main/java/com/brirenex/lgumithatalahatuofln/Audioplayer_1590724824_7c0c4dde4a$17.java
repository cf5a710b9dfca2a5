package com.brirenex.lgumithatalahatuofln;

/**
 * Receives the retrieved track information and shows it in the track information
 * dialog. Without track information, artist, title and album are left empty.
 */
final class Audioplayer_1590724824_7c0c4dde4a$17 implements TrackInfoCallback {
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        
        outer.removeDialog(3);
        outer.stopTrackInfoLoading();
        // Duration and composer come from the item, not from trackInfo, so they are filled in even
        // when trackInfo is null.
        outer.trackDuration = item.title;
        
        if (trackInfo != null) {
            outer.artist = trackInfo.artist;
            outer.title = trackInfo.title;
            outer.album = trackInfo.album;
        }
        else {
            outer.artist = "";
            outer.title = "";
            outer.album = "";
        }
        // year is always empty here, whatever trackInfo holds.
        outer.year = "";
        outer.composer = item.url;
                
        outer.postTrackInfo();
        
        outer.startLoading = true;
        // Every field is set before prepareTrackInfoDialog is called; in $18 the call comes before
        // the fields are assigned.
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
    
    // member variables
    final Audioplayer_1590724824_7c0c4dde4a outer;
    final AudioItem item;
    
    // constructor
    Audioplayer_1590724824_7c0c4dde4a$17(Audioplayer_1590724824_7c0c4dde4a thisParameter, AudioItem audioItemParameter) {
        outer = thisParameter;
        item = audioItemParameter;
    }
}
