/*
 * Removes dialog 3 from the outer activity and shows the unable_to_get_track_info message as a
 * long Toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/* package */ final class PlayerActivity$19 implements Runnable {

	final /* synthetic */ PlayerActivity outer;

	/* package */ PlayerActivity$19(final PlayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
