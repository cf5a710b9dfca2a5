/*
 * Fallback runnable that closes dialog 3 and opens dialog 2. The track fields come only from the
 * item's title and path, with artist, album, year and comment left empty. Unlike the track-info
 * callback, access$5500 runs before the fields are set.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$18
	implements Runnable
{

	AudioplayerActivity$18(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		AudioplayerActivity.access$5300(player);
		AudioplayerActivity.access$5500(player);
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackPath = item.path;
		AudioplayerActivity.access$5100(player);
		player.trackInfoShown = true;
		player.showDialog(2);
	}

	final AudioplayerActivity player;
	final AudioItem item;

}
