/*
 * Takes the track info returned for one item and fills the owner's track-info fields, using
 * artist, album and year from it when it is not null. It then refreshes the display, stops the
 * lookup timer and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class ItemTrackInfoCallback
implements TrackInfoCallback
{
	final Audioplayer_1590727362_905e84ccea owner;
	final AudioItem item;

	ItemTrackInfoCallback(Audioplayer_1590727362_905e84ccea audioplayer, AudioItem item)
	{
		this.owner = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.dismissLookupProgress();
		owner.trackInfoTitle = item.title;
		// A null result clears artist, album and year, so values left from an earlier item are
		// overwritten.
		if (trackInfo != null)
		{
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoDescription = item.description;
		owner.refreshTrackInfo();
		owner.trackInfoShown = true;
		owner.stopLookupTimer();
		owner.showDialog(2);
	}
}
