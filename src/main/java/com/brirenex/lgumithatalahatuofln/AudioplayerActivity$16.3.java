/*
 * Download callback tied to one player and one item. A result is handed with both to a player
 * accessor, and an error can set the player's last error message.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$16 implements Downloader.LoadCallback
{

	AudioplayerActivity$16(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only the errors with codes -3 and -1 are kept
		if (code == -3 || code == -1)
			player.lastError = message;
	}

	@Override
	public final void onResult(LoadResult result)
	{
		AudioplayerActivity.access$3300(player, item, result);
	}

	final AudioplayerActivity player;
	final AudioItem item;

}
