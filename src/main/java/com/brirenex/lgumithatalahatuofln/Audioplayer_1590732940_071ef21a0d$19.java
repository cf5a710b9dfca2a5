/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732940_071ef21a0d$19
	implements Runnable {
	final Audioplayer_1590732940_071ef21a0d activity;
	
	Audioplayer_1590732940_071ef21a0d$19(
		final Audioplayer_1590732940_071ef21a0d activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.removeDialog(3);
        Toast.makeText(
        		this.activity, R.string.unable_to_get_track_info,
        		Toast.LENGTH_LONG).show();
	}
}
