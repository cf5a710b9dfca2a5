/*
 * Runnable that closes dialog 3 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{

	AudioplayerActivity$19(AudioplayerActivity audioplayer)
	{
		player = audioplayer;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}

	final AudioplayerActivity player;

}
