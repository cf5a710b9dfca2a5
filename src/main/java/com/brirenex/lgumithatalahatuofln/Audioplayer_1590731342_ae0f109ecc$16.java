/*
 * Routes Downloader.LoadCallback results for one AudioItem back to the activity: a successful load
 * goes to access$3300 along with the item.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731342_ae0f109ecc$16 implements Downloader.LoadCallback {

    final Audioplayer_1590731342_ae0f109ecc activity;
    final AudioItem item;

    Audioplayer_1590731342_ae0f109ecc$16(Audioplayer_1590731342_ae0f109ecc audioplayer_1590731342_ae0f109ecc, AudioItem audioitem)
    {
        activity = audioplayer_1590731342_ae0f109ecc;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult lookupresult)
    {
        Audioplayer_1590731342_ae0f109ecc.access$3300(activity, item, lookupresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in errorMessage. Any other code is ignored.
        if (i == -3 || i == -1){
            activity.errorMessage = s;
        }
    }
}
