/*
 * Hands a finished track lookup for one item back to the activity's static handler.
 */
package com.brirenex.lgumithatalahatuofln;

/** Receives the result of the track lookup for an AudioItem */
final class TrackLoadCallback implements Downloader.LoadCallback {
	final AudioItem item;
	final AudioplayerActivity outer;
	TrackLoadCallback(AudioplayerActivity outer, AudioItem item) { 
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onLoaded(LoadResult result) {
		AudioplayerActivity.onTrackLookupResult(outer, item, result);
	}
	@Override
	public final void onError(String error, int statusCode) {
		// Only status codes -3 and -1 store the error text on the activity; any other failure is
		// dropped.
		if (statusCode == -3 || statusCode == -1) {
			outer.lookupError = error;
		}
	}
}
