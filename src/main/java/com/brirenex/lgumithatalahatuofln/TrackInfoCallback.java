package com.brirenex.lgumithatalahatuofln;

/**
 * Receives the info read from a track's cached file; null when the file gave none.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
