/*
 * Takes the track info for one AudioItem and fills the activity's fields: it closes dialog 3,
 * copies the item's title and URL plus the artist, album and genre, marks the info as ready, and
 * then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731342_ae0f109ecc$17 implements TrackInfoCallback {

    final Audioplayer_1590731342_ae0f109ecc activity;
    final AudioItem item;

    Audioplayer_1590731342_ae0f109ecc$17(Audioplayer_1590731342_ae0f109ecc audioplayer_1590731342_ae0f109ecc, AudioItem audioitem)
    {
        activity = audioplayer_1590731342_ae0f109ecc;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1590731342_ae0f109ecc.access$5300(activity);
        activity.title = item.title;
        // A null result still leads to dialog 2, with artist, album and genre overwritten as empty
        // strings.
        if (trackinfo != null)
        {
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
            activity.genre = trackinfo.genre;
        } else
        {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.info = "";
        activity.link = item.url;
        Audioplayer_1590731342_ae0f109ecc.access$5100(activity);
        // Here infoReady is set only after the fields are filled and access$5100 has run.
        activity.infoReady = true;
        Audioplayer_1590731342_ae0f109ecc.access$5500(activity);
        activity.showDialog(2);
    }
}
