package com.brirenex.lgumithatalahatuofln;

/** 
 * Passes the load result for an {@link AudioItem} on to the player and keeps the
 * string that is reported with the status -3 or -1.
 */
final class Audioplayer_1590724824_7c0c4dde4a$16 implements Downloader.LoadCallback {
    /**
     * @param result
     *     The load result
     */
    @Override
    public final void onLoaded(LoadResult result) {
        outer.postDownload(item, result);
    }

    /**
     * @param contentDigest
     *     The reported string, kept for the status codes -3 and -1.
     *     
     * @param moveStatus
     *     The reported status code.
     */
    @Override
    public final void onError(String contentDigest, int moveStatus) {
        // Any other code leaves outer.contentDigest as it is, so it keeps the last string that
        // came with -3 or -1.
        if ((moveStatus == -3) || (moveStatus == -1)) { 
            outer.contentDigest = contentDigest;
        }
    }
    
    // member variables
    final Audioplayer_1590724824_7c0c4dde4a outer;
    /**
     * Fixed at construction, so the result is always passed on for the item this callback was
     * created for.
     */
    final AudioItem item;
    
    // constructor
    Audioplayer_1590724824_7c0c4dde4a$16(Audioplayer_1590724824_7c0c4dde4a thisParameter, 
            AudioItem audioItemParameter) {
        outer = thisParameter;
        item = audioItemParameter;
    }
}
