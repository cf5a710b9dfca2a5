/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final AudioplayerActivity outer;
	TrackInfoErrorRunnable(AudioplayerActivity outer) { 
		this.outer = outer;
	}
	@Override
	public final void run() {
		outer.removeDialog(3); // loading info dialog
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
