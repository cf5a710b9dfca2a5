package com.brirenex.lgumithatalahatuofln;

/**
 * One track of a playlist: one entry of the four arrays that a playlist is expanded from.
 */
public class AudioItem {

    public final String title;
    public final String description;
    public final String url;
    public final String trackType;

    public AudioItem(String title, String description, String url, String trackType) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.trackType = trackType;
    }
}
