/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590729695_23d673c86a$19 implements Runnable {
	final Audioplayer_1590729695_23d673c86a outer;
	Audioplayer_1590729695_23d673c86a$19(Audioplayer_1590729695_23d673c86a activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// The literal 1 matches Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
