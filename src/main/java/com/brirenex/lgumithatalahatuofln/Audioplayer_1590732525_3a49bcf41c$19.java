/*
 * Runnable that removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, leaving the edit fields untouched.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590732525_3a49bcf41c$19 implements Runnable {

	Audioplayer_1590732525_3a49bcf41c$19(Audioplayer_1590732525_3a49bcf41c _owner) {
		owner = _owner;
	}

	// Calls back when track info not successfully grabbed
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Audioplayer_1590732525_3a49bcf41c owner;

}
