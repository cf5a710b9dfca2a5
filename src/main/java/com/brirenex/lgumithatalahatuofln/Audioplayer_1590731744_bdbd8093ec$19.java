/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained,
 * using the owner as the toast's context.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590731744_bdbd8093ec$19 implements Runnable {
	final Audioplayer_1590731744_bdbd8093ec owner;

	Audioplayer_1590731744_bdbd8093ec$19(Audioplayer_1590731744_bdbd8093ec owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
