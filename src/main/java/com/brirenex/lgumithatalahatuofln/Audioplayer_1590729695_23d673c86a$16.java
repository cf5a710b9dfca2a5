/*
 * Passes a Downloader load result for one AudioItem to access$3300 on the activity, together with
 * that item.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729695_23d673c86a$16 implements Downloader.LoadCallback {
	final Audioplayer_1590729695_23d673c86a outer;
	final AudioItem item;
	Audioplayer_1590729695_23d673c86a$16(Audioplayer_1590729695_23d673c86a activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1590729695_23d673c86a.access$3300(outer, this.item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 store the message in lastErrorMessage; other codes leave it
		// unchanged.
		if (errorCode == -3 || errorCode == -1) {
			outer.lastErrorMessage = message;
		}
	}
}
