/*
 * Track-info callback. It closes dialog 3, fills the player's track fields from the item and the
 * returned info, and then opens dialog 2. A null info leaves artist, album and year empty instead
 * of failing.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$17 implements TrackInfoCallback
{

	AudioplayerActivity$17(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		AudioplayerActivity.access$5300(player);
		player.trackTitle = item.title;
		if (trackinfo != null)
		{
			player.trackArtist = trackinfo.artist;
			player.trackAlbum = trackinfo.album;
			player.trackYear = trackinfo.year;
		} else
		{
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		// The comment field is cleared on both the null and non-null paths.
		player.trackComment = "";
		player.trackPath = item.path;
		AudioplayerActivity.access$5100(player);
		player.trackInfoShown = true;
		AudioplayerActivity.access$5500(player);
		player.showDialog(2);
	}

	final AudioplayerActivity player;
	final AudioItem item;

}
