package com.brirenex.lgumithatalahatuofln;

/**
 * listens for events from the TrackLoader, like notifications that the lookup 
 * has completed or that an error has occurred
 * 
 */
final class Audioplayer_1590731583_fbdc1f7941$16 implements Downloader.LoadCallback {
	
	final AudioItem item;
	final Audioplayer_1590731583_fbdc1f7941 owner;
	
	Audioplayer_1590731583_fbdc1f7941$16(Audioplayer_1590731583_fbdc1f7941 owner, AudioItem item) { 
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult result) {
		owner.handleLookupResult(item, result);
	}

	@Override
	public final void onError(String description, int status) {
		// Only statuses -3 and -1 keep the description. The fall-through into -2, 0 and default
		// does nothing more.
		switch (status) {
			case -3 :
			case -1 :
				// save latest error message
				owner.lastLookupError = description; 
			case -2 :
			case 0 :
			default :
		}
	}
}
