package com.brirenex.lgumithatalahatuofln;

/**
 * The audio side of the app: the playlist managers tell it which playlist is ready to play.
 */
public final class AudioService {

    private static volatile Playlist playlist;

    private AudioService() {
    }

    static void onPlaylistLoaded(Playlist p) {
        playlist = p;
    }

    static void onPlaylistExpanded(Playlist p) {
        playlist = p;
    }
}
