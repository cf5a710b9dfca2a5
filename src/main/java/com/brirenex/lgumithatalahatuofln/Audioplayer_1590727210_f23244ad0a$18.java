/*
 * Removes dialog 3 and shows dialog 2 for one AudioItem with no track details: title and
 * description come from the item, and artist, album, genre and comment are blank. Unlike the
 * TrackInfo callback, this one runs showingTrackInfo and access$5500 before filling the fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727210_f23244ad0a$18
        implements Runnable
{
    final AudioItem item;
    final Audioplayer_1590727210_f23244ad0a owner;

    Audioplayer_1590727210_f23244ad0a$18(Audioplayer_1590727210_f23244ad0a audioplayer1, AudioItem audioitem)
    {
        super();
        owner = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1590727210_f23244ad0a.access$5300(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1590727210_f23244ad0a.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoGenre = "";
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1590727210_f23244ad0a.access$5100(owner);
        owner.showDialog(2);
    }
}
