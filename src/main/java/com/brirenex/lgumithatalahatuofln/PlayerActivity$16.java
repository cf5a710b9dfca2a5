/*
 * Handles a Downloader load for one AudioItem: a result goes with the activity and item to
 * PlayerActivity.access$3300, while an error message is kept in loadErrorMessage only for codes -3
 * and -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerActivity$16
    implements Downloader.LoadCallback
{

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        PlayerActivity.access$3300(activity, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            activity.loadErrorMessage = s;
        }
    }

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$16(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }
}
