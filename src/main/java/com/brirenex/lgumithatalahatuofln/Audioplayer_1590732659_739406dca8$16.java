/*
 * Callback for one item's lookup: a successful load passes the item and result to the activity
 * through access$3300. Errors with code -3 or -1 store their message in lookupError; others are
 * ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732659_739406dca8$16 implements Downloader.LoadCallback {

	Audioplayer_1590732659_739406dca8$16(
			Audioplayer_1590732659_739406dca8 activity,
			AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult lookupResult) {
		Audioplayer_1590732659_739406dca8.access$3300(outer, item, lookupResult);
	}

	@Override
	public final void onError(String errMsg, int code) {
		if(code == -3 || code == -1) {
			outer.lookupError = errMsg;
		}
	}
	
	final AudioItem item;
	
	final Audioplayer_1590732659_739406dca8 outer;

}
