/*
 * Download callback tied to one outer player instance and one AudioItem. A finished load is passed
 * on with that item through the outer class's access$3300, while an error only records its
 * message.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733013_825977b130$16 implements Downloader.LoadCallback {

    final Audioplayer_1590733013_825977b130 outer;

    final AudioItem item;

    Audioplayer_1590733013_825977b130$16(Audioplayer_1590733013_825977b130 outer,
            AudioItem audioitem) {

        this.outer = outer;
        this.item = audioitem;
    }


    @Override
    public final void onLoaded(LoadResult loadresult) {
         Audioplayer_1590733013_825977b130.access$3300(outer, item, loadresult);
    }


    @Override
    public final void onError(String s, int i) {

        // Only codes -3 and -1 store the message in lastLoadMessage; any other code is ignored.
        if (i == -3 || i == -1) {

            outer.lastLoadMessage = s;
        }
    }
}
