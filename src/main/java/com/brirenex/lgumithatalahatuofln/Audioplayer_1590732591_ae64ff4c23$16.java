/*
 * Downloader callback for one AudioItem: a loaded result goes to the player's setAudioInfo, and
 * the messages of some errors are stored in the player's lookupError field.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732591_ae64ff4c23$16 implements Downloader.LoadCallback {

	Audioplayer_1590732591_ae64ff4c23$16(Audioplayer_1590732591_ae64ff4c23 player, final AudioItem item) {
		this.outer = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		outer.setAudioInfo(this.item, result);
	}
	
	//only the messages of these two error codes are kept
	@Override
	public final void onError(String result, int code) {
		// Other codes leave any earlier lookupError value unchanged.
		if (code==-3||code==-1) {
			this.outer.lookupError=result;
		}
	}

	final Audioplayer_1590732591_ae64ff4c23 outer;
	final AudioItem item;
}
