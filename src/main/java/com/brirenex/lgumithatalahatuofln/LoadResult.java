package com.brirenex.lgumithatalahatuofln;

/**
 * What a Downloader gives for its item: the path of the cached file, or null when loading failed.
 */
public class LoadResult {

    public final String path;

    LoadResult(String path) {
        this.path = path;
    }

    public boolean isLoaded() {
        return path != null;
    }
}
