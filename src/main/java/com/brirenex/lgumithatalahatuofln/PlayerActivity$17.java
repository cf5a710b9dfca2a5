/*
 * When track info arrives, closes dialog 3, fills the activity's track fields from the AudioItem
 * and the TrackInfo, marks the info dialog as shown and opens dialog 2, calling the access$
 * helpers between these steps in the order shown.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerActivity$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        PlayerActivity.access$5300(activity);
        activity.trackTitle = item.title;
        // A null TrackInfo blanks artist, album and genre, so values from an earlier track are not
        // shown; the comment is always cleared.
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.url;
        PlayerActivity.access$5100(activity);
        activity.trackInfoDialogShown = true;
        PlayerActivity.access$5500(activity);
        activity.showDialog(2);
    }

    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(PlayerActivity playeractivity, AudioItem audioitem)
    {
        activity = playeractivity;
        item = audioitem;
    }
}
