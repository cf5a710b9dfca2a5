package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

// Shows an error when the track info could not be obtained.
final class Audioplayer_1590731651_10f3e4f09f$19 implements Runnable
{
	final Audioplayer_1590731651_10f3e4f09f alp;

    Audioplayer_1590731651_10f3e4f09f$19(Audioplayer_1590731651_10f3e4f09f alp)
    {
		this.alp = alp;
    }

	@Override
	public final void run()
	{
		// Dialog 3 is removed first so it does not stay open after the failure.
		alp.removeDialog(3);
		Toast.makeText(alp, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
