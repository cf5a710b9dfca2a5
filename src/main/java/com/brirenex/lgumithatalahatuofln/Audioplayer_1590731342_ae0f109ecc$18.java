/*
 * Fills the activity's track fields for one AudioItem without any track info: title and link come
 * from the item, artist, album, genre and info are cleared, and dialog 3 is replaced by dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731342_ae0f109ecc$18 implements Runnable {

    final Audioplayer_1590731342_ae0f109ecc activity;
    final AudioItem item;

    Audioplayer_1590731342_ae0f109ecc$18(Audioplayer_1590731342_ae0f109ecc audioplayer_1590731342_ae0f109ecc, AudioItem audioitem)
    {
        activity = audioplayer_1590731342_ae0f109ecc;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1590731342_ae0f109ecc.access$5300(activity);
        // Unlike $17, this sets infoReady and calls access$5500 before the fields are filled.
        activity.infoReady = true;
        Audioplayer_1590731342_ae0f109ecc.access$5500(activity);
        activity.title = item.title;
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.info = "";
        activity.link = item.url;
        Audioplayer_1590731342_ae0f109ecc.access$5100(activity);
        activity.showDialog(2);
    }
}
