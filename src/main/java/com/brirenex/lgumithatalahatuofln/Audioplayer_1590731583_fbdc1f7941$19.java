package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * runnable used to show an error message to the user if track info can't be 
 * loaded for the selected track
 * 
 */
final class Audioplayer_1590731583_fbdc1f7941$19 implements Runnable {
	
	final Audioplayer_1590731583_fbdc1f7941 owner;
	
	Audioplayer_1590731583_fbdc1f7941$19(Audioplayer_1590731583_fbdc1f7941 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
