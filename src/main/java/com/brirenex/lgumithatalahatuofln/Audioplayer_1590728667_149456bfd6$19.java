package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Hides the track info progress dialog, then displays a toast to let the user
 * know that the track info could not be retrieved
 */
final class Audioplayer_1590728667_149456bfd6$19 implements Runnable {

	Audioplayer_1590728667_149456bfd6$19(final Audioplayer_1590728667_149456bfd6 this$0) {
		this.this$0 = this$0;
	}

	private final Audioplayer_1590728667_149456bfd6 this$0;

	@Override
	public final void run() {
		// removeDialog also drops the cached dialog, so showing dialog 3 again builds it anew.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
	}
}
