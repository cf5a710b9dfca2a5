package com.brirenex.lgumithatalahatuofln;

import android.media.MediaMetadataRetriever;

/**
 * The metadata of an audio file.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;

    /**
     * Reads the metadata of the file at the given path. Returns null when the file can't be read
     * or holds none.
     */
    static TrackInfo read(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (info.title == null && info.artist == null && info.album == null
                    && info.genre == null && info.year == null) {
                return null;
            }
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing more to free.
            }
        }
    }
}
