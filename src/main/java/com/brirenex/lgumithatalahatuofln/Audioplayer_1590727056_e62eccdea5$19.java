/*
 * Runnable that removes dialog 3 of the outer activity and shows the unable_to_get_track_info
 * string in a long Toast.
 */
package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

final class Audioplayer_1590727056_e62eccdea5$19 implements Runnable {

	final Audioplayer_1590727056_e62eccdea5 this$0;
	
	Audioplayer_1590727056_e62eccdea5$19(Audioplayer_1590727056_e62eccdea5 outer) {
		this.this$0 = outer;
	}

	@Override
	public void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
