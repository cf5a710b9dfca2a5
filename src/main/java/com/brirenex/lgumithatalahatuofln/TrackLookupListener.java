/*
 * Downloader callback for one AudioItem: a successful load is passed to the owner together with
 * the item, while an error only stores its message.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackLookupListener implements Downloader.LoadCallback {
	final Audioplayer_1590731744_bdbd8093ec owner;
	final AudioItem item;

	TrackLookupListener(Audioplayer_1590731744_bdbd8093ec owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1590731744_bdbd8093ec.access$3300(owner, item, result);
	}
	
	@Override
	public final void onError(String toastMsg, int errorType) {
		// Only error types -3 and -1 record the message; any other type is dropped without
		// touching the owner.
		if (errorType == -3 ||
				errorType == -1) {
			owner.lookupErrorMessage = toastMsg;
		}
	}
}
