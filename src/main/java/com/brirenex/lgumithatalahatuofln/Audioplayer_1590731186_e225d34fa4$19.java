/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer player as its context.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731186_e225d34fa4$19 implements Runnable {

	final Audioplayer_1590731186_e225d34fa4 outer;

	Audioplayer_1590731186_e225d34fa4$19(Audioplayer_1590731186_e225d34fa4 that) {
		super();
		outer = that;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
