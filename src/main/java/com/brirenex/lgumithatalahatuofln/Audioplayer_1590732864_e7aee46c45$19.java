/*
 * Runnable that closes dialog 3 and shows a long toast with the unable-to-get-track-info message,
 * using the outer object as the Context.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732864_e7aee46c45$19 implements Runnable
{
	
	final Audioplayer_1590732864_e7aee46c45 outer;

	Audioplayer_1590732864_e7aee46c45$19(Audioplayer_1590732864_e7aee46c45 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
