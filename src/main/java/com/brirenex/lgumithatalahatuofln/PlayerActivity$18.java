/*
 * Shows the track-info dialog with no TrackInfo: only the item's title and url are filled in, and
 * artist, album, genre and comment are blanked; unlike the callback path, the shown flag and
 * access$5500 come before the fields are set.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        PlayerActivity.access$5300(activity);
        activity.trackInfoDialogShown = true;
        PlayerActivity.access$5500(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.url;
        PlayerActivity.access$5100(activity);
        activity.showDialog(2);
    }

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$18(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }
}
