/*
 * Removes dialog 3 on the player and shows a long toast with the unable_to_get_track_info message.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732591_ae64ff4c23$19 implements Runnable {

	Audioplayer_1590732591_ae64ff4c23$19(Audioplayer_1590732591_ae64ff4c23 player) {
	this.outer = player;
}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1590732591_ae64ff4c23 outer;
}
