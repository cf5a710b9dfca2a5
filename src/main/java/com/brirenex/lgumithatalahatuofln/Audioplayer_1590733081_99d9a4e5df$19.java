/*
 * Runnable that closes dialog 3 on the outer activity and shows a long toast saying track info
 * could not be obtained.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590733081_99d9a4e5df$19
	implements Runnable
{

	final Audioplayer_1590733081_99d9a4e5df this$0;

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// The literal 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	Audioplayer_1590733081_99d9a4e5df$19(Audioplayer_1590733081_99d9a4e5df audioplayer)
	{
		this$0 = audioplayer;
	}
}
