/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {

	final Audioplayer_1590727445_27d12cd579 owner;

	TrackInfoFailureRunnable(Audioplayer_1590727445_27d12cd579 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}

}
