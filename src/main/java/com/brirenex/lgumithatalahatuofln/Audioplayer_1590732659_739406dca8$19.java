/*
 * Handles a failed track-info request: removes dialog 3 and shows the unable_to_get_track_info
 * string as a toast over the activity.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732659_739406dca8$19 implements Runnable
{

	Audioplayer_1590732659_739406dca8$19(
			Audioplayer_1590732659_739406dca8 activity)
	{
		outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, com.brirenex.lgumithatalahatuofln.R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1590732659_739406dca8 outer;
}
