/*
 * Fills the owner's track-info fields for one AudioItem when track info arrives, then shows dialog
 * 2 after removing dialog 3. Title and description come from the item. Artist, album and genre
 * come from the TrackInfo, or are empty strings when it is null, and the comment is always empty.
 * The owner's access$5300, access$5100 and access$5500 run around the field updates, and
 * showingTrackInfo is set before showDialog(2).
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727210_f23244ad0a$17
        implements TrackInfoCallback
{
    final AudioItem item;
    final Audioplayer_1590727210_f23244ad0a owner;

    Audioplayer_1590727210_f23244ad0a$17(Audioplayer_1590727210_f23244ad0a audioplayer1, AudioItem audioitem)
    {
        super();
        owner = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfoex) {
        owner.removeDialog(3);
        Audioplayer_1590727210_f23244ad0a.access$5300(owner);
        owner.trackInfoTitle = item.title;
        if(trackinfoex != null)
        {
            owner.trackInfoArtist = trackinfoex.artist;
            owner.trackInfoAlbum = trackinfoex.album;
            owner.trackInfoGenre = trackinfoex.genre;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoGenre = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1590727210_f23244ad0a.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1590727210_f23244ad0a.access$5500(owner);
        owner.showDialog(2);
    }
}
